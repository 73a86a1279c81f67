/*
 * Part of the app's server stand-in: the key/value items the app stores at start-up, from
 * preload.json in the data folder.
 */
package cn.drabevex.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class PreloadEndpoints {

    static void register(final AppServer server) {
        server.endpoints.put("/api/preload/list", new AppServer.Endpoint() {
            @Override
            public JsonObject answer(AppServer.Request request) throws IOException {
                JsonObject answer = AppServer.ok("获取成功");
                try (Reader reader = Files.newBufferedReader(new File(server.dataDir, "preload.json").toPath(), StandardCharsets.UTF_8)) {
                    answer.add("list", JsonParser.parseReader(reader).getAsJsonArray());
                }
                return answer;
            }
        });
    }
}
