package cn.drabevex.easyandroid.http;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A loopback HTTP server for tests: records each request and answers with status/answer.
 */
public class LoopbackServer implements AutoCloseable {
    public static class Request {
        public String method, path, query, contentType, cookie;
        public byte[] body;
    }

    /**
     * Filled on the server's handler thread and read on the test thread, so both sides lock on the
     * list itself.
     */
    public final List<Request> requests = new ArrayList<>();
    /**
     * Volatile so a value set on the test thread is seen by the handler thread.
     */
    public volatile int status = 200;
    public volatile byte[] answer = "{\"code\":0,\"message\":\"\"}".getBytes();
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.query = exchange.getRequestURI().getRawQuery();
            request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            request.cookie = exchange.getRequestHeaders().getFirst("Cookie");
            request.body = exchange.getRequestBody().readAllBytes();
            synchronized (requests) {
                requests.add(request);
            }
            // Read once so the length sent and the bytes written come from the same array, even if
            // a test swaps answer meanwhile.
            byte[] out = answer;
            // HttpServer takes a length of 0 as chunked output, so an empty answer goes out
            // chunked rather than as no body.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Request last() {
        synchronized (requests) {
            // Throws IndexOutOfBoundsException if no request has arrived yet.
            return requests.get(requests.size() - 1);
        }
    }

    /** A loopback URL where nothing listens. */
    public static String closedUrl() throws IOException {
        // The socket is closed before the URL is returned, so the port is free and normally
        // nothing listens on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Idles the main looper in small steps until done (at most ~10 s). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds of 10 ms looper time plus 10 ms real sleep, so background threads
        // get wall time too. On timeout it just returns and the caller's assertions fail.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
