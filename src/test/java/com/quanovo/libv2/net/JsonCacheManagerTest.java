/*
 * Tests JsonCacheManager against a local HTTP server: cached GETs, the ways to clear them,
 * lifelimit expiry, and which failures reach onFailAccess. Each test gets a fresh server and
 * client. hits counts only /list requests, so it shows whether an answer came from the network or
 * from the cache.
 */
package com.quanovo.libv2.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quanovo.libv2.model.BaseCacheModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JsonCacheManagerTest {
    private HttpServer server;
    private String base;
    private final AtomicInteger hits = new AtomicInteger();
    private JsonCacheManager client;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // /list answers OK with lifelimit 2 and is counted, /broken answers 200 with a body that
        // is not JSON, and every other path answers 500 with status NG.
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            int code = 200;
            String body = "{\"status\":\"OK\",\"statuscode\":200,\"lifelimit\":2}";
            if (path.equals("/list")) {
                hits.incrementAndGet();
            } else if (path.equals("/broken")) {
                body = "<html>not json";
            } else {
                code = 500;
                body = "{\"status\":\"NG\",\"statuscode\":500}";
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        client = new JsonCacheManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Pumps the Robolectric main looper so that callbacks posted to it run, polling every 10 ms
     * and failing after 10 seconds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no answer");
            Thread.sleep(10);
        }
    }

    /** GETs the url and waits for the answer; returns how often the server was hit by then. */
    private int get(String url) throws InterruptedException {
        // An array so the anonymous listener can set it.
        final boolean[] loaded = {false};
        client.requestGet(url, BaseCacheModel.class, new FailOverOnLoadListener<BaseCacheModel>(null, client) {
            @Override
            public void onLoad(String u, BaseCacheModel model) {
                assertEquals("OK", model.getStatus());
                loaded[0] = true;
            }
        });
        await(() -> loaded[0]);
        return hits.get();
    }

    @Test
    public void answersAreServedFromTheCacheForTheirLifelimitUntilCleared() throws Exception {
        String url = base + "/list?start=0&limit=20";
        // The first GET reaches the server; the second is answered from the cache.
        assertEquals(1, get(url));
        assertEquals(1, get(url));
        // another instance shares the cache
        client = new JsonCacheManager(RuntimeEnvironment.getApplication());
        assertEquals(1, get(url));

        // clearEndpoint gets the URL without its query yet still drops this answer, whose URL has
        // start and limit, so the next GET hits: 2.
        client.clearEndpoint(base + "/list");
        assertEquals(2, get(url));
        // Any cached URL that begins with the prefix is dropped, even when the prefix ends partway
        // through a path segment, as /li does: 3.
        client.clearStartWith(base + "/li");
        assertEquals(3, get(url));
        // A prefix that matches nothing leaves the entry in place: still 3.
        client.clearStartWith(base + "/other");
        assertEquals(3, get(url));
        // A date 1 ms ahead falls after the moment the entry was stored, so the entry is dropped:
        // 4.
        client.clearBefore(new Date(System.currentTimeMillis() + 1));
        assertEquals(4, get(url));

        // 2.1 s is past lifelimit 2, taken as seconds, so the entry has expired: 5.
        Thread.sleep(2100);
        assertEquals(5, get(url));
    }

    @Test
    public void aNonOkStatusOrAnUndecodableAnswerReachesOnFailAccess() throws Exception {
        // /error runs twice so the test also checks that a second request for a failed path fails
        // the same way again.
        for (String path : new String[]{"/error", "/broken", "/error"}) {
            final int[] code = {-1};
            final boolean[] network = {true};
            client.requestGet(base + path, BaseCacheModel.class, new FailOverOnLoadListener<BaseCacheModel>(null, client) {
                @Override
                public void onLoad(String url, BaseCacheModel model) {
                    fail("onLoad for " + url);
                }

                @Override
                public void onFailAccess(String url, String message, int c, boolean isNetworkError) {
                    code[0] = c;
                    network[0] = isNetworkError;
                }
            });
            await(() -> code[0] != -1);
            // The code passed on is the HTTP status, which is 200 even for the undecodable body,
            // and neither failure counts as a network error.
            assertEquals(path.equals("/error") ? 500 : 200, code[0]);
            assertFalse(network[0]);
        }
    }

    @Test
    public void aRefusedConnectionReachesOnFailAccessAsANetworkError() throws Exception {
        // With the server stopped the connection is refused; the cacheless GET makes the request
        // go to the network.
        server.stop(0);
        final boolean[] network = {false};
        client.requestCachelessGet(base + "/list", BaseCacheModel.class, new FailOverOnLoadListener<BaseCacheModel>(null, client) {
            @Override
            public void onFailAccess(String url, String message, int c, boolean isNetworkError) {
                network[0] = isNetworkError;
            }
        });
        // Waits until the failure arrives flagged as a network error.
        await(() -> network[0]);
        assertTrue(network[0]);
    }
}
