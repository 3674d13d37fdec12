// Stand-in for the market's server, used by the tests and the start command: it is no part of the app.
// One HTTP request as the routes see it: method, the path split into segments, the query, the
// headers, the body, and the user its token names.
package marketserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {

    final String method;
    /** The path without leading, trailing or doubled slashes, e.g. "api/apps/com.x/new". */
    final String path;
    final String[] segments;
    final Map<String, String> query = new LinkedHashMap<>();
    final byte[] body;
    final HttpExchange exchange;
    /** Filled by match(): the values of the {names} in the pattern. */
    final Map<String, String> vars = new LinkedHashMap<>();

    Req(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        String rawPath = exchange.getRequestURI().getRawPath();
        if (rawPath == null) rawPath = "";
        List<String> parts = new ArrayList<>();
        for (String part : rawPath.split("/")) {
            if (!part.isEmpty()) parts.add(decode(part));
        }
        this.segments = parts.toArray(new String[0]);
        this.path = String.join("/", parts);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                query.put(key, value);
            }
        }
        this.body = readAll(exchange.getRequestBody());
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * True when the method is one of those given (split by '|') and the path has the pattern's
     * shape; "{name}" takes one segment into vars, "{name...}" takes all that is left.
     */
    boolean match(String methods, String pattern) {
        if (!Arrays.asList(methods.split("\\|")).contains(method)) return false;
        String[] want = pattern.isEmpty() ? new String[0] : pattern.split("/");
        Map<String, String> found = new LinkedHashMap<>();
        for (int i = 0; i < want.length; i++) {
            String w = want[i];
            if (w.startsWith("{") && w.endsWith("...}")) {
                if (i >= segments.length) return false;
                found.put(w.substring(1, w.length() - 4), String.join("/", Arrays.copyOfRange(segments, i, segments.length)));
                vars.clear();
                vars.putAll(found);
                return true;
            }
            if (i >= segments.length) return false;
            if (w.startsWith("{") && w.endsWith("}")) {
                found.put(w.substring(1, w.length() - 1), segments[i]);
            } else if (!w.equals(segments[i])) {
                return false;
            }
        }
        if (want.length != segments.length) return false;
        vars.clear();
        vars.putAll(found);
        return true;
    }

    String var(String name) {
        return vars.get(name);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String q(String name) {
        return query.get(name);
    }

    int qInt(String name, int fallback) {
        String value = query.get(name);
        if (value == null) return fallback;
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON; an empty or unreadable body gives JsonNull. */
    JsonElement json() {
        String text = bodyText().trim();
        if (text.isEmpty()) return JsonNull.INSTANCE;
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }

    /** The body as a JSON object; anything else gives an empty object. */
    JsonObject jsonObject() {
        JsonElement element = json();
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /**
     * The login token: "Authorization: Bearer <t>", a bare "Authorization: <t>", or
     * "X-AUTH-TOKEN: <t>".
     */
    String token() {
        String auth = header("Authorization");
        if (auth != null && !auth.trim().isEmpty()) {
            auth = auth.trim();
            if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) auth = auth.substring(7).trim();
            if (!auth.isEmpty() && !"null".equals(auth)) return auth;
        }
        String x = header("X-AUTH-TOKEN");
        if (x != null && !x.trim().isEmpty() && !"null".equals(x.trim())) return x.trim();
        return null;
    }

    /** The program's REST layer marks every call it makes with "call-type: rest". */
    boolean fromRestLayer() {
        return "rest".equalsIgnoreCase(header("call-type"));
    }
}
