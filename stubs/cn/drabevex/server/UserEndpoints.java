/*
 * Part of the app's server stand-in: its users. They start from users.json in the data folder,
 * and the server keeps them, changed, as users.json in its state folder. A token proves a login.
 * Logins by account, by a platform's identity (one user per platform and unique_id), sign-up and
 * password reset by phone, and the WeChat mini-program login: a code handed out, confirmed from
 * the mini-program, then checked by the app once (codes are kept in memory).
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class UserEndpoints {
    private final AppServer server;
    /** Mini-program login codes: "" until confirmed, then the userId. */
    private final Map<String, String> wxCodes = new HashMap<>();

    private UserEndpoints(AppServer server) {
        this.server = server;
    }

    static UserEndpoints register(AppServer server) {
        final UserEndpoints users = new UserEndpoints(server);
        server.endpoints.put("/api/user/tokenLogin", new AppServer.Endpoint() {
            @Override
            public JsonObject answer(AppServer.Request request) throws IOException {
                return users.tokenLogin(request);
            }
        });
        String[] paths = {"userLogin", "socialLogin", "phoneSignUp", "loginPwdReset", "wxAppLoginQrcodeGet", "wxAppLoginConfirm", "wxAppLoginCheck"};
        for (final String path : paths) {
            server.endpoints.put("/api/user/" + path, new AppServer.Endpoint() {
                @Override
                public JsonObject answer(AppServer.Request request) throws IOException {
                    return users.answer(path, request.params);
                }
            });
        }
        return users;
    }

    private synchronized JsonObject answer(String path, Map<String, String> params) throws IOException {
        JsonArray all = load();
        String phone = value(params, "phone");
        String password = value(params, "password");
        JsonObject user;
        switch (path) {
            case "userLogin":
                user = find(all, "account", value(params, "account"));
                if (user == null || !user.get("password").getAsString().equals(password)) {
                    return AppServer.fail(1, "账号或密码错误");
                }
                break;
            case "socialLogin":
                if (value(params, "flag").isEmpty() || value(params, "unique_id").isEmpty()) {
                    return AppServer.fail(1, "授权信息不完整");
                }
                user = social(all, params);
                break;
            case "phoneSignUp":
            case "loginPwdReset":
                if (!phone.matches("1\\d{10}")) {
                    return AppServer.fail(1, "请输入正确的手机号");
                }
                if (password.length() < 8) {
                    return AppServer.fail(1, "密码至少8位");
                }
                user = find(all, "account", phone);
                if (path.equals("phoneSignUp")) {
                    if (user != null) {
                        return AppServer.fail(2, "该手机号已注册");
                    }
                    user = add(all);
                    user.addProperty("account", phone);
                    user.addProperty("nickname", "用户" + phone.substring(7));
                } else if (user == null) {
                    return AppServer.fail(2, "该手机号未注册");
                }
                user.addProperty("password", password);
                // a new password ends the logins made with the old one
                user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                break;
            case "wxAppLoginQrcodeGet":
                String code = UUID.randomUUID().toString().replace("-", "");
                wxCodes.put(code, "");
                JsonObject data = new JsonObject();
                data.addProperty("code", code);
                JsonObject answer = AppServer.ok("获取成功");
                answer.add("data", data);
                return answer;
            case "wxAppLoginConfirm":
                if (!wxCodes.containsKey(value(params, "code")) || value(params, "unique_id").isEmpty()) {
                    return AppServer.fail(1, "登录码无效");
                }
                params.put("flag", "WEIXIN");
                wxCodes.put(params.get("code"), social(all, params).get("userId").getAsString());
                save(all);
                return AppServer.ok("已确认登录");
            default: // wxAppLoginCheck
                String userId = wxCodes.get(value(params, "code"));
                if (userId == null) {
                    return AppServer.fail(1, "登录码无效");
                }
                if (userId.isEmpty()) {
                    return AppServer.fail(2, "请在小程序中确认登录");
                }
                wxCodes.remove(params.get("code"));
                user = find(all, "userId", userId);
        }
        if (!user.has("token")) {
            user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        }
        save(all);
        return loggedIn(user);
    }

    /** The user of the platform identity (flag, unique_id), made on its first login. */
    private static JsonObject social(JsonArray all, Map<String, String> params) {
        String social = params.get("flag") + ":" + params.get("unique_id");
        JsonObject user = find(all, "social", social);
        if (user == null) {
            user = add(all);
            user.addProperty("social", social);
            for (String key : new String[]{"name", "headimgurl", "sex", "province", "city"}) {
                user.addProperty(key.equals("name") ? "nickname" : key, value(params, key));
            }
        }
        return user;
    }

    private static JsonObject add(JsonArray all) {
        int max = 10000;
        for (JsonElement element : all) {
            max = Math.max(max, element.getAsJsonObject().get("userId").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", "" + (max + 1));
        all.add(user);
        return user;
    }

    private static JsonObject find(JsonArray all, String key, String value) {
        for (JsonElement element : all) {
            JsonObject user = element.getAsJsonObject();
            if (user.has(key) && user.get(key).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    private static String value(Map<String, String> params, String key) {
        return params.containsKey(key) ? params.get(key) : "";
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
