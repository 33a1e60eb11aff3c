// Stand-in for Google Drive (REST v3, the subset that helper/DriveServiceHelper calls through the served
// google-api-services-drive client with its root URL set to baseUrl()): files.create with media upload
// (uploadType=multipart or resumable), files.get (metadata, and alt=media also under download/), files.delete
// and files.list.
// Loopback only; each file is kept on disk as <dir>/<id> with its metadata in <dir>/<id>.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Imitates Drive v3 on a loopback port: every request passes through the synchronized handle,
 * which routes by path, method and query to upload, list, get or delete, keeping each file's bytes
 * and metadata side by side in dir; resumable uploads hold their metadata in uploads and their
 * bytes in a .part file until the declared total arrives.
 */
public class DriveServer {

    private final HttpServer server;
    private final File dir;
    private final Gson gson = new Gson();
    /** Resumable uploads not yet complete: upload id -> metadata of the file being made. */
    private final Map<String, JsonObject> uploads = new HashMap<>();

    private DriveServer(HttpServer server, File dir) {
        this.server = server;
        this.dir = dir;
    }

    public static DriveServer start(int port) throws IOException {
        return start(port, Files.createTempDirectory("drive-standin").toFile());
    }

    public static DriveServer start(int port, File dir) throws IOException {
        dir.mkdirs();
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DriveServer driveServer = new DriveServer(httpServer, dir);
        httpServer.createContext("/", driveServer::handle);
        httpServer.start();
        return driveServer;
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

    /**
     * No Authorization header is checked here, whereas Drive answers 401 to requests without valid
     * OAuth credentials.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            // This client sends files.get with alt=media to download/drive/v3/files/{id}.
            String path = exchange.getRequestURI().getPath().replaceFirst("^/download/", "/");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            String id = path.startsWith("/drive/v3/files/") ? path.substring("/drive/v3/files/".length()) : null;
            if (path.equals("/upload/drive/v3/files") && method.equals("POST") && "multipart".equals(query.get("uploadType"))) {
                List<ApiServer.Part> parts = ApiServer.parseMultipart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
                JsonObject metadata = gson.fromJson(new String(parts.get(0).body, StandardCharsets.UTF_8), JsonObject.class);
                sendJson(exchange, 200, save(metadata, parts.get(1).headers.get("content-type"), parts.get(1).body));
            } else if (path.equals("/upload/drive/v3/files") && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
                JsonObject metadata = body.length == 0 ? new JsonObject() : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                if (!metadata.has("mimeType")) {
                    metadata.addProperty("mimeType", exchange.getRequestHeaders().getFirst("X-Upload-Content-Type"));
                }
                String uploadId = UUID.randomUUID().toString().replace("-", "");
                uploads.put(uploadId, metadata);
                exchange.getResponseHeaders().set("Location", baseUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                ApiServer.send(exchange, 200, new byte[0], "application/json");
            } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT") && uploads.containsKey(query.get("upload_id"))) {
                resumableChunk(exchange, query.get("upload_id"), body);
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                // Every stored file comes back in one page: q, pageSize, orderBy and pageToken are
                // ignored and no nextPageToken is sent, whereas Drive filters and pages the list.
                List<JsonObject> list = new ArrayList<>();
                File[] metadataFiles = dir.listFiles((d, name) -> name.endsWith(".json"));
                for (File metadataFile : metadataFiles == null ? new File[0] : metadataFiles) {
                    list.add(gson.fromJson(new String(Files.readAllBytes(metadataFile.toPath()), StandardCharsets.UTF_8), JsonObject.class));
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("kind", "drive#fileList");
                answer.add("files", gson.toJsonTree(list));
                sendJson(exchange, 200, answer);
            } else if (id != null && !id.contains("/") && new File(dir, id + ".json").isFile()) {
                File content = new File(dir, id);
                if (method.equals("DELETE")) {
                    content.delete();
                    new File(dir, id + ".json").delete();
                    ApiServer.send(exchange, 204, new byte[0], "application/json");
                } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    ApiServer.send(exchange, 200, Files.readAllBytes(content.toPath()), "application/octet-stream");
                } else if (method.equals("GET")) {
                    sendJson(exchange, 200, gson.fromJson(new String(Files.readAllBytes(new File(dir, id + ".json").toPath()), StandardCharsets.UTF_8), JsonObject.class));
                } else {
                    // PATCH, as files.update sends, lands here with 405, whereas Drive updates an
                    // existing file's metadata or content.
                    sendError(exchange, 405, "Method not allowed");
                }
            } else if (id != null) {
                sendError(exchange, 404, "File not found: " + id + ".");
            } else {
                sendError(exchange, 404, "Not found");
            }
        } catch (RuntimeException e) {
            sendError(exchange, 500, String.valueOf(e));
        }
    }

    /**
     * One PUT of a resumable upload. Content-Range is "bytes first-last/total", or "*" for the total while the size
     * is unknown, or "*" for the range when the client only asks how much arrived.
     */
    private void resumableChunk(HttpExchange exchange, String uploadId, byte[] body) throws IOException {
        File partial = new File(dir, uploadId + ".part");
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        String[] rangeAndTotal = range == null ? new String[]{"0-" + (body.length - 1), String.valueOf(body.length)}
                : range.replace("bytes", "").trim().split("/");
        if (body.length > 0 && !rangeAndTotal[0].equals("*")) {
            try (RandomAccessFile file = new RandomAccessFile(partial, "rw")) {
                file.seek(Long.parseLong(rangeAndTotal[0].split("-")[0]));
                file.write(body);
            }
        }
        long received = partial.length();
        if (!rangeAndTotal[1].equals("*") && received >= Long.parseLong(rangeAndTotal[1])) {
            JsonObject metadata = uploads.remove(uploadId);
            byte[] content = partial.exists() ? Files.readAllBytes(partial.toPath()) : new byte[0];
            partial.delete();
            sendJson(exchange, 200, save(metadata, metadata.has("mimeType") ? metadata.get("mimeType").getAsString() : null, content));
        } else {
            if (received > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (received - 1));
            }
            ApiServer.send(exchange, 308, new byte[0], "text/plain");
        }
    }

    private JsonObject save(JsonObject metadata, String mimeType, byte[] content) throws IOException {
        String id = UUID.randomUUID().toString().replace("-", "");
        // Only name and mimeType are kept from the request metadata; fields such as parents or
        // description, which Drive stores, are dropped.
        JsonObject file = new JsonObject();
        file.addProperty("kind", "drive#file");
        file.addProperty("id", id);
        file.addProperty("name", metadata.has("name") ? metadata.get("name").getAsString() : "Untitled");
        file.addProperty("mimeType", metadata.has("mimeType") ? metadata.get("mimeType").getAsString() : mimeType);
        Files.write(new File(dir, id).toPath(), content);
        Files.write(new File(dir, id + ".json").toPath(), gson.toJson(file).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        ApiServer.send(exchange, status, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    /** Errors in Google's JSON error shape, which the client turns into a GoogleJsonResponseException. */
    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        sendJson(exchange, status, answer);
    }
}
