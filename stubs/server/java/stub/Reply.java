package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/** A reply {status, message, data}; a failure also goes out with that HTTP status. */
public final class Reply {
    final int httpStatus;
    private final JsonObject body = new JsonObject();

    private Reply(int status, String message, JsonElement data) {
        this(status, status, message, data);
    }

    private Reply(int httpStatus, int status, String message, JsonElement data) {
        this.httpStatus = httpStatus;
        body.addProperty("status", status);
        body.addProperty("message", message);
        body.add("data", data == null ? JsonNull.INSTANCE : data);
        // The app's confirm replies read "error" as well; it is null unless the call failed.
        body.addProperty("error", status == 200 ? null : message);
    }

    public static Reply ok(JsonElement data) { return new Reply(200, "Success", data); }

    public static Reply ok(String message, JsonElement data) { return new Reply(200, message, data); }

    public static Reply fail(int status, String message) { return new Reply(status, message, null); }

    /** A refusal sent with HTTP 200, for the calls that read the status from the reply and show only a fixed text on an HTTP error. */
    public static Reply refuse(int status, String message) { return new Reply(200, status, message, null); }

    /** Sets the request's path, which the app's replies carry beside the data (the e-bid result lists read it). */
    Reply at(String path) {
        body.addProperty("path", path);
        return this;
    }

    String json() { return body.toString(); }

    /** Thrown to end a request with a reply, e.g. by Req.user(). */
    public static final class Failure extends RuntimeException {
        final Reply reply;

        public Failure(Reply reply) {
            super(reply.json(), null, false, false);
            this.reply = reply;
        }
    }
}
