/*
 * Stands in for the app's server's circle API (part of AppServer): the posts and comments of the
 * user that the request's userId and token name, from circle.json ({"<userId>":{"token":…,
 * "posts":[…],"comments":[…]}}, each item {"content","time"}). No user, or a token that does not
 * match, answers code 401 and a message.
 */
package cn.drabevex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

class CircleEndpoints {
    static void register(Map<String, AppServer.Endpoint> endpoints, File dataDir) {
        endpoints.put("/api/circle/userPostList", list(dataDir, "posts"));
        endpoints.put("/api/circle/userPostCommentList", list(dataDir, "comments"));
    }

    private static AppServer.Endpoint list(final File dataDir, final String key) {
        return new AppServer.Endpoint() {
            @Override
            public JsonObject answer(AppServer.Request request) throws IOException {
                JsonObject users;
                try (Reader reader = Files.newBufferedReader(new File(dataDir, "circle.json").toPath(), StandardCharsets.UTF_8)) {
                    users = JsonParser.parseReader(reader).getAsJsonObject();
                }
                String userId = request.params.get("userId");
                JsonElement user = userId == null ? null : users.get(userId);
                JsonObject answer = new JsonObject();
                if (user == null || !user.getAsJsonObject().get("token").getAsString().equals(request.params.get("token"))) {
                    answer.addProperty("code", 401);
                    answer.addProperty("message", "请先登录");
                    return answer;
                }
                answer.addProperty("code", 0);
                answer.addProperty("message", "获取成功");
                answer.add("list", user.getAsJsonObject().get(key));
                return answer;
            }
        };
    }
}
