package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request: method, path after /api/, query, JSON body, headers. */
public final class Req {
    public final String method, path;
    /** The path after the matched route prefix, e.g. "42" for "user/logout/42" on prefix "user/logout/". */
    public String tail = "";
    public final JsonElement body;
    private final Map<String, String> query = new HashMap<>();
    private final Headers headers;
    private final Store store;

    Req(String method, String path, String rawQuery, JsonElement body, Headers headers, Store store) {
        this.method = method;
        this.path = decode(path);
        this.body = body;
        this.headers = headers;
        this.store = store;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return s;
        }
    }

    /** A query parameter, or null. */
    public String query(String name) { return query.get(name); }

    public int queryInt(String name, int dflt) {
        String v = query.get(name);
        try { return v == null ? dflt : Integer.parseInt(v.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    public String header(String name) { return headers.getFirst(name); }

    /** The body as an object ({} for an empty body). */
    public JsonObject json() { return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(); }

    /** The body's "jsonOfObject" when present, else the body. */
    public JsonObject form() {
        JsonObject o = json();
        return o.has("jsonOfObject") && o.get("jsonOfObject").isJsonObject() ? o.getAsJsonObject("jsonOfObject") : o;
    }

    /** The body's "encData", decrypted as the app encrypts it, parsed. */
    public JsonObject encData() {
        return com.google.gson.JsonParser.parseString(Aes.decrypt(json().get("encData").getAsString())).getAsJsonObject();
    }

    public JsonArray array(String key) {
        JsonObject o = json();
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** The logged-in user of the Authorization token; a 401 reply when there is none. */
    public JsonObject user() {
        JsonObject u = store.userByToken(header("Authorization"));
        if (u == null) throw new Reply.Failure(Reply.fail(401, "Session expired. Please log in again."));
        return u;
    }
}
