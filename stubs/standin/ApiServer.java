// Stand-in for the app's own server (api/ApiInterface; its real address is not in the tree): a loopback-only
// HTTP server that keeps accounts, password-reset codes, subscriptions, synced diaries, trash and Drive backup
// records in memory and answers in the JSON shapes of the model classes (model/**). ResponseCode "1" = success,
// "0" = failure. Uploaded files (profile pictures, diary images) are served back at GET files/<n>/<name>.
// A password-reset code goes to the account's mailbox (mailedCode), not into the reply.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ApiServer {

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> resetCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long nextUserId = 1;
    private long nextFileNumber = 1;

    private static class User {
        long id;
        String name;
        String email;
        String password;
        String gmailLogin;
        String profile = "";
        String deviceToken;
        int planId;
        boolean subscribed;
        String fileId;
        String backupDate;
        String createdAt;
        final Map<Long, Diary> diaries = new LinkedHashMap<>();
    }

    private static class Diary {
        long diaryId;
        long dateSecond;
        String title;
        String content;
        int feeling;
        long time;
        String font;
        int color;
        int isFavourite;
        int isDelete;
        List<String> images = new ArrayList<>();
    }

    /** One part of a multipart body: its headers (names in lower case), form name, file name and bytes. */
    static class Part {
        final Map<String, String> headers = new HashMap<>();
        String name;
        String filename;
        byte[] body;
    }

    private ApiServer(HttpServer server) {
        this.server = server;
    }

    public static ApiServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiServer apiServer = new ApiServer(httpServer);
        httpServer.createContext("/", apiServer::handle);
        httpServer.start();
        return apiServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The reset code last mailed to this address (what the user reads in the mailbox), or null. */
    public synchronized String mailedCode(String email) {
        Long code = resetCodes.get(email);
        return code == null ? null : String.valueOf(code);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("files/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path);
                }
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 404, new byte[0], "text/plain");
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> fields = new HashMap<>();
            List<Part> uploads = new ArrayList<>();
            if (contentType != null && contentType.startsWith("multipart/")) {
                for (Part part : parseMultipart(body, contentType)) {
                    if (part.filename != null) {
                        uploads.add(part);
                    } else if (part.name != null) {
                        fields.putIfAbsent(part.name, new String(part.body, StandardCharsets.UTF_8));
                    }
                }
            } else {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            Object answer;
            synchronized (this) {
                answer = answer(path, fields, uploads);
            }
            if (answer == null) {
                send(exchange, 404, new byte[0], "text/plain");
            } else {
                send(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> fields, List<Part> uploads) {
        switch (path) {
            case "register":
                return register(fields, uploads);
            case "login":
                return login(fields);
            case "forgot_pwd":
                return forgotPassword(fields);
            case "reset_password":
                return resetPassword(fields);
            case "user_subscription":
                return subscription(fields);
            case "backup":
                return backup(fields, uploads);
            case "SyncDiary":
                return syncDiary(fields, uploads);
            case "DeleteDiaries":
                return moveDiary(fields, 0, "Diary moved to trash");
            case "RestoreTrashedDiaries":
                return moveDiary(fields, 1, "Diary restored");
            case "TrashDelete":
                return trashDelete(fields);
            case "GetTrashedDiaries":
                return trashedDiaries(fields);
            default:
                return null;
        }
    }

    private Map<String, Object> register(Map<String, String> fields, List<Part> uploads) {
        String email = fields.getOrDefault("email", "").trim();
        String password = fields.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) {
            return result("0", "Email and password are required");
        }
        User user = userByEmail(email);
        if (user != null) {
            // Google sign-in registers every time: an existing account is logged in.
            if ("true".equals(fields.get("gmailLogin"))) {
                return userResult(user, "Login successfully");
            }
            return result("0", "Email is already registered");
        }
        user = newUser(fields.getOrDefault("name", ""), email, password, uploads);
        user.gmailLogin = fields.getOrDefault("gmailLogin", "false");
        user.deviceToken = fields.get("device_token");
        return userResult(user, "Register successfully");
    }

    private Map<String, Object> login(Map<String, String> fields) {
        User user = userByEmail(fields.getOrDefault("email", "").trim());
        if (user == null) {
            return result("0", "Email is not registered");
        }
        if (!user.password.equals(fields.get("password"))) {
            return result("0", "Wrong password");
        }
        return userResult(user, "Login successfully");
    }

    private Map<String, Object> forgotPassword(Map<String, String> fields) {
        User user = userByEmail(fields.getOrDefault("email", "").trim());
        if (user == null) {
            return result("0", "Email is not registered");
        }
        long code = 1000 + random.nextInt(9000);
        resetCodes.put(user.email, code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("email", user.email);
        data.put("name", user.name);
        Map<String, Object> result = result("1", "Code sent to your email");
        result.put("data", data);
        return result;
    }

    private Map<String, Object> resetPassword(Map<String, String> fields) {
        User user = userByEmail(fields.getOrDefault("email", "").trim());
        Long code = user == null ? null : resetCodes.get(user.email);
        if (code == null || !String.valueOf(code).equals(fields.get("code"))) {
            return result("0", "Invalid code");
        }
        String newPassword = fields.getOrDefault("new_password", "");
        if (newPassword.isEmpty()) {
            return result("0", "New password is required");
        }
        user.password = newPassword;
        resetCodes.remove(user.email);
        return result("1", "Password changed successfully");
    }

    private Map<String, Object> subscription(Map<String, String> fields) {
        User user = userById(fields.get("user_id"));
        if (user == null) {
            return result("0", "User not found");
        }
        boolean renewed = user.subscribed;
        user.subscribed = true;
        user.planId = Integer.parseInt(fields.getOrDefault("plan_id", "0"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status_code", "1");
        data.put("status_message", renewed ? "Subscription updated" : "Subscription activated");
        Map<String, Object> result = result("1", "Subscription saved");
        result.put("data", data);
        return result;
    }

    private Map<String, Object> backup(Map<String, String> fields, List<Part> uploads) {
        String fileId = fields.getOrDefault("file_id", "");
        if (fileId.isEmpty()) {
            return result("0", "file_id is required");
        }
        User user;
        if (!fields.getOrDefault("user_id", "").isEmpty()) {
            user = userById(fields.get("user_id"));
            if (user == null) {
                return result("0", "User not found");
            }
        } else {
            // No user id yet: the backup signs the user in by email, creating the account if needed.
            String email = fields.getOrDefault("email", "").trim();
            String password = fields.getOrDefault("password", "");
            if (email.isEmpty() || password.isEmpty()) {
                return result("0", "Email and password are required");
            }
            user = userByEmail(email);
            if (user == null) {
                user = newUser(fields.getOrDefault("name", ""), email, password, uploads);
                user.gmailLogin = "false";
                user.deviceToken = fields.get("device_token");
            } else if (!user.password.equals(password)) {
                return result("0", "Wrong password");
            }
        }
        user.fileId = fileId;
        user.backupDate = now();
        Map<String, Object> username = new LinkedHashMap<>();
        username.put("id", user.id);
        username.put("name", user.name);
        username.put("email", user.email);
        username.put("gmailLogin", user.gmailLogin);
        username.put("profile", user.profile);
        username.put("device_token", user.deviceToken);
        username.put("created_at", user.createdAt);
        Map<String, Object> datum = new LinkedHashMap<>();
        datum.put("id", user.id);
        datum.put("user_id", user.id);
        datum.put("file_id", user.fileId);
        datum.put("backup_date", user.backupDate);
        datum.put("status", "1");
        datum.put("created_at", user.backupDate);
        datum.put("updated_at", user.backupDate);
        datum.put("username", username);
        List<Object> data = new ArrayList<>();
        data.add(datum);
        Map<String, Object> result = result("1", "Backup saved");
        result.put("data", data);
        return result;
    }

    private Map<String, Object> syncDiary(Map<String, String> fields, List<Part> uploads) {
        User user = userById(fields.get("userId"));
        if (user == null) {
            return result("0", "User not found");
        }
        Diary diary = new Diary();
        try {
            diary.diaryId = Long.parseLong(fields.get("diaryId"));
            diary.dateSecond = Long.parseLong(fields.get("dateSecond"));
            diary.time = Long.parseLong(fields.get("time"));
            diary.feeling = Integer.parseInt(fields.get("feeling"));
            diary.color = Integer.parseInt(fields.getOrDefault("color", "0"));
            diary.isFavourite = Integer.parseInt(fields.getOrDefault("isFavourite", "0"));
            diary.isDelete = Integer.parseInt(fields.getOrDefault("isDelete", "1"));
        } catch (NumberFormatException e) {
            return result("0", "Invalid diary");
        }
        diary.title = fields.getOrDefault("title", "");
        diary.content = fields.getOrDefault("content", "");
        diary.font = fields.get("font");
        // Every sync sends all the photos of the diary, so they replace the ones kept before.
        for (Part upload : uploads) {
            if ("image[]".equals(upload.name)) {
                diary.images.add(keepFile(upload));
            }
        }
        user.diaries.put(diary.diaryId, diary);
        return result("1", "Diary synced");
    }

    /** DeleteDiaries (isDelete 0 = in trash) and RestoreTrashedDiaries (isDelete 1); the app uses the same flag. */
    private Map<String, Object> moveDiary(Map<String, String> fields, int isDelete, String message) {
        Diary diary = diary(fields);
        if (diary == null) {
            return result("0", "Diary not found");
        }
        diary.isDelete = isDelete;
        return result("1", message);
    }

    private Map<String, Object> trashDelete(Map<String, String> fields) {
        Diary diary = diary(fields);
        if (diary == null) {
            return result("0", "Diary not found");
        }
        userById(fields.get("userId")).diaries.remove(diary.diaryId);
        return result("1", "Diary deleted permanently");
    }

    private Map<String, Object> trashedDiaries(Map<String, String> fields) {
        User user = userById(fields.get("userId"));
        if (user == null) {
            return result("0", "User not found");
        }
        List<Object> data = new ArrayList<>();
        for (Diary diary : user.diaries.values()) {
            if (diary.isDelete != 0) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("diaryId", diary.diaryId);
            item.put("dateSecond", diary.dateSecond);
            item.put("title", diary.title);
            item.put("content", diary.content);
            item.put("feeling", diary.feeling);
            item.put("time", diary.time);
            item.put("font", diary.font);
            List<Object> images = new ArrayList<>();
            for (String image : diary.images) {
                Map<String, Object> imageItem = new LinkedHashMap<>();
                imageItem.put("image", image);
                images.add(imageItem);
            }
            item.put("images", images);
            data.add(item);
        }
        Map<String, Object> result = result("1", "Trashed diaries");
        result.put("data", data);
        return result;
    }

    private User newUser(String name, String email, String password, List<Part> uploads) {
        User user = new User();
        user.id = nextUserId++;
        user.name = name;
        user.email = email;
        user.password = password;
        user.createdAt = now();
        for (Part upload : uploads) {
            if ("profile".equals(upload.name) && upload.body.length > 0) {
                user.profile = keepFile(upload);
            }
        }
        users.put(user.id, user);
        return user;
    }

    private Map<String, Object> userResult(User user, String message) {
        int totalDiaries = 0;
        for (Diary diary : user.diaries.values()) {
            if (diary.isDelete != 0) {
                totalDiaries++;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", user.id);
        data.put("name", user.name);
        data.put("email", user.email);
        data.put("profile", user.profile);
        data.put("gmailLogin", user.gmailLogin);
        data.put("plan_id", user.planId);
        data.put("status_code", user.subscribed ? "1" : "0");
        data.put("status_message", user.subscribed ? "Subscription active" : "No subscription");
        data.put("file_id", user.fileId);
        data.put("backup_date", user.backupDate);
        data.put("totalDiaries", totalDiaries);
        Map<String, Object> result = result("1", message);
        result.put("data", data);
        return result;
    }

    private Map<String, Object> result(String code, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ResponseCode", code);
        result.put("ResponseMessage", message);
        return result;
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private User userById(String userId) {
        try {
            return users.get(Long.parseLong(userId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Diary diary(Map<String, String> fields) {
        User user = userById(fields.get("userId"));
        try {
            return user == null ? null : user.diaries.get(Long.parseLong(fields.get("diaryId")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Keeps an uploaded file and returns the URL it is served at. */
    private String keepFile(Part upload) {
        String path = "files/" + (nextFileNumber++) + "/" + ("file_" + upload.filename).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, upload.body);
        return baseUrl() + path;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Splits a multipart body (form-data or related) on the boundary named in its Content-Type. */
    static List<Part> parseMultipart(byte[] body, String contentType) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        // A leading CRLF lets the first delimiter match like the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < data.length && data[partStart] == '-' && data[partStart + 1] == '-') {
                break;
            }
            partStart += 2;
            int end = indexOf(data, delimiter, partStart);
            if (end < 0) {
                break;
            }
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            Part part = new Part();
            String headers = new String(data, partStart, Math.max(0, headersEnd - partStart), StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    part.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            String disposition = part.headers.getOrDefault("content-disposition", "");
            part.name = parameter(disposition, "name");
            part.filename = parameter(disposition, "filename");
            int bodyStart = headersEnd < 0 || headersEnd > end ? end : headersEnd + 4;
            part.body = Arrays.copyOfRange(data, bodyStart, end);
            parts.add(part);
            start = end;
        }
        return parts;
    }

    private static String parameter(String header, String name) {
        for (String item : header.split(";")) {
            item = item.trim();
            if (item.startsWith(name + "=")) {
                String value = item.substring(name.length() + 1);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1 ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
