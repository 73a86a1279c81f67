/*
 * Part of the app's server stand-in: the push topics each device subscribed, kept as topics.json
 * in its state folder.
 */
package cn.drabevex.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class PushEndpoints {

    static void register(final AppServer server) {
        server.endpoints.put("/api/push/subscribeTopicTags", new AppServer.Endpoint() {
            @Override
            public JsonObject answer(AppServer.Request request) throws IOException {
                return subscribe(server, request);
            }
        });
    }

    private static synchronized JsonObject subscribe(AppServer server, AppServer.Request request) throws IOException {
        String deviceToken = request.params.get("deviceToken");
        String tags = request.params.get("tags");
        if (deviceToken == null || deviceToken.isEmpty() || tags == null || tags.isEmpty()) {
            return AppServer.fail(1, "缺少设备或标签");
        }
        File file = new File(server.stateDir, "topics.json");
        JsonObject topics = file.isFile()
                ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        topics.addProperty(deviceToken, tags);
        server.stateDir.mkdirs();
        Files.write(file.toPath(), server.gson.toJson(topics).getBytes(StandardCharsets.UTF_8));
        return AppServer.ok("订阅成功");
    }
}
