package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's REST server (app/config/ApiUrls): a small HTTP server on 127.0.0.1 with an
 * in-memory store seeded from stubs/server/data. Replies are {status, message, data}.
 * Each part of the app registers its endpoints in its own *Routes class.
 */
public final class StubServer {

    private final HttpServer http;
    private final Router router = new Router();
    public final Store store;

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        StartRoutes.register(router, store);
        MainRoutes.register(router, store);
        SearchRoutes.register(router, store);
        StoneRoutes.register(router, store);
        OrderRoutes.register(router, store);
        BidRoutes.register(router, store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts a server on the port (0: any free one) with a fresh store. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Store.load());
    }

    /** The value for the app's apiBaseUrl setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    /** The value for the app's imageBaseUrl setting: files under stubs/server/data/img. */
    public String imageBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/img/";
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        byte[] raw = null;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/img/")) {
                raw = Store.image(path.substring(5));
                type = "image/png";
                reply = raw == null ? Reply.fail(404, "no such image") : null;
            } else {
                Req req = new Req(ex.getRequestMethod(), path.replaceFirst("^/api/", ""),
                        ex.getRequestURI().getRawQuery(), readBody(ex.getRequestBody()), ex.getRequestHeaders(), store);
                reply = router.dispatch(req);
            }
        } catch (Reply.Failure f) {
            reply = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail(500, String.valueOf(e));
        }
        if (reply != null) {
            raw = reply.at(ex.getRequestURI().getRawPath()).json().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(reply == null ? 200 : reply.httpStatus, raw.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw);
        }
    }

    private static JsonElement readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String text = buf.toString("UTF-8").trim();
        if (text.isEmpty()) return new JsonObject();
        return JsonParser.parseString(text);
    }

    /** Runs the server alone: java stub.StubServer [port]. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server at " + s.baseUrl());
    }
}
