/*
 * Checks the ad path end to end under Robolectric. The JVM proxy properties send the app's plain
 * HTTP requests to a loopback server the test controls. tearDown clears them and stops the last
 * server stored, so each test starts with direct connections again. The tests check the banner
 * showing a served ad, the default banner kept on failure, and how often HttpConnection.post
 * retries.
 */
package net.melberio.study.chineseeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ADTaskTest {
    private HttpServer server;

    /** Points the app's requests at a server on this machine, as the start command does. */
    private void proxyTo(HttpServer server) {
        this.server = server;
        // OkHttp and the JDK read these properties through the default ProxySelector, so any host
        // the app asks for reaches this port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) server.stop(0);
    }

    /** A loopback server that answers with the given status codes in turn, the last one from then on. */
    private static HttpServer answering(final String body, final AtomicInteger calls, final int... codes) throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The index is capped at the last code: with 500, 404, 200 the first request gets 500,
            // the second 404 and every later one 200. With no codes it would be -1, so such a
            // server must never be asked.
            int code = codes[Math.min(calls.getAndIncrement(), codes.length - 1)];
            exchange.sendResponseHeaders(code, body.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body.getBytes());
            }
        });
        server.start();
        return server;
    }

    @Test
    public void theBannerShowsTheStandInsAd() throws Exception {
        proxyTo(AdServer.start(0, "http://ads.example/study", "file:///android_asset/fb_link.png", "7"));
        MainActivity main = MainActivityTest.start();
        long end = System.currentTimeMillis() + 10000;
        // The ad arrives on a worker thread, and onPostExecute is posted to the main looper, so
        // the loop keeps draining it until the link shows or ten seconds pass.
        while (!MainActivityTest.banner(main).contains("http://ads.example/study") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(MainActivityTest.banner(main).contains("<a href='http://ads.example/study'><img src='file:///android_asset/fb_link.png'/></a>"));
    }

    private static String bannerAfterAnAdTask() throws Exception {
        MainActivity main = MainActivityTest.start();
        ADTask task = new ADTask(main);
        task.getAD();
        // get blocks until doInBackground returns, for at most 15 seconds; idling afterwards runs
        // onPostExecute.
        task.get(15, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return MainActivityTest.banner(main);
    }

    @Test
    public void withoutAServerOrAnAdTheDefaultBannerStays() throws Exception {
        // Stopping the server at once keeps a port number for the proxy with nothing listening on
        // it, so the request fails to connect.
        HttpServer closed = answering("", new AtomicInteger());
        closed.stop(0);
        proxyTo(closed);
        assertTrue(bannerAfterAnAdTask().contains("https://social.example/studyapp"));
        // A JSON array cannot be read as a Result, so Gson throws and the task returns null.
        proxyTo(answering("[\"not an ad\"]", new AtomicInteger(), 200));
        assertTrue(bannerAfterAnAdTask().contains("https://social.example/studyapp"));
    }

    @Test
    public void postRetriesUntilA200AndGivesNullAfterFiveOtherAnswers() throws Exception {
        FormBody form = new FormBody.Builder().add("p", "2").build();
        AtomicInteger calls = new AtomicInteger();
        // Two failures, then a 200: post must make three requests and return the body of the last.
        server = answering("{}", calls, 500, 404, 200);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/getad.ashx";
        assertEquals("{}", new HttpConnection().post(url, form));
        assertEquals(3, calls.get());

        server.stop(0);
        calls.set(0);
        // Always 503: post gives up after five requests and returns null.
        server = answering("busy", calls, 503);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/getad.ashx";
        assertNull(new HttpConnection().post(url, form));
        assertEquals(5, calls.get());
    }
}
