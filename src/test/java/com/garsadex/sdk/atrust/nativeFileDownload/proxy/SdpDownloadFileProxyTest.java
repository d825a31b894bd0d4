package com.garsadex.sdk.atrust.nativeFileDownload.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.atrust.nativeFileDownload.DownloadRequest;
import com.garsadex.sdk.base.SFCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SdpDownloadFileProxyTest {

    @Test
    public void fileLandsAtThePathWithProgressAndAMissingFileReportsItsCode() throws Exception {
        SFSecuritySDK.loadSDK(RuntimeEnvironment.getApplication(), null, 0, null);
        // Byte i holds i mod 256, so a truncated or reordered file fails the byte comparison.
        byte[] body = new byte[50000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port. The real one is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /app.apk with X-Token set to t1 is served. Anything else gets 404 with no body
            // (length -1).
            boolean found = exchange.getRequestURI().getPath().equals("/app.apk")
                    && "t1".equals(exchange.getRequestHeaders().getFirst("X-Token"));
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/app.apk");
        try {
            CompletableFuture<Object[]> done = new CompletableFuture<>();
            // Keeps the last progress pair seen. After a full download both entries equal the body
            // length, 50000.
            long[] progress = new long[2];
            SdpDownloadFileProxy proxy = new SdpDownloadFileProxy(base + "/app.apk", file.getPath(), done::complete,
                    args -> { progress[0] = (long) args[0]; progress[1] = (long) args[1]; });
            proxy.setHeaders(new java.util.HashMap<>(Map.of("X-Token", "t1")));
            proxy.setTimeout(5);
            proxy.startDownload();
            // The result holds, in order, the status, the error text, the saved path and the
            // response headers.
            Object[] result = done.get(10, TimeUnit.SECONDS);
            assertEquals(200, result[0]);
            assertNull(result[1]);
            assertEquals(file.getPath(), result[2]);
            assertEquals("50000", ((Map<?, ?>) result[3]).get("Content-length"));
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            assertArrayEquals(new long[]{50000, 50000}, progress);

            CompletableFuture<Object[]> missing = new CompletableFuture<>();
            // A null progress callback is accepted. A 404 still completes the result callback,
            // with text starting "HTTP 404" and no path.
            new SdpDownloadFileProxy(base + "/none.apk", file.getPath() + "2", missing::complete, null).startDownload();
            result = missing.get(10, TimeUnit.SECONDS);
            assertEquals(404, result[0]);
            assertTrue(((String) result[1]).startsWith("HTTP 404"));
            assertNull(result[2]);
        } finally {
            // Stopping with no delay frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aNullResponseFromNativeStillReachesTheCallback() {
        Object[] got = {"none"};
        // A null response from native is passed on as a null first argument rather than dropped.
        DownloadRequest.SdpDownloadFileProxyCallback(null, (SFCallback) args -> got[0] = args[0]);
        assertNull(got[0]);
    }
}
