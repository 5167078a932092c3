package com.safedk.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.safedk.android.analytics.brandsafety.BrandSafetyReporter;
import com.safedk.android.analytics.brandsafety.ImageUploadManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/** A SafeDK server on this machine for the tests: records each request and answers as it is told. */
public class LocalSafeDKServer implements AutoCloseable {
    /**
     * This is a copy-on-write list because the server thread adds to it while the test thread
     * iterates it in await.
     */
    public final List<String[]> requests = new CopyOnWriteArrayList<>();   // {method, path, body}
    /**
     * When several prefixes match a path, the last one iterated wins. ConcurrentHashMap gives no
     * iteration order, so the keys must not overlap.
     */
    public final Map<String, String> answers = new ConcurrentHashMap<>();  // path prefix -> body; others get 200 "{}"
    /**
     * volatile makes a status set by the test visible to the server's handler thread.
     */
    public volatile int status = 200;
    private final HttpServer server;

    public LocalSafeDKServer() throws IOException {
        // Port 0 lets the system pick a free port. url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is read fully before the answer is sent, so the record holds everything
            // posted.
            requests.add(new String[] {exchange.getRequestMethod(), path,
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            String body = "{}";
            for (Map.Entry<String, String> answer : answers.entrySet()) {
                if (path.startsWith(answer.getKey())) {
                    body = answer.getValue();
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Every path gets the same status. The length is the UTF-8 byte count, not the
            // character count.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Points SafeDK's API URL and image store settings at this server (the store at /store) and starts SafeDK as
     * the app starts it, with the brand-safety singletons of a new process.
     */
    public SafeDK startSafeDK() throws Exception {
        // The URLs are written into the app's meta-data before SafeDK.start reads them.
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("com.safedk.APIURL", url());
        metaData.putString("com.safedk.ImageStoreURL", url() + "/store");
        // Clearing these static singletons makes each start behave as in a new process. Otherwise
        // a previous test's manager and reporters would carry over.
        Field manager = ImageUploadManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        Field uploaders = BrandSafetyReporter.class.getDeclaredField("brandSafetyReporters");
        uploaders.setAccessible(true);
        ((Set<?>) uploaders.get(null)).clear();
        return SafeDK.start(app);
    }

    /**
     * Polls about every 10 ms for up to about 5 s (500 rounds). It returns null on timeout, so a
     * caller indexing the result then fails with a NullPointerException.
     */
    public String[] await(String method, String pathPrefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (String[] request : requests) {
                if (request[0].equals(method) && request[1].startsWith(pathPrefix)) {
                    return request;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges still open.
        server.stop(0);
    }
}
