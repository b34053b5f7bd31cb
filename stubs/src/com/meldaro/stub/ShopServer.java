// Stands in for the shop's REST server (and Google's reverse geocoding) so the app can run here.
// HTTP plumbing only; the behaviour is in Shop.java, the seed data in seed.json.
package com.meldaro.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Serves /web/index.php/v1/..., /maps/api/geocode/json and /img/placeholder.png; each instance starts from seed.json. */
public final class ShopServer {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR4nGO4SyJgGNUwqmH4agAAdomXH89B9YAAAAAASUVORK5CYII=");
    private final HttpServer http;
    private final Shop shop;

    private ShopServer(HttpServer http, Shop shop) {
        this.http = http;
        this.shop = shop;
    }

    /** Starts on 127.0.0.1:port; port 0 picks a free one. */
    public static ShopServer start(int port) {
        try {
            // Serves plain HTTP on the loopback address only, so only this machine can reach it,
            // unlike Google's geocoding service, which is reached over HTTPS.
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ShopServer s = new ShopServer(http, new Shop(loadSeed()));
            http.createContext("/", s::serve);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:PORT/", the value for the system property meldaro.baseurl. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    /** For tests: moves an order on ("Shipped", "Complete", "Canceled"...); false if there is no such order. */
    public boolean setOrderStatus(String orderId, String status) {
        synchronized (shop) { return shop.setOrderStatus(orderId, status); }
    }

    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop stand-in listening on " + s.baseUrl() + " (-Dmeldaro.baseurl=" + s.baseUrl()
                + " -Dmeldaro.geocodeurl=" + s.baseUrl() + "maps/api/geocode/json)");
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                out = PNG;
                type = "image/png";
            } else {
                Shop.Req r = new Shop.Req();
                r.method = ex.getRequestMethod().toUpperCase();
                r.path = path;
                String host = ex.getRequestHeaders().getFirst("Host");
                r.origin = "http://" + (host != null ? host : "127.0.0.1:" + port());
                form(ex.getRequestURI().getRawQuery(), r.query);
                String body = read(ex.getRequestBody()).trim();
                JsonElement json = body.startsWith("{") ? new JsonParser().parse(body) : null;
                if (json != null && json.isJsonObject()) r.body = json.getAsJsonObject();
                else form(body, r.body);
                JsonObject res;
                synchronized (shop) { res = shop.handle(r); }
                if (res == null) {
                    status = 404;
                    res = Shop.err("Page not found.");
                }
                out = res.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = Shop.err("Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static void form(String s, JsonObject into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) into.addProperty(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** seed.json next to this class on the classpath, else the file -Dmeldaro.stub.seed or stubs/src/... in the working dir. */
    static JsonObject loadSeed() throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            File f = new File(System.getProperty("meldaro.stub.seed", "stubs/src/com/meldaro/stub/seed.json"));
            if (!f.isFile()) throw new IOException("seed.json is neither on the classpath nor at " + f.getAbsolutePath());
            in = new FileInputStream(f);
        }
        try (InputStreamReader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(rd).getAsJsonObject();
        }
    }
}
