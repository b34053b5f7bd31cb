/*
 * Drives VolleyRequest against a local JDK HttpServer bound to a free loopback port. Each request
 * must reach the callback exactly once, on the main looper, carrying the code it was made with. An
 * error reply, a non-JSON error page and a refused connection must each arrive as a JSON envelope
 * with success "false" and an errors array holding a message. The server answers on /echo by
 * reflecting the method, query and body, on /token with a 401 envelope, and on /html with a 500
 * page. run() sends one request and pumps the main looper until the callback fires or ten seconds
 * pass.
 */
package com.meldaro.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class VolleyRequestTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base, so runs never
        // depend on a fixed port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            JSONObject echo = new JSONObject();
            try {
                // The raw request body is echoed as a string, so the test can parse exactly what
                // VolleyRequest sent.
                echo.put("success", "true").put("method", ex.getRequestMethod())
                        .put("query", ex.getRequestURI().getQuery()).put("body", read(ex.getRequestBody()));
            } catch (Exception e) {
                // JSONObject.put throws a checked JSONException, but the handler may only throw
                // IOException, so the exception is wrapped.
                throw new IOException(e);
            }
            send(ex, 200, echo.toString());
        });
        // This body already has the error envelope's shape, so the test expects its message to
        // reach the callback unchanged.
        server.createContext("/token", ex -> send(ex, 401,
                "{\"success\":\"false\",\"errors\":[{\"message\":\"Invalid Access Token.\"}]}"));
        // The body is not JSON, so the test only requires some non-empty error message.
        server.createContext("/html", ex -> send(ex, 500, "<html>oops</html>"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void successIsDeliveredOnTheMainThreadWithItsCodeAndTheProgressDialogCloses() throws Exception {
        // Only this run, the one with progress true, uses a set-up Activity as context. The other
        // runs pass the application context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject body = new JSONObject().put("access_token", "t1").put("n", 3);
        Result result = run(activity, Request.Method.POST, base + "/echo?a=1", body, "CHECKOUT", true);
        // The latest dialog is read after run() returns, and it is expected to be closed by then.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull("progress dialog shown", progress);
        assertEquals("CHECKOUT", result.code);
        assertTrue(result.onMainThread);
        assertEquals("true", result.response.getString("success"));
        assertEquals("POST", result.response.getString("method"));
        assertEquals("a=1", result.response.getString("query"));
        // The echoed body is a JSON string, so it is parsed again to compare the fields that were
        // posted.
        JSONObject sent = new JSONObject(result.response.getString("body"));
        assertEquals("t1", sent.getString("access_token"));
        assertEquals(3, sent.getInt("n"));
        assertFalse("progress dialog closed", progress.isShowing());

        Result get = run(RuntimeEnvironment.getApplication(), Request.Method.GET, base + "/echo", null, "Product_List", false);
        assertEquals("Product_List", get.code);
        assertEquals("GET", get.response.getString("method"));
    }

    @Test
    public void errorsAreDeliveredAsJson() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Result token = run(app, Request.Method.GET, base + "/token", null, "GetCards", false);
        assertEquals("GetCards", token.code);
        assertEquals("false", token.response.getString("success"));
        assertEquals("Invalid Access Token.", errorMessage(token.response));

        Result html = run(app, Request.Method.DELETE, base + "/html", null, "DELETE", false);
        assertEquals("DELETE", html.code);
        assertEquals("false", html.response.getString("success"));
        assertFalse(errorMessage(html.response).isEmpty());

        // Binding port 0 and closing the socket frees a port that nothing listens on. A request to
        // it should be refused, yet it must still produce one callback with code "0" and an error
        // envelope.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Result refused = run(app, Request.Method.POST, "http://127.0.0.1:" + closedPort + "/x",
                new JSONObject(), "0", false);
        assertEquals("0", refused.code);
        assertEquals("false", refused.response.getString("success"));
        assertFalse(errorMessage(refused.response).isEmpty());
    }

    private static String errorMessage(JSONObject response) throws Exception {
        return response.getJSONArray("errors").getJSONObject(0).getString("message");
    }

    /**
     * Holds what the callback saw. The test reads it only after calls shows that a delivery
     * happened.
     */
    private static class Result {
        String code;
        JSONObject response;
        boolean onMainThread;
    }

    private static Result run(Context context, int method, String url, JSONObject body, String code,
                              boolean progress) throws InterruptedException {
        final Result result = new Result();
        // A one-element array serves as a counter the lambda can change, because captured locals
        // must be effectively final.
        final int[] calls = {0};
        new VolleyRequest(context, (requestCode, response) -> {
            calls[0]++;
            result.code = requestCode;
            result.response = response;
            result.onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }).makeRequest(method, url, body, null, "", code, progress);
        // Robolectric's main looper runs queued work only when idle() is called. The loop idles it
        // every 10 ms until the callback has run or 10000 ms have passed. On a timeout, calls
        // stays 0 and the next assert fails.
        long end = System.currentTimeMillis() + 10000;
        while (calls[0] == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("called back once", 1, calls[0]);
        assertNotNull(result.response);
        return result;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the body until read returns -1 at the end of the stream, then decodes it as
        // UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        // The length passed is the byte count, not the character count, so bodies with multibyte
        // text are framed correctly. close() ends the exchange.
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
