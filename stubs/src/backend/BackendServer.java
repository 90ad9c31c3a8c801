/*
 * Stand-in for the app's three servers (api, app-host and devices), for runs and tests: the
 * endpoints of RequestInterface that the app calls, with the fields and status codes that
 * NetworkManager, SyncHelper and MainActivity read. Content (levels, courses, exams, version,
 * pre-exam flag, assessors' requests) comes from stubs/backend/data.json (system property
 * backend.data), media files from the "media" folder beside it; accounts, tokens, exam results,
 * revs and devices live in memory, uploaded voices in a temporary folder. Each answer group and
 * request keeps the rev at which it was added (the data file's count as rev 0), and sync returns
 * those above the rev_id asked for.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final Pattern LIST = Pattern.compile("/api/v1/(category|course)/(\\d+)/(level|lesson)");
    private static final Pattern EXAM = Pattern.compile("/api/v1/exam/(\\d+)");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern MEDIA = Pattern.compile("/(content/video|app/answer_voice|app/request_audio)/[^/]+");

    static class User {
        String password, firstName, lastName;
        boolean syncAble;
        int rev;
        final JsonArray answers = new JsonArray();
        JsonArray requests = new JsonArray();
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonObject data;
    private final File media;
    private final File uploads;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** The devices registered through /add_device, each with the fields it was sent with. */
    public final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<>());

    private BackendServer(int port) throws IOException {
        File file = new File(System.getProperty("backend.data", "stubs/backend/data.json"));
        data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        media = new File(file.getAbsoluteFile().getParentFile(), "media");
        uploads = Files.createTempDirectory("backend-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                send(ex, 400, error(e.toString()));
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    /** Starts a server on the port (0 = a free one), bound to 127.0.0.1. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        String address = "http://127.0.0.1:" + s.port();
        System.out.println("Backend stand-in at " + address + " (address 127.0.0.1, port " + s.port() + ")");
        System.out.println("Point the app at it: -Dhaamim.api=" + address + " -Dhaamim.appHost=" + address + " -Dhaamim.devices=" + address);
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean get = ex.getRequestMethod().equals("GET");
        Matcher m;
        if (get && (m = LIST.matcher(path)).matches()) {
            JsonElement list = data.getAsJsonObject(m.group(1).equals("category") ? "levels" : "courses").get(m.group(2));
            if (list == null) {
                send(ex, 404, error("not found"));
                return;
            }
            // Media addresses in the data file are written against {host}, the address this server is reached at.
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            send(ex, 200, JsonParser.parseString(gson.toJson(result(list)).replace("{host}", host)).getAsJsonObject());
        } else if (get && (m = EXAM.matcher(path)).matches()) {
            JsonElement quiz = data.getAsJsonObject("exams").get(m.group(1));
            send(ex, quiz == null ? 404 : 200, quiz == null ? error("exam not found") : result(quiz));
        } else if (get && path.equals("/api/v1/sync")) {
            sync(ex);
        } else if (get && MEDIA.matcher(path).matches()) {
            File file = new File(media, path);
            if (!file.isFile() && path.startsWith("/app/request_audio/")) file = new File(uploads, file.getName());
            if (!file.isFile()) {
                send(ex, 404, error("not found"));
                return;
            }
            ex.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), ex.getResponseBody());
        } else if (ex.getRequestMethod().equals("POST")) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            post(ex, path, type != null && type.startsWith("multipart/form-data")
                    ? multipart(type, new String(body, StandardCharsets.ISO_8859_1)) : form(new String(body, StandardCharsets.UTF_8)));
        } else {
            send(ex, 404, error("not found"));
        }
    }

    private void post(HttpExchange ex, String path, Map<String, String> form) throws IOException {
        String phone = form.get("phone_number");
        User user = users.get(phone);
        JsonObject reply = new JsonObject();
        switch (path) {
            case "/api/v1/auth/register":
                if (user != null) {
                    send(ex, 409, error("این شماره قبلا ثبت نام کرده است"));
                    return;
                }
                user = new User();
                user.password = form.get("password");
                user.firstName = form.get("first_name");
                user.lastName = form.get("last_name");
                user.syncAble = "yes".equals(form.get("sync_able")) && !contains(data.getAsJsonArray("not_sync_able"), phone);
                JsonElement requests = data.getAsJsonObject("requests").get(phone);
                if (requests != null) user.requests = requests.getAsJsonArray().deepCopy();
                users.put(phone, user);
                reply.addProperty("result", token(user));
                send(ex, 200, reply);
                return;
            case "/api/v1/auth/login":
                if (user == null || !user.password.equals(form.get("password"))) {
                    send(ex, 401, error("شماره تلفن یا رمز عبور اشتباه است"));
                    return;
                }
                reply.addProperty("result", token(user));
                JsonObject names = new JsonObject();
                names.addProperty("first_name", user.firstName);
                names.addProperty("last_name", user.lastName);
                reply.add("user", names);
                send(ex, 200, reply);
                return;
            case "/api/v1/password/reset":
                // Only a reply is built here: no password is changed or sent anywhere, so the
                // account keeps the password it registered with, and the next login must still use
                // that password.
                reply.addProperty("success", user == null ? "false" : "true");
                reply.addProperty(user == null ? "error" : "result", user == null
                        ? "این شماره ثبت نام نکرده است" : "رمز عبور به شماره " + phone + " پیامک شد");
                send(ex, user == null ? 404 : 200, reply);
                return;
            case "/add_device":
                devices.add(form);
                reply.addProperty("success", "true");
                send(ex, 200, reply);
                return;
            default:
        }
        user = tokens.get(bearer(ex));
        if (user == null && path.matches("/api/v1/(quiz/submit|assessment/refresh|assessment/submit)")) {
            reply = error("token_expired");
            reply.addProperty("success", "false");
            send(ex, 401, reply);
            return;
        }
        if (path.equals("/api/v1/quiz/submit")) {
            if (Integer.parseInt(form.get("rev_id")) < user.rev) {
                reply.addProperty("success", "false");
                reply.addProperty("error", "not synced");
                send(ex, 200, reply);
                return;
            }
            JsonObject result = JsonParser.parseString(form.get("data")).getAsJsonObject();
            JsonArray group = new JsonArray();
            for (JsonElement answer : result.getAsJsonArray("answers")) {
                JsonObject a = new JsonObject();
                a.add("exam_id", result.get("exam_id"));
                a.add("answer_id", answer);
                a.addProperty("rev", user.rev + 1);
                group.add(a);
            }
            if (group.size() > 0) user.answers.add(group);
        } else if (path.equals("/api/v1/assessment/refresh")) {
            JsonArray kept = new JsonArray();
            for (JsonElement r : user.requests) {
                String status = r.getAsJsonObject().get("status").getAsString();
                if (!status.equals("checking") && !status.equals("in_progress")) kept.add(r);
            }
            user.requests = kept;
        } else if (path.equals("/api/v1/assessment/submit")) {
            // The file's bytes were read one char a byte (ISO-8859-1), and are written back the same way.
            String name = UUID.randomUUID() + ".m4a", token = "sub-" + UUID.randomUUID();
            Files.write(new File(uploads, name).toPath(), form.get("voice").getBytes(StandardCharsets.ISO_8859_1));
            JsonObject request = new JsonObject();
            request.addProperty("level_id", Integer.parseInt(form.get("level_id")));
            request.addProperty("voice", name);
            request.addProperty("status", "checking");
            request.addProperty("submission_token", token);
            request.add("issue", JsonNull.INSTANCE);
            request.addProperty("rev", user.rev + 1);
            user.requests.add(request);
            reply.addProperty("submission_token", token);
        } else {
            send(ex, 404, error("not found"));
            return;
        }
        user.rev++;
        reply.addProperty("success", "true");
        reply.addProperty("rev_id", user.rev);
        send(ex, 200, reply);
    }

    private void sync(HttpExchange ex) throws IOException {
        JsonObject result = new JsonObject();
        result.add("last_available_version", data.get("last_available_version"));
        result.add("pre_exam_enabled", data.get("pre_exam_enabled"));
        String token = bearer(ex);
        if (token != null) {
            User user = tokens.get(token);
            if (user == null) {
                send(ex, 401, error("token_expired"));
                return;
            }
            if (!user.syncAble) {
                JsonObject reply = error("not_sync_able");
                reply.add("result", result);
                send(ex, 403, reply);
                return;
            }
            int rev = Integer.parseInt(form(ex.getRequestURI().getRawQuery()).getOrDefault("rev_id", "-1"));
            result.addProperty("rev_id", user.rev);
            result.add("user_answers", since(user.answers, rev));
            result.add("requests", since(user.requests, rev));
        }
        send(ex, 200, result(result));
    }

    private String token(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private static String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header == null ? null : header.replaceFirst("^Bearer ", "");
    }

    /** The answer groups or requests added above the rev: a group's rev is kept in its first answer. */
    private static JsonArray since(JsonArray entries, int rev) {
        JsonArray newer = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject o = (e.isJsonArray() ? e.getAsJsonArray().get(0) : e).getAsJsonObject();
            if ((o.has("rev") ? o.get("rev").getAsInt() : 0) > rev) newer.add(e);
        }
        return newer;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** A multipart body read as ISO-8859-1: each part's value by its name. */
    private static Map<String, String> multipart(String type, String body) {
        Map<String, String> form = new HashMap<>();
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(part);
            if (end > 0 && m.find() && m.start() < end) form.put(m.group(1), part.substring(end + 4, part.length() - 2));
        }
        return form;
    }

    private static JsonObject result(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("result", value);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
