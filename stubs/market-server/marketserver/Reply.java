// Stand-in for the market's server, used by the tests and the start command: it is no part of the app.
// One answer: a status, a content type and the bytes; plus small helpers to build JSON.
package marketserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

final class Reply {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final int status;
    final String contentType;
    final byte[] bytes;
    /** Set on a 206 or 416 answer to a Range request. */
    final String contentRange;

    Reply(int status, String contentType, byte[] bytes) {
        this(status, contentType, bytes, null);
    }

    Reply(int status, String contentType, byte[] bytes, String contentRange) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
        this.contentRange = contentRange;
    }

    static Reply json(JsonElement element) {
        return json(200, element);
    }

    static Reply json(int status, JsonElement element) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    /** An error as JSON: {success:false, message, code}, with the HTTP status given. */
    static Reply error(int status, String message) {
        return json(status, obj("success", false, "message", message, "code", status));
    }

    static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Reply bytes(String contentType, byte[] bytes) {
        return new Reply(200, contentType, bytes);
    }

    /** A JSON object from name/value pairs; values may be JsonElements, primitives, lists or any object Gson can write. */
    static JsonObject obj(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            object.add(String.valueOf(namesAndValues[i]), tree(namesAndValues[i + 1]));
        }
        return object;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray array = new JsonArray();
        for (Object item : items) array.add(tree(item));
        return array;
    }

    static JsonElement tree(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof Collection) return arr((Collection<?>) value);
        return GSON.toJsonTree(value);
    }
}
