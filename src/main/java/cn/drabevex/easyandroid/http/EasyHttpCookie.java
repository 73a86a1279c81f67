package cn.drabevex.easyandroid.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies the app sets for a host; OkHttpUtils' client sends them with every later request to
 * that host.
 */
public class EasyHttpCookie implements CookieJar {
    static final EasyHttpCookie JAR = new EasyHttpCookie();

    private final Map<String, Map<String, Cookie>> cookies = new ConcurrentHashMap<>();

    public static void setCookie(Context context, String url, String name, String value) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        Cookie cookie = new Cookie.Builder().hostOnlyDomain(httpUrl.host()).path("/").name(name).value(value).build();
        JAR.cookies.computeIfAbsent(httpUrl.host(), host -> new ConcurrentHashMap<>()).put(name, cookie);
    }

    /**
     * Only the cookies the app sets are kept.
     */
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        Map<String, Cookie> host = cookies.get(url.host());
        return host == null ? new ArrayList<>() : new ArrayList<>(host.values());
    }
}
