/*
 * Stands in for the app's own server, which can't be had: a small HTTP server on 127.0.0.1 that
 * does the work of each endpoint the app calls, with the data files it ships (stubs/data) and the
 * state it keeps (uploads). Start it with `main` (port [dataDir] [filesDir] [stateDir]); tests start
 * it in-process on a free port and point the app's server URL setting at getUrl().
 */
package cn.drabevex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    /** The first http(s) URL in pasted share text: it ends where URL characters end. */
    private static final Pattern URL_IN_TEXT = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
    /** Where a page names its video, most telling first. */
    private static final Pattern[] VIDEO_IN_PAGE = {
            Pattern.compile("<video\\b[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE),
            Pattern.compile("<source\\b[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE),
            Pattern.compile("<meta\\b[^>]*?property\\s*=\\s*[\"']og:video(?::url)?[\"'][^>]*?content\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE),
            Pattern.compile("[\"'](https?://[^\"'\\s]+?\\.mp4(?:\\?[^\"'\\s]*)?)[\"']", Pattern.CASE_INSENSITIVE),
    };
    private static final int MAX_PAGE = 4 * 1024 * 1024;

    final File dataDir;
    private final File filesDir;
    final File stateDir;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** The API, by path. */
    final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /**
     * @param dataDir  the shipped data (banners.json, pages/)
     * @param filesDir the files served for download under /files/ (and linked by /share/ pages)
     * @param stateDir where uploads are kept
     */
    public AppServer(File dataDir, File filesDir, File stateDir) {
        this.dataDir = dataDir;
        this.filesDir = filesDir;
        this.stateDir = stateDir;
        endpoints.put("/api/watermarkCommon/getTopBanner", new Endpoint() {
            @Override
            public JsonObject answer(Request request) throws IOException {
                return getTopBanner(request);
            }
        });
        endpoints.put("/api/watermarkCommon/parseVideoUrl", new Endpoint() {
            @Override
            public JsonObject answer(Request request) {
                return parseVideoUrl(request);
            }
        });
        endpoints.put("/api/oss/uploadFile", new Endpoint() {
            @Override
            public JsonObject answer(Request request) throws IOException {
                return uploadFile(request);
            }
        });
        UserEndpoints users = UserEndpoints.register(this);
        PushEndpoints.register(this);
        CircleEndpoints.register(this, users);
        PreloadEndpoints.register(this);
        FeedbackEndpoints.register(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        File filesDir = args.length > 2 ? new File(args[2]) : new File(dataDir, "files");
        File stateDir = new File(args.length > 3 ? args[3] : "target/server-state");
        AppServer server = new AppServer(dataDir, filesDir, stateDir).start(port);
        System.out.println("AppServer on " + server.getUrl() + " (data " + dataDir.getAbsolutePath()
                + ", files " + filesDir.getAbsolutePath() + ", state " + stateDir.getAbsolutePath() + ")");
    }

    /**
     * Starts on 127.0.0.1; port 0 takes a free one.
     */
    public AppServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // parseVideoUrl fetches pages this same server serves: requests need threads of their own
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleApi(exchange);
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange, filesDir, "/files/");
            }
        });
        server.createContext("/uploads/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange, new File(stateDir, "uploads"), "/uploads/");
            }
        });
        server.createContext("/pages/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange, new File(dataDir, "pages"), "/pages/");
            }
        });
        server.createContext("/feedback/", FeedbackEndpoints.pages(this));
        server.createContext("/share/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveSharePage(exchange);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        int status = 200;
        try {
            Request request = new Request(exchange);
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                answer = fail(404, "接口不存在：" + path);
                status = 404;
            } else if (!verifySign(request.params)) {
                // refused like any other answer, so the app shows the message
                answer = fail(403, "签名错误");
            } else {
                request.decrypt();
                answer = endpoint.answer(request);
            }
        } catch (Exception e) {
            answer = fail(500, "服务器出错：" + e.getMessage());
            status = 500;
        }
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The home page's banners, from banners.json; paths on this server become its URLs.
     */
    private JsonObject getTopBanner(Request request) throws IOException {
        JsonArray banners;
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "banners.json").toPath(), StandardCharsets.UTF_8)) {
            banners = JsonParser.parseReader(reader).getAsJsonArray();
        }
        for (JsonElement element : banners) {
            JsonObject banner = element.getAsJsonObject();
            banner.addProperty("banner", request.absolute(banner.get("banner").getAsString()));
            if (banner.has("action") && "url".equals(banner.get("type").getAsString())) {
                banner.addProperty("action", request.absolute(banner.get("action").getAsString()));
            }
        }
        JsonObject answer = ok("获取成功");
        answer.add("list", banners);
        return answer;
    }

    /**
     * Finds the first link in the pasted text, opens its page and answers the video it links.
     */
    private JsonObject parseVideoUrl(Request request) {
        String text = request.params.get("text");
        Matcher matcher = URL_IN_TEXT.matcher(text == null ? "" : text);
        if (!matcher.find()) {
            return fail(1, "没有找到链接，请粘贴完整的分享内容");
        }
        String videoUrl;
        try {
            videoUrl = findVideo(matcher.group());
        } catch (IOException e) {
            return fail(2, "打开链接失败：" + e.getMessage());
        }
        if (videoUrl == null) {
            return fail(3, "没有在页面里找到视频");
        }
        JsonObject data = new JsonObject();
        data.addProperty("videoUrl", videoUrl);
        JsonObject answer = ok("解析成功");
        answer.add("data", data);
        return answer;
    }

    /**
     * Fetches the page (following redirects) and resolves the video URL it names, or null.
     */
    static String findVideo(String pageUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 Mobile Safari/537.36");
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            String page;
            try (InputStream in = connection.getInputStream()) {
                page = new String(readAll(in, MAX_PAGE), StandardCharsets.UTF_8);
            }
            for (Pattern pattern : VIDEO_IN_PAGE) {
                Matcher matcher = pattern.matcher(page);
                if (matcher.find()) {
                    String src = matcher.group(1).replace("&amp;", "&");
                    return new URL(connection.getURL(), src).toString();
                }
            }
            return null;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Stores the posted "file" under uploads/<dir>/ and answers its URL.
     */
    private JsonObject uploadFile(Request request) throws IOException {
        Part file = request.files.get("file");
        if (file == null) {
            return fail(1, "没有收到文件");
        }
        String dir = request.params.containsKey("dir") ? request.params.get("dir").replaceAll("[^A-Za-z0-9_-]", "") : "";
        if (dir.isEmpty()) {
            dir = "common";
        }
        String name = file.filename == null ? "" : file.filename;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : "";
        String stored = UUID.randomUUID().toString().replace("-", "") + ext;
        File target = new File(new File(new File(stateDir, "uploads"), dir), stored);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), file.data);
        JsonObject data = new JsonObject();
        data.addProperty("url", request.absolute("/uploads/" + dir + "/" + stored));
        JsonObject answer = ok("上传成功");
        answer.add("data", data);
        return answer;
    }

    /**
     * A share page for files/<name>.mp4, as a video site would show it; 404 when there is no such
     * video.
     */
    private void serveSharePage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/share/".length());
        File video = new File(filesDir, name + ".mp4");
        if (name.isEmpty() || name.contains("/") || !video.isFile()) {
            send(exchange, 404, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>视频不存在</title></head><body><p>视频不存在或已删除</p></body></html>"
                            .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String src = "/files/" + video.getName();
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title>"
                + "<meta property=\"og:video\" content=\"" + src + "\"></head>"
                + "<body><video src=\"" + src + "\" controls playsinline></video></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange, File root, String prefix) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(prefix.length()), "UTF-8");
        File file = new File(root, path);
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", "" + file.length());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JsonObject ok(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", message);
        return answer;
    }

    static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static byte[] readAll(InputStream in, int max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            if (out.size() + n > max) {
                throw new IOException("too large");
            }
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The rule of EasyHttp.postParamsExchange: "sign" is the lowercase hex MD5 of every other
     * param as sent, "key=value" pairs sorted by key and joined with "&". A missing sign is a bad
     * one.
     */
    static boolean verifySign(Map<String, String> params) {
        String sign = params.get("sign");
        if (sign == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey().equals("sign")) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(sign);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One API endpoint: the answer to a request. */
    interface Endpoint {
        JsonObject answer(Request request) throws IOException;
    }

    /** A file part of a multipart form. */
    static class Part {
        String filename;
        byte[] data;
    }

    /** An API request's fields: query, url-encoded or multipart form. */
    static class Request {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        private final String host;

        Request(HttpExchange exchange) throws IOException {
            host = exchange.getRequestHeaders().getFirst("Host");
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                parseUrlEncoded(query);
            }
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = readAll(in, Integer.MAX_VALUE);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                if (!boundary.find()) {
                    throw new IOException("multipart without boundary");
                }
                parseMultipart(body, boundary.group(1));
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
        }

        /**
         * With "encrypt"="1" the caller's values came as Base64 (EasyHttp.postParamsExchange):
         * back to plain text; timestamp, nonce and sign were added after and stay.
         */
        void decrypt() {
            if (!"1".equals(params.get("encrypt"))) {
                return;
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                if (!key.equals("encrypt") && !key.equals("timestamp") && !key.equals("nonce") && !key.equals("sign")) {
                    entry.setValue(new String(Base64.getDecoder().decode(entry.getValue()), StandardCharsets.UTF_8));
                }
            }
        }

        /** A path on this server as the URL the caller reached it by; other values stay. */
        String absolute(String pathOrUrl) {
            return pathOrUrl.startsWith("/") ? "http://" + host + pathOrUrl : pathOrUrl;
        }

        private void parseUrlEncoded(String form) throws IOException {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            }
        }

        private void parseMultipart(byte[] body, String boundary) throws IOException {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                // "--" after the delimiter closes the form
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, start);
                if (headersEnd < 0 || next < 0) {
                    throw new IOException("broken multipart form");
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                int dataStart = headersEnd + 4;
                int dataEnd = next - 2; // CRLF before the delimiter
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
                Matcher filename = Pattern.compile("\\bfilename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    if (filename.find()) {
                        Part part = new Part();
                        part.filename = filename.group(1);
                        part.data = data;
                        files.put(name.group(1), part);
                    } else {
                        params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
