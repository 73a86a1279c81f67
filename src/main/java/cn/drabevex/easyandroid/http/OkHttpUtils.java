/*
 * Builds OkHttp requests with one of three fluent builders and wraps each in a RequestCall that
 * runs it on a single static client whose cookie jar is EasyHttpCookie.JAR. A builder collects url
 * and headers, and its build() turns them into an okhttp3.Request with its method and body.
 * RequestCall then makes a Call from that request and either blocks on it or enqueues it. A
 * per-call connect timeout derives a client from the shared one, which keeps the same cookie jar.
 */
package cn.drabevex.easyandroid.http;

import cn.drabevex.easyandroid.http.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds and sends requests over one shared OkHttpClient:
 * get()/post()/put() … build() gives a RequestCall, sent with execute() or execute(Callback).
 */
public class OkHttpUtils {
    /**
     * Every RequestCall goes through this client, so every request carries the cookies the app
     * stored through EasyHttpCookie for that host.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().cookieJar(EasyHttpCookie.JAR).build();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /**
     * A form POST; with a file added it becomes multipart (the params as form fields).
     */
    public static PostBuilder post() {
        return new PostBuilder();
    }

    public static PutBuilder put() {
        return new PutBuilder();
    }

    /**
     * Each concrete builder names itself as B (for example GetBuilder extends
     * Builder<GetBuilder>), so url() and headers() return the subclass, and
     * post().url(u).params(p) still reaches PostBuilder's own methods.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        protected String url;
        /**
         * Replaced, not merged, by each headers() call; null leaves the request with no headers
         * added here.
         */
        protected Map<String, String> headers;

        public B url(String url) {
            this.url = url;
            return (B) this;
        }

        public B headers(Map<String, String> headers) {
            this.headers = headers;
            return (B) this;
        }

        protected Request.Builder request() {
            // The url must be a full http or https URL; OkHttp rejects anything it cannot parse
            // when build() runs.
            Request.Builder builder = new Request.Builder().url(url);
            if (headers != null) {
                builder.headers(Headers.of(headers));
            }
            return builder;
        }

        public abstract RequestCall build();
    }

    public static class GetBuilder extends Builder<GetBuilder> {
        @Override
        public RequestCall build() {
            // A GET carries no body, so only url and headers take part.
            return new RequestCall(request().get().build());
        }
    }

    public static class PostBuilder extends Builder<PostBuilder> {
        /**
         * Null and empty both give a form with no fields.
         */
        private Map<String, String> params;
        private final List<FilePart> files = new ArrayList<>();

        public PostBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * Adds a file under the form field name, sent with the given file name.
         */
        public PostBuilder addFile(String name, String filename, File file) {
            files.add(new FilePart(name, filename, file));
            return this;
        }

        @Override
        public RequestCall build() {
            RequestBody body;
            // With no files the params go out as a URL-encoded form; even with no params a POST
            // still sends an empty form body.
            if (files.isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
                body = form.build();
            } else {
                // MultipartBody.FORM makes the body multipart/form-data, with each param as a
                // plain text part ahead of the file parts.
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        multipart.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
                for (FilePart part : files) {
                    // The type comes from the given file name, not from the file on disk, e.g.
                    // "a.png" gives "image/png"; an unknown extension falls back to
                    // application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(part.filename);
                    multipart.addFormDataPart(part.name, part.filename,
                            RequestBody.create(part.file, MediaType.parse(type == null ? "application/octet-stream" : type)));
                }
                body = multipart.build();
            }
            return new RequestCall(request().post(body).build());
        }
    }

    private static class FilePart {
        final String name;
        final String filename;
        final File file;

        FilePart(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }

    public static class PutBuilder extends Builder<PutBuilder> {
        /**
         * Must be set before build(), since OkHttp does not accept a PUT without a body.
         */
        private RequestBody requestBody;

        public PutBuilder requestBody(RequestBody requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        @Override
        public RequestCall build() {
            return new RequestCall(request().put(requestBody).build());
        }
    }

    /**
     * A built request, sent once.
     */
    public static class RequestCall {
        private final Request request;
        /**
         * Defaults to 0, so the shared client's connect timeout applies unless connTimeOut() is
         * called.
         */
        private long connTimeOut;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * Connect timeout in milliseconds (0: the client's default).
         */
        public RequestCall connTimeOut(long connTimeOut) {
            this.connTimeOut = connTimeOut;
            return this;
        }

        private Call call() {
            // Example: connTimeOut 5000 builds a client with a 5 s connect timeout for this call
            // only; 0 or a negative value reuses CLIENT as it is.
            OkHttpClient client = connTimeOut > 0
                    ? CLIENT.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build()
                    : CLIENT;
            // A new Call is made on each execute, so calling execute again sends the same request
            // again.
            return client.newCall(request);
        }

        /**
         * Sends on OkHttp's thread; the callback hears there how it ended.
         */
        public void execute(Callback callback) {
            call().enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The response is closed once the callback returns, so the callback must read
                    // the body inside onResponse.
                    try (Response r = response) {
                        callback.onResponse(r);
                    }
                }
            });
        }

        /**
         * Sends on the calling thread; the caller closes the response.
         */
        public Response execute() throws IOException {
            // Blocks until the headers arrive, so on Android it must run off the main thread, as
            // requestJson and downloadFile do by subscribing on Schedulers.io().
            return call().execute();
        }
    }
}
