/*
 * Part of the app's server stand-in: its users. They start from users.json in the data folder,
 * and the server keeps them, changed, as users.json in its state folder. A token proves a login.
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

class UserEndpoints {
    private final AppServer server;

    private UserEndpoints(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        final UserEndpoints users = new UserEndpoints(server);
        server.endpoints.put("/api/user/tokenLogin", new AppServer.Endpoint() {
            @Override
            public JsonObject answer(AppServer.Request request) throws IOException {
                return users.tokenLogin(request);
            }
        });
    }

    /** The user the request's userId and token name, or null. */
    synchronized JsonObject byToken(AppServer.Request request) throws IOException {
        String userId = request.params.get("userId");
        String token = request.params.get("token");
        for (JsonElement element : load()) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("userId").getAsString().equals(userId) && user.has("token")
                    && user.get("token").getAsString().equals(token)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject tokenLogin(AppServer.Request request) throws IOException {
        JsonObject user = byToken(request);
        if (user == null) {
            return AppServer.fail(401, "登录已失效，请重新登录");
        }
        return loggedIn(user);
    }

    /** The login answer: the user without its password. */
    static JsonObject loggedIn(JsonObject user) {
        JsonObject data = user.deepCopy();
        data.remove("password");
        JsonObject answer = AppServer.ok("登录成功");
        answer.add("data", data);
        return answer;
    }

    synchronized JsonArray load() throws IOException {
        File kept = new File(server.stateDir, "users.json");
        File file = kept.isFile() ? kept : new File(server.dataDir, "users.json");
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    synchronized void save(JsonArray users) throws IOException {
        server.stateDir.mkdirs();
        Files.write(new File(server.stateDir, "users.json").toPath(), server.gson.toJson(users).getBytes(StandardCharsets.UTF_8));
    }
}
