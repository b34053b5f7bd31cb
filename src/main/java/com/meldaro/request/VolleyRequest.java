/*
 * All instances share one static queue bound to the application context, while each instance keeps
 * its own context for the optional progress dialog and a single listener. Every outcome, answer or
 * failure, reaches onTaskComplete with the caller's tag, so one listener can tell several calls
 * apart. Failures are recast into the success/errors shape that listeners such as AddCard read
 * from server answers, so both paths are handled alike.
 */
package com.meldaro.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request to the server and hands the JSON answer to a {@link RequestCompleteListener}
 * on the main thread. Errors are handed over too, as JSON, so the listener always gets an answer.
 */
public class VolleyRequest {

    /**
     * One queue for the whole process, built on first use and replaced only when the application
     * context differs.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    private final Context context;
    private final RequestCompleteListener<JSONObject> listener;

    public VolleyRequest(Context context, RequestCompleteListener<JSONObject> listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * @param method          a Volley Request.Method value (0 GET, 1 POST, 2 PUT, 3 DELETE)
     * @param url             the absolute address, query included
     * @param body            sent as application/json; null sends no body
     * @param headers         extra request headers, or null
     * @param progressMessage the progress dialog's text; "" shows "Please wait..."
     * @param requestCode     handed back as the first argument of onTaskComplete
     * @param showProgress    shows a progress dialog until the answer arrives (only when the
     *                        context is an Activity)
     */
    public void makeRequest(int method, String url, JSONObject body, final Map<String, String> headers,
                            String progressMessage, final String requestCode, boolean showProgress) {
        // dialog is null when no progress was asked for or when it could not be shown; dismiss
        // accepts null.
        final ProgressDialog dialog = showProgress ? showDialog(progressMessage) : null;
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismiss(dialog);
                listener.onTaskComplete(requestCode, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss(dialog);
                // The error path also calls onTaskComplete, so a listener must check "success"
                // rather than assume the call worked.
                listener.onTaskComplete(requestCode, errorJson(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Caller headers are sent as given; null adds none beyond Volley's own.
                return headers == null ? new HashMap<String, String>() : headers;
            }
        };
        // No retry: a repeated POST could place an order twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // Caching is off, so a repeated GET always reaches the server.
        request.setShouldCache(false);
        queue(context).add(request);
    }

    private static synchronized RequestQueue queue(Context context) {
        Context app = context.getApplicationContext();
        // The identity comparison rebuilds the queue only when a different application context
        // arrives; the old queue is stopped first so its dispatch threads end.
        if (queue == null || queueContext != app) {
            if (queue != null) {
                queue.stop();
            }
            // Building on the application context, not an Activity, keeps the long-lived queue
            // from holding a screen in memory.
            queue = Volley.newRequestQueue(app);
            queueContext = app;
        }
        return queue;
    }

    private ProgressDialog showDialog(String message) {
        // A ProgressDialog needs a live Activity window; without one, the request runs with no
        // dialog.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message == null || message.isEmpty() ? "Please wait..." : message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private void dismiss(ProgressDialog dialog) {
        // The cast holds because a dialog exists only when the context was an Activity; a
        // destroyed activity has no window left to dismiss from.
        if (dialog != null && dialog.isShowing() && !((Activity) context).isDestroyed()) {
            dialog.dismiss();
        }
    }

    /**
     * The error body where it is a JSON object, else {"success":"false","errors":[{"message":...}]}.
     */
    private static JSONObject errorJson(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                // A readable JSON error body from the server is passed on as it is, so the
                // server's own error message reaches the user.
                return new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
            } catch (JSONException ignored) {
            }
        }
        String message;
        if (error instanceof TimeoutError) {
            message = "The server took too long to answer.";
        } else if (error instanceof NoConnectionError) {
            message = "Unable to reach the server.";
        } else if (error instanceof ParseError) {
            message = "The server's answer could not be read.";
        } else if (error.networkResponse != null) {
            message = "Server error " + error.networkResponse.statusCode + ".";
        } else {
            message = "Unable to reach the server.";
        }
        try {
            return new JSONObject().put("success", "false")
                    .put("errors", new JSONArray().put(new JSONObject().put("message", message)));
        } catch (JSONException e) {
            // put throws only for invalid keys or values, and these fixed strings are neither.
            throw new IllegalStateException(e);
        }
    }
}
