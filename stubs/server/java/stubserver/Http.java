/*
 * Replacement of the driver app's backend and message server for this machine (stubs/server), not the real
 * service: the HTTP side (JDK com.sun.net.httpserver). It reads form posts, keeps the session cookie and answers
 * the envelope {bizCode, msg, data} as application/json;charset=UTF-8 with status 200. Paths under the context
 * path (baseWebAppName, e.g. /api) go to the pages or the app's endpoints, /stub/... to the controls.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Model.Session;

/** Routes each request and writes its reply. */
final class Http implements HttpHandler {
    static final String COOKIE = "SESSIONID";

    /** One request to the app's endpoints: path below the context path, form fields and session. */
    static final class Call {
        String path, deviceId, version, userAgent, method;
        Map<String, String> params;
        /** The files of a multipart form, by field name. */
        Map<String, byte[]> files;
        /** The session of the request's cookie, or null. */
        Session session;
        /** A session made by this call (login): sent back as the cookie. */
        Session newSession;
    }

    /** A refused call: becomes the envelope with this bizCode, msg and data. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final Object data;

        Fail(int code, String msg) {
            this(code, msg, null);
        }

        Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** A reply that is not an envelope (pages, images, the APK). */
    static final class Resp {
        final String type;
        final byte[] body;

        Resp(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static JSONObject envelope(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("bizCode", code);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    static JSONObject ok(Object data) {
        return envelope(0, "操作成功", data);
    }

    /** data as an object holding one key, the shape pareToObject(key, C) / pareToArray(key, C) read. */
    static JSONObject data(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    static String json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }

    private final Store store;
    private final String app;
    private final Api api;
    private final Control control;
    private final Pages pages;
    /** The app's calls (paths below the context path) that fail as if the server could not be reached, or null. */
    volatile Predicate<String> cutOff;

    Http(Store store, String app, Api api, Control control, Pages pages) {
        this.store = store;
        this.app = app;
        this.api = api;
        this.control = control;
        this.pages = pages;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> params = params(ex, files);
            Object reply = null;
            Call call = null;
            int status = 200;
            synchronized (store) {
                try {
                    if (path.startsWith("/stub/")) {
                        reply = control.handle(path.substring("/stub/".length()), params);
                    } else if (path.startsWith(app + "/") && cutOff != null && cutOff.test(path.substring(app.length()))) {
                        reply = new Resp("text/plain;charset=UTF-8", new byte[0]);
                        status = 503;
                    } else if (path.startsWith(app + "/")) {
                        call = call(ex, path.substring(app.length()), params);
                        call.files = files;
                        reply = pages.serve(call);
                        if (reply == null) reply = api.handle(call);
                    }
                } catch (Fail f) {
                    reply = envelope(f.code, f.getMessage(), f.data);
                }
            }
            if (reply == null) {
                write(ex, 404, "text/plain;charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (call != null && call.newSession != null) {
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + call.newSession.id + "; Path=/; HttpOnly");
            }
            if (reply instanceof Resp) {
                write(ex, status, ((Resp) reply).type, ((Resp) reply).body);
            } else {
                write(ex, 200, "application/json;charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            write(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Call call(HttpExchange ex, String path, Map<String, String> params) {
        Call c = new Call();
        c.path = path;
        c.params = params;
        c.method = ex.getRequestMethod();
        c.deviceId = ex.getRequestHeaders().getFirst("deviceId");
        c.version = ex.getRequestHeaders().getFirst("version");
        c.userAgent = ex.getRequestHeaders().getFirst("User-Agent");
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE) && store.sessions.containsKey(kv[1])) {
                        c.session = store.sessions.get(kv[1]);
                    }
                }
            }
        }
        return c;
    }

    /** Query string and url-encoded or multipart form body, as UTF-8; a multipart form's files go to files. */
    private static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
        Map<String, String> map = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), map);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (boundary.find()) multipart(readAll(ex.getRequestBody()), boundary.group(1), map, files);
        }
        return map;
    }

    /** The parts of a multipart body: a part with a filename is a file, any other a text field. */
    private static void multipart(byte[] body, String boundary, Map<String, String> map, Map<String, byte[]> files) {
        // ISO-8859-1 keeps one char per byte, so the parts can be cut as text and turned back into the same bytes
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(head, 0)));
            if (head < 0 || !name.find() || !part.endsWith("\r\n")) continue;
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                files.put(name.group(1), content);
            } else {
                map.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static void decode(String form, Map<String, String> map) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void write(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
