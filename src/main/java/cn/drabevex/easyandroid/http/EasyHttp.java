package cn.drabevex.easyandroid.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.EasyPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Entry to the app's HTTP client: requests, URLs under the server URL, and the POST params
 * exchange (timestamp, nonce, encryption, sign).
 */
public class EasyHttp {

    public static EasyHttpPost post(Context context) {
        return new EasyHttpPost(context);
    }

    /**
     * A URL: an absolute one ("http://…", "https://…") as given, anything else taken as a path
     * under EasyPreferences.getServerUrl (null or "" is the server URL itself).
     */
    public static EasyUrl url(Context context, String pathOrUrl) {
        return new EasyUrl(context, pathOrUrl);
    }

    /**
     * The params a POST sends, all as text:
     * <ol>
     * <li>the given params (a null value becomes "");</li>
     * <li>encrypt: each of those values is replaced by its Base64 (UTF-8 bytes, standard
     * alphabet with padding, no line breaks) and "encrypt"="1" is added. This only keeps the
     * values from plain sight; the server decodes them;</li>
     * <li>timestamp: "timestamp" = Unix time in seconds;</li>
     * <li>nonce: "nonce" = 32 random lowercase hex characters;</li>
     * <li>sign: "sign" = lowercase hex MD5 of the UTF-8 bytes of every other param as sent
     * (values after encryption, timestamp and nonce included), as "key=value" pairs sorted by
     * key (String.compareTo) and joined with "&amp;", values not URL-encoded; e.g. {b=2, a=1}
     * signs "a=1&amp;b=2".</li>
     * </ol>
     */
    public static ArrayMap<String, String> postParamsExchange(Context context, boolean sign, boolean timestamp, boolean nonce, boolean encrypt, Map<String, ?> params) {
        ArrayMap<String, String> result = new ArrayMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
                if (encrypt) {
                    value = Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                }
                result.put(entry.getKey(), value);
            }
        }
        if (encrypt) {
            result.put("encrypt", "1");
        }
        if (timestamp) {
            result.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        }
        if (nonce) {
            result.put("nonce", UUID.randomUUID().toString().replace("-", ""));
        }
        if (sign) {
            result.remove("sign");
            result.put("sign", sign(result));
        }
        return result;
    }

    /**
     * MD5 over the sorted "key=value" pairs, as postParamsExchange describes.
     */
    static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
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
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A URL with query params; toString() gives the whole URL.
     */
    public static class EasyUrl {
        private final String url;
        private Map<String, ?> params;

        EasyUrl(Context context, String pathOrUrl) {
            String path = pathOrUrl == null ? "" : pathOrUrl;
            if (path.startsWith("http://") || path.startsWith("https://")) {
                url = path;
            } else if (TextUtils.isEmpty(path) || path.startsWith("/")) {
                url = EasyPreferences.getServerUrl(context) + path;
            } else {
                url = EasyPreferences.getServerUrl(context) + "/" + path;
            }
        }

        public EasyUrl params(Map<String, ?> params) {
            this.params = params;
            return this;
        }

        /**
         * The URL, with the params added to its query (URL-encoded; a null value as "").
         */
        @Override
        public String toString() {
            if (params == null || params.isEmpty()) {
                return url;
            }
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
            return builder.build().toString();
        }
    }
}
