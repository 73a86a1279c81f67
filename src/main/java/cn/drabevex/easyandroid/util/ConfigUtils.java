package cn.drabevex.easyandroid.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The app's settings file shipped in assets (config.properties, UTF-8), read once.
 */
public class ConfigUtils {
    private static final String CONFIG_FILE = "config.properties";
    private static Properties config;

    /**
     * The setting's value, or null when the file does not hold the key.
     */
    public static String getConfig(Context context, String key) {
        return load(context).getProperty(key);
    }

    private static synchronized Properties load(Context context) {
        if (config == null) {
            Properties properties = new Properties();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                LogUtils.e(e, "no " + CONFIG_FILE + " in assets");
            }
            config = properties;
        }
        return config;
    }
}
