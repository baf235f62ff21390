package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The stub server's in-memory store: one table (a JSON array of objects) per file
 * stubs/server/data/NAME.json, loaded fresh for each server. Callers lock on the store.
 */
public final class Store {

    private final Map<String, JsonArray> tables = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    static File dataDir() {
        return new File(System.getProperty("stub.data", "stubs/server/data"));
    }

    static Store load() throws IOException {
        Store s = new Store();
        s.reset();
        return s;
    }

    /** Drops every change and session: the tables as the data files have them. */
    public synchronized void reset() throws IOException {
        Store s = this;
        s.tables.clear();
        s.tokens.clear();
        File[] files = dataDir().listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IOException("no stub data in " + dataDir().getAbsolutePath());
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            s.tables.put(f.getName().replaceFirst("\\.json$", ""), JsonParser.parseString(text).getAsJsonArray());
        }
    }

    /** Bytes of stubs/server/data/img/NAME, or null. */
    static byte[] image(String name) throws IOException {
        File f = new File(new File(dataDir(), "img"), name.replace("..", ""));
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** The rows of a table (an empty table when there is no such file). */
    public synchronized JsonArray table(String name) {
        return tables.computeIfAbsent(name, n -> new JsonArray());
    }

    /** The first row whose key, as text, equals the value (case-insensitive), or null. */
    public synchronized JsonObject find(String table, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    /** Adds a row with a new numeric "id" (one more than the largest) and returns it. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        long max = 0;
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id")) max = Math.max(max, o.get("id").getAsLong());
        }
        row.addProperty("id", max + 1);
        table(table).add(row);
        return row;
    }

    public synchronized boolean remove(String table, String key, String value) {
        JsonObject o = find(table, key, value);
        return o != null && table(table).remove(o);
    }

    /** A new session token for the user. */
    public synchronized String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsString());
        return token;
    }

    public synchronized void dropTokens(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    public synchronized JsonObject userByToken(String token) {
        return token == null ? null : find("users", "id", tokens.get(token));
    }

    /** A page of rows as the app's paged replies have it: {content, totalElements, totalPages, number}. */
    public static JsonObject page(JsonArray rows, int page, int size) {
        JsonObject o = new JsonObject();
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(rows.size(), (page + 1) * size); i++) content.add(rows.get(i));
        o.add("content", content);
        o.addProperty("totalElements", rows.size());
        o.addProperty("totalPages", size == 0 ? 0 : (rows.size() + size - 1) / size);
        o.addProperty("number", page);
        return o;
    }
}
