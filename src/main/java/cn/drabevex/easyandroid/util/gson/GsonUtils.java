package cn.drabevex.easyandroid.util.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads fields from JSON answers, with a default for a missing object, key or null value.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static int get(JsonObject json, String key, int def) {
        JsonElement element = element(json, key);
        try {
            return element == null ? def : element.getAsInt();
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static String get(JsonObject json, String key, String def) {
        JsonElement element = element(json, key);
        try {
            return element == null ? def : element.getAsString();
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * The field as an object, or null when it is absent or not an object.
     */
    public static JsonObject getJsonObject(JsonObject json, String key) {
        JsonElement element = element(json, key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    private static JsonElement element(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) {
            return null;
        }
        return json.get(key);
    }
}
