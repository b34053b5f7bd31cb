package com.meldaro.request;

/**
 * Receives the answer of a {@link VolleyRequest}, on the main thread.
 */
public interface RequestCompleteListener<T> {

    /**
     * @param requestCode the tag given to makeRequest, handed back unchanged
     * @param response    the answer; never null
     */
    void onTaskComplete(String requestCode, T response);
}
