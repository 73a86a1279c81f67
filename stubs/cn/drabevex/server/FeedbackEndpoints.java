/*
 * Part of the app's server stand-in: feedback. Each one is kept in feedback.json of its state
 * folder, its images under uploads/feedback/; the page /feedback/userList?deviceToken=… lists a
 * device's feedback as plain HTML.
 */
package cn.drabevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

class FeedbackEndpoints {
    static final int MAX_CONTENT = 500;

    static void register(final AppServer server) {
        server.endpoints.put("/api/feedback/add", new AppServer.Endpoint() {
            @Override
            public JsonObject answer(AppServer.Request request) throws IOException {
                return add(server, request);
            }
        });
    }

    /** The handler of /feedback/: userList, the device's feedback, newest first. */
    static HttpHandler pages(final AppServer server) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!exchange.getRequestURI().getPath().equals("/feedback/userList")) {
                    AppServer.send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String deviceToken = new AppServer.Request(exchange).params.get("deviceToken");
                StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的反馈</title></head><body><h1>我的反馈</h1>");
                int count = 0;
                JsonArray all = load(server);
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject item = all.get(i).getAsJsonObject();
                    if (deviceToken == null || !deviceToken.equals(item.get("deviceToken").getAsString())) {
                        continue;
                    }
                    count++;
                    page.append("<div class=\"feedback\"><p>").append(html(item, "time")).append(" [").append(html(item, "tag"))
                            .append("]</p><p>").append(html(item, "content")).append("</p><p>联系方式：").append(html(item, "contact")).append("</p><p>");
                    for (JsonElement image : item.getAsJsonArray("images")) {
                        page.append("<img src=\"").append(escape(image.getAsString())).append("\" width=\"80\"> ");
                    }
                    page.append("</p></div>");
                }
                if (count == 0) {
                    page.append("<p>还没有反馈</p>");
                }
                page.append("</body></html>");
                AppServer.send(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private static synchronized JsonObject add(AppServer server, AppServer.Request request) throws IOException {
        String deviceToken = request.params.get("deviceToken");
        String content = request.params.get("content");
        if (deviceToken == null || deviceToken.isEmpty() || content == null || content.trim().isEmpty()) {
            return AppServer.fail(1, "反馈内容不能为空");
        }
        if (content.length() > MAX_CONTENT) {
            return AppServer.fail(2, "反馈内容不能超过" + MAX_CONTENT + "字");
        }
        JsonObject item = new JsonObject();
        item.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (String key : new String[]{"deviceToken", "title", "tag", "content", "contact", "custom"}) {
            item.addProperty(key, request.params.containsKey(key) ? request.params.get(key) : "");
        }
        JsonArray images = new JsonArray();
        File dir = new File(new File(server.stateDir, "uploads"), "feedback");
        for (Map.Entry<String, AppServer.Part> file : request.files.entrySet()) {
            String name = file.getValue().filename == null ? "" : file.getValue().filename;
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : "";
            String stored = UUID.randomUUID().toString().replace("-", "") + ext;
            dir.mkdirs();
            Files.write(new File(dir, stored).toPath(), file.getValue().data);
            images.add("/uploads/feedback/" + stored);
        }
        item.add("images", images);
        JsonArray all = load(server);
        all.add(item);
        Files.write(new File(server.stateDir, "feedback.json").toPath(), server.gson.toJson(all).getBytes(StandardCharsets.UTF_8));
        return AppServer.ok("感谢您的反馈，我们会尽快处理");
    }

    private static synchronized JsonArray load(AppServer server) throws IOException {
        File file = new File(server.stateDir, "feedback.json");
        server.stateDir.mkdirs();
        return file.isFile()
                ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()
                : new JsonArray();
    }

    private static String html(JsonObject item, String key) {
        return escape(item.get(key).getAsString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
