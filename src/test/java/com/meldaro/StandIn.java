/*
 * Starts the shop's server once and points the app at it through two system properties. await and
 * idle run the main looper so that replies from background threads reach the UI. call sends
 * requests straight to the server for test setup, and signIn writes a login into the same
 * preferences file as prefs(). next turns the last started intent into a created, started and
 * resumed activity, which is how the tests move between screens.
 */
package com.meldaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.meldaro.stub.ShopServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Test helper: starts the shop's server stand-in once and points the app's addresses at it. */
public final class StandIn {
    /**
     * Null until the first start; after that, later tests in the same class loader reuse it.
     */
    private static ShopServer server;
    /**
     * The counter together with nanoTime keeps every signIn email distinct.
     */
    private static final AtomicInteger USERS = new AtomicInteger();

    private StandIn() {
    }

    /**
     * Synchronized so that two callers can't both see null and start two servers.
     */
    public static synchronized ShopServer start() {
        if (server == null) {
            // Port 0 lets the operating system pick a free port, which baseUrl then reports.
            server = ShopServer.start(0);
            System.setProperty("meldaro.baseurl", server.baseUrl());
            System.setProperty("meldaro.geocodeurl", server.baseUrl() + "maps/api/geocode/json");
        }
        return server;
    }

    /** Runs the main looper until the condition holds (answers arrive from Volley's threads). */
    public static void await(Callable<Boolean> done) throws Exception {
        // The deadline is 10 seconds; each pass idles, checks, and then sleeps 10 ms so background
        // replies can be posted.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition met on the last
            // pass still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Signs a fresh user up on the stand-in and stores the login as Signup does; returns the token. */
    public static String signIn(Context context, String postcode) throws Exception {
        // For example, the third call gives "user3." followed by the current nanoTime and
        // "@example.com".
        String email = "user" + USERS.incrementAndGet() + "." + System.nanoTime() + "@example.com";
        JSONObject body = new JSONObject().put("email", email).put("firstname", "Ann").put("lastname", "Lee")
                .put("password", "secret1").put("user_type", "customer");
        // Every login field is read from the reply's "data" object.
        JSONObject data = call("POST", "web/index.php/v1/user", body).getJSONObject("data");
        context.getSharedPreferences("instafresh", 0).edit()
                .putString("access__token", data.getString("access_token"))
                .putString("user_id", data.getString("user_id"))
                .putString("free_delivery", data.getString("free_delivey"))
                .putString("customer_id", data.getString("stripe_customer_id"))
                .putString("postal_code", postcode).commit();
        return data.getString("access_token");
    }

    /** A direct call to the stand-in, for a test's own setup. */
    public static JSONObject call(String method, String path, JSONObject body) throws Exception {
        // start() makes sure the server is running, and the path is appended to its base URL.
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(start().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // With a null body, nothing is written and no Content-Type is set.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws from getInputStream on an error status, so a refused call fails
        // here; the "\A" delimiter reads the whole body as one token, and an empty body becomes
        // "{}".
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    public static void idle() {
        // Runs only the tasks already queued on the main looper and doesn't wait for background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the device offline, as Constants.isInternetOn sees it. */
    public static void offline(Context context) {
        // With no active network, the app's connectivity check sees the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        // isShown also requires every ancestor to be visible.
        return v != null && v.isShown();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("instafresh", 0);
    }

    /** Opens the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            // The class comes from the intent's component name, and the unchecked cast trusts the
            // caller's T.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
