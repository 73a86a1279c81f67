/*
 * Sends requests through the EasyHttp builders to LoopbackServer, a local server whose answer and
 * status tests can set and whose last() returns the most recent request it recorded. setUp points
 * the server_url preference at it, so relative URLs such as "/api/p" go there. await subscribes,
 * waits for a value or an error, and checks it arrived on the main thread. fields decodes a
 * recorded query, form body or multipart body into a map, and sign recomputes the expected
 * signature from that map.
 */
package cn.drabevex.easyandroid.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.PreferencesUtils;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class EasyHttpTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private LoopbackServer server;

    @Before
    public void setUp() throws IOException {
        server = new LoopbackServer();
        // Relative request URLs are resolved against this preference.
        PreferencesUtils.set(ctx, "server_url", server.url());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void postSendsCallerAndCommonFieldsSignedAndHandsBackJson() throws Exception {
        server.answer = "{\"code\":0,\"data\":{\"videoUrl\":\"v\"}}".getBytes();
        // With a stored user, its userId and token are added to the request fields.
        PreferencesUtils.set(ctx, "cur_user", "{\"userId\":\"7\",\"token\":\"tk\"}");
        // A space, an ampersand and a non-ASCII character test that encoding survives the round
        // trip.
        Map<String, String> params = Collections.singletonMap("text", "a b&中");

        JsonObject json = (JsonObject) await(EasyHttp.post(ctx).url("/api/p").params(params).observeToJson());
        assertEquals("v", json.getAsJsonObject("data").get("videoUrl").getAsString());
        assertEquals("POST /api/p", server.last().method + " " + server.last().path);
        Map<String, String> f = fields(server.last());
        assertEquals("a b&中", f.get("text"));
        assertEquals("7", f.get("userId"));
        assertEquals("tk", f.get("token"));
        assertEquals(ctx.getPackageName(), f.get("appPackage"));
        assertEquals("1", f.get("verCode"));
        assertTrue(f.containsKey("lang") && f.containsKey("easyweb") && f.containsKey("userPackage"));
        // timestamp is in seconds and must be within a minute of now.
        assertTrue(Math.abs(Long.parseLong(f.get("timestamp")) - System.currentTimeMillis() / 1000) < 60);
        assertEquals(32, f.get("nonce").length());
        assertEquals(sign(f), f.get("sign"));

        // logged out, encrypted, with a file: multipart, Base64 values, no user fields
        PreferencesUtils.set(ctx, "cur_user", "");
        File file = new File(ctx.getCacheDir(), "a.txt");
        Files.write(file.toPath(), "hello".getBytes());
        // encrypt(true) sends values as Base64 and adds encrypt=1, and adding a file switches the
        // body to multipart.
        await(EasyHttp.post(ctx).url("/api/up").params(params).encrypt(true).file(file).observeToJson());
        f = fields(server.last());
        assertTrue(server.last().contentType.startsWith("multipart/form-data"));
        // The file part is removed before the check, so the signature below covers only the text
        // fields.
        assertEquals("a.txt:hello", f.remove("file"));
        assertEquals("a b&中", new String(Base64.decode(f.get("text"), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("1", f.get("encrypt"));
        assertFalse(f.containsKey("userId"));
        assertEquals(sign(f), f.get("sign"));
    }

    @Test
    public void getPutsFieldsInQueryOnlyForOwnServerAndPutSendsJustItsBody() throws Exception {
        Map<String, String> q = Collections.singletonMap("q", "1");
        // The cookie is stored for the server's URL, so only requests to that host carry it.
        EasyHttpCookie.setCookie(ctx, server.url(), "toolKey", "k1");
        new EasyHttpGet(ctx).url("/g").params(q).execute().close();
        assertEquals("toolKey=k1", server.last().cookie);
        Map<String, String> f = fields(server.last());
        assertEquals("GET /g", server.last().method + " " + server.last().path);
        assertEquals("1", f.get("q"));
        assertEquals(ctx.getPackageName(), f.get("appPackage"));

        // another host (same server, other name) gets only the caller's params
        new EasyHttpGet(ctx).url(server.url().replace("127.0.0.1", "localhost") + "/o").params(q).execute().close();
        assertEquals(q, fields(server.last()));
        assertNull(server.last().cookie);

        // PUT sends just the given body, with no query and no common fields.
        new EasyHttpPut(ctx).url("/p").requestBody(RequestBody.create("raw", MediaType.get("text/plain"))).execute().close();
        assertEquals("PUT /p raw", server.last().method + " " + server.last().path + " " + new String(server.last().body));
        assertNull(server.last().query);
    }

    /**
     * Element type for the list parse; its one field matches the "name" key in the answer's list.
     */
    static class Item {
        String name;
    }

    @Test
    public void listAnswersAndFailuresReachTheRightCallback() throws Exception {
        server.answer = "{\"code\":0,\"message\":\"\",\"list\":[{\"name\":\"x\"}]}".getBytes();
        EasyListEvent<?> event = (EasyListEvent<?>) await(EasyHttp.post(ctx).url("/l").observeToEasyList(Item.class));
        assertEquals("x", ((Item) event.list.get(0)).name);

        // A 500 status arrives as an error whose message contains "500".
        server.status = 500;
        assertTrue(((Throwable) await(EasyHttp.post(ctx).url("/l").observeToJson())).getMessage().contains("500"));

        // A URL with nothing listening fails with an IOException.
        PreferencesUtils.set(ctx, "server_url", LoopbackServer.closedUrl());
        assertTrue(await(EasyHttp.post(ctx).url("/l").observeToJson()) instanceof IOException);
    }

    /** The value or the error, which must arrive on the main thread. */
    private static Object await(Observable<?> observable) throws InterruptedException {
        // One-element arrays give the lambdas a place they can write to.
        Object[] result = new Object[1];
        boolean[] onMain = new boolean[1];
        observable.subscribe(v -> {
            result[0] = v;
            onMain[0] = Looper.myLooper() == Looper.getMainLooper();
        }, e -> {
            result[0] = e;
            onMain[0] = Looper.myLooper() == Looper.getMainLooper();
        });
        // Waits until either lambda has stored something.
        LoopbackServer.idleUntil(() -> result[0] != null);
        assertTrue("delivered on the main thread", onMain[0]);
        return result[0];
    }

    /** Query or form fields of a request; a multipart file part as "filename:content". */
    private static Map<String, String> fields(LoopbackServer.Request r) {
        Map<String, String> fields = new HashMap<>();
        String body = new String(r.body, StandardCharsets.UTF_8);
        if (r.contentType != null && r.contentType.startsWith("multipart")) {
            // Takes the text after "boundary=" (9 characters). For example, "multipart/form-data;
            // boundary=abc" gives "abc".
            String boundary = r.contentType.substring(r.contentType.indexOf("boundary=") + 9);
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                // Captures the part's name and optional filename, then skips the rest of the
                // headers up to the blank CRLF line. Pieces with no name header, such as the
                // preamble and the closing "--", do not match and are skipped.
                Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?[^\\n]*\\n(?s:.*?)\r\n\r\n").matcher(part);
                if (m.find()) {
                    // Drops the 2-character CRLF that comes before the next boundary.
                    String value = part.substring(m.end(), part.length() - 2);
                    fields.put(m.group(1), m.group(3) == null ? value : m.group(3) + ":" + value);
                }
            }
            return fields;
        }
        // A GET carries its fields in the query; other requests carry them in a URL-encoded body.
        String text = r.query != null ? r.query : body;
        for (String pair : text.split("&")) {
            // The limit of 2 keeps any "=" inside a value.
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The documented sign rule: MD5 of the sorted key=value pairs (sign left out) joined by &. */
    private static String sign(Map<String, String> fields) throws Exception {
        StringBuilder text = new StringBuilder();
        // A TreeMap orders the keys. For example, {b=2, a=1, sign=x} becomes "a=1&b=2".
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        // %032x pads with leading zeros, which BigInteger drops, so the result is always 32 hex
        // digits.
        return String.format("%032x", new BigInteger(1, md5));
    }
}
