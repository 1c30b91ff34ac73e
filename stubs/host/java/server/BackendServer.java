// Stand-in for the app's backend servers (every placeholder host of the code): one loopback HTTP
// server with its state in memory, speaking the protocol of app/http/HttpConnection and AesCipher.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Calls are dispatched on "action" and "actionType" whatever the host. Setup hands out a fresh
 * token; every later request's field "v" is decrypted with the token it was encrypted with, which
 * tells the server who calls. Uploaded files are kept and served back under /image/.
 */
public class BackendServer {

    /** One call of the protocol; it returns the JSON reply. */
    public interface Call {
        JSONObject handle(Request request) throws Exception;
    }

    /** A device that ran setup, known by its token; userid is set once it logs in or joins. */
    public static class Session {
        public final String token;
        public String deviceId;
        public String userid;

        Session(String token) {
            this.token = token;
        }
    }

    public static class Request {
        public final Session session;
        /** The decrypted JSON, or for a plain post the form fields as JSON. */
        public final JSONObject json;
        /** Plain form fields sent beside "v". */
        public final Map<String, String> form;
        /** Uploaded files: field name to bytes, with their file names in fileNames. */
        public final Map<String, byte[]> files;
        public final Map<String, String> fileNames;

        Request(Session session, JSONObject json, Map<String, String> form, Map<String, byte[]> files,
                Map<String, String> fileNames) {
            this.session = session;
            this.json = json;
            this.form = form;
            this.files = files;
            this.fileNames = fileNames;
        }

        /** A value the client URL-encoded inside the JSON, decoded. */
        public String text(String key) {
            String value = json.optString(key, "");
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                return value;
            }
        }

        public String userid() {
            return session == null ? null : session.userid;
        }
    }

    private final HttpServer http;
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, Session> sessions = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, byte[]> images = Collections.synchronizedMap(new HashMap<>());
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private int imageCount = 0;

    public BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
    }

    /** Starts the server and points the app's HttpConnection at it. */
    public BackendServer start() {
        http.start();
        System.setProperty("app.server", baseUrl());
        return this;
    }

    public void stop() {
        System.clearProperty("app.server");
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void on(String action, String actionType, Call call) {
        calls.put(action + "/" + actionType, call);
    }

    /** "action/actionType" of every call served, in order. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public Session newSession() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        Session session = new Session(token.toString());
        sessions.put(session.token, session);
        return session;
    }

    public List<Session> sessions() {
        synchronized (sessions) {
            return new ArrayList<>(sessions.values());
        }
    }

    /** Keeps an uploaded file and returns the name it is served under. */
    public synchronized String storeImage(String fileName, byte[] data) {
        String extension = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String name = "img" + (++imageCount) + extension;
        images.put(name, data);
        return name;
    }

    public byte[] image(String name) {
        return images.get(name);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/image/")) {
                serveImage(exchange, path.substring("/image/".length()), exchange.getRequestURI().getQuery());
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            Map<String, String> fileNames = new LinkedHashMap<>();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                Multipart.parse(body, contentType, form, files, fileNames);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            JSONObject reply = dispatch(form, files, fileNames);
            send(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject reply = new JSONObject();
            try {
                reply.put("result", "failure");
                reply.put("msg", "서버 오류: " + e);
            } catch (Exception ignored) {
            }
            send(exchange, reply);
        }
    }

    private JSONObject dispatch(Map<String, String> form, Map<String, byte[]> files, Map<String, String> fileNames) throws Exception {
        Session session = null;
        JSONObject json;
        if (form.containsKey("v")) {
            json = null;
            synchronized (sessions) {
                for (Session candidate : sessions.values()) {
                    json = decrypt(candidate.token, form.get("v"));
                    if (json != null) {
                        session = candidate;
                        break;
                    }
                }
            }
            if (json == null) {
                return failure("인증 정보가 올바르지 않습니다.");
            }
        } else {
            json = new JSONObject();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        }
        String key = json.optString("action") + "/" + json.optString("actionType");
        Call call = calls.get(key);
        if (call == null) {
            call = calls.get(json.optString("action") + "/");
        }
        log.add(key);
        if (call == null) {
            return failure("알 수 없는 요청입니다. (" + key + ")");
        }
        return call.handle(new Request(session, json, form, files, fileNames));
    }

    static JSONObject decrypt(String token, String hex) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(token.substring(16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(token.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
            String text = new String(cipher.doFinal(data), StandardCharsets.UTF_8).trim();
            return text.startsWith("{") ? new JSONObject(text) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject success() throws Exception {
        return new JSONObject().put("result", "success");
    }

    public static JSONObject failure(String msg) throws Exception {
        return new JSONObject().put("result", "failure").put("msg", msg);
    }

    private void serveImage(HttpExchange exchange, String name, String query) throws IOException {
        // The app asks for chat and attached photos as <base><name>&type=thumbNail: the same file.
        byte[] data = images.get(name.split("&")[0]);
        if (data == null && query != null) {
            // Profile photos are asked for by user: /image/profile?userid=<base64>&photoDate=...
            data = images.get("profile:" + query.split("&")[0].replaceFirst("^userid=", "").trim());
        }
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public void storeProfileImage(String base64Userid, byte[] data) {
        images.put("profile:" + base64Userid.trim(), data);
    }

    private static void send(HttpExchange exchange, JSONObject reply) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(buffer)) {
            gzip.write(reply.toString().getBytes(StandardCharsets.UTF_8));
        }
        byte[] data = buffer.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** An application/x-www-form-urlencoded body. */
    private static void parseForm(String body, Map<String, String> form) throws Exception {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
