/*
 * Stands in for the app's server's circle API (part of AppServer): the posts and comments of the
 * user that the request's userId and token name, checked against the server's users as tokenLogin
 * checks them. The lists are that user's in circle.json ({"<userId>":{"posts":[…],"comments":[…]}},
 * each item {"content","time"}), empty when it holds none. A token the server does not know
 * answers code 401 and a message.
 */
package cn.drabevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class CircleEndpoints {
    static void register(AppServer server, UserEndpoints users) {
        server.endpoints.put("/api/circle/userPostList", list(server.dataDir, users, "posts"));
        server.endpoints.put("/api/circle/userPostCommentList", list(server.dataDir, users, "comments"));
    }

    private static AppServer.Endpoint list(final File dataDir, final UserEndpoints users, final String key) {
        return new AppServer.Endpoint() {
            @Override
            public JsonObject answer(AppServer.Request request) throws IOException {
                if (users.byToken(request) == null) {
                    return AppServer.fail(401, "请先登录");
                }
                JsonObject lists;
                try (Reader reader = Files.newBufferedReader(new File(dataDir, "circle.json").toPath(), StandardCharsets.UTF_8)) {
                    lists = JsonParser.parseReader(reader).getAsJsonObject();
                }
                JsonElement user = lists.get(request.params.get("userId"));
                JsonObject answer = AppServer.ok("获取成功");
                answer.add("list", user == null ? new JsonArray() : user.getAsJsonObject().get(key));
                return answer;
            }
        };
    }
}
