package jp.co.calvotor.puyotsu.platform.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformAdapterTest {
    @Test
    public void downloadsWholePageWithOrWithoutItsLength() throws Exception {
        // 3000 bytes of a to z repeating, so a lost, repeated or reordered chunk fails the array
        // comparison.
        final byte[] page = new byte[3000];
        for (int i = 0; i < page.length; i++) {
            page[i] = (byte) ('a' + i % 26);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /page announces its length; /chunked (length 0) is sent chunked, with no length
        for (String path : new String[] {"/page", "/chunked"}) {
            server.createContext(path, ex -> {
                ex.sendResponseHeaders(200, path.equals("/page") ? page.length : 0);
                ex.getResponseBody().write(page);
                ex.close();
            });
        }
        server.start();
        try {
            HttpDownloadTask task = new HttpDownloadTask();
            for (String path : new String[] {"/page", "/chunked"}) {
                task.open("http://127.0.0.1:" + server.getAddress().getPort() + path);
                long end = System.currentTimeMillis() + 10000;
                // Polls every 10 ms for up to 10 s and treats the download as over once isReady()
                // turns false.
                while (task.isReady() && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
                assertArrayEquals(path, page, task.readData());
            }
        } finally {
            // In finally, so the server and its port are released even when an assertion fails; 0
            // means no wait for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void urlOpenerStartsViewerAndFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // handle() must start an ACTION_VIEW intent carrying the exact URL and then finish the
        // activity.
        new AndroidUrlOpener(activity).handle("http://app.example/appli/redirect_exp.jsp?esubid=1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://app.example/appli/redirect_exp.jsp?esubid=1", intent.getDataString());
        assertTrue(activity.isFinishing());
    }
}
