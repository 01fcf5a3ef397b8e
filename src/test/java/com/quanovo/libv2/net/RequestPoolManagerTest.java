/*
 * Checks that RequestPoolManager pools follow requests, lets the last value for an id replace
 * earlier ones, and sends one request per id when paused. A local server records each request's
 * method, path and body, so the test sees exactly what was sent.
 */
package com.quanovo.libv2.net;

import static com.quanovo.libv2.net.JsonCacheManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RequestPoolManagerTest {
    @Test
    public void theLastFollowForAnIdWinsAndIsSentOnce() throws Exception {
        final List<String> received = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(in);
            received.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + in.toString(StandardCharsets.UTF_8));
            byte[] b = "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/users/shopfollow/";
        Application app = RuntimeEnvironment.getApplication();
        RequestPoolManager rpm = RequestPoolManager.getInstance(app, new JsonCacheManager(app));
        try {
            rpm.onResume();
            rpm.addRquestFollow(base, "7", "PUT", "follow", true, "shop_follow");
            // Same id 7 again, now with follow false: it replaces the true queued just above.
            rpm.addRquestFollow(base, "7", "PUT", "follow", false, "shop_follow");

            // Only the shop_follow kind has anything pooled.
            assertTrue(rpm.contains("shop_follow"));
            assertFalse(rpm.contains("brand_follow"));
            // isFollow answers with the pooled value for id 7, which is false, while id 8, with
            // nothing pooled, gives back the true passed in.
            assertFalse(rpm.isFollow("7", true));
            assertTrue(rpm.isFollow("8", true));

            rpm.onPause();
            // A second onPause must not send the pool twice.
            rpm.onPause();
            // The pool empties once the send is done; the extra 200 ms leaves time for any second
            // request to arrive before the list is checked.
            await(() -> !rpm.contains("shop_follow"));
            Thread.sleep(200);

            // Exactly one PUT to base plus the id, carrying the last value as follow=false.
            assertEquals(List.of("PUT /users/shopfollow/7 follow=false"), received);
            // Nothing is pooled any more, so id 7 gives back the true passed in.
            assertTrue(rpm.isFollow("7", true));
        } finally {
            server.stop(0);
        }
    }
}
