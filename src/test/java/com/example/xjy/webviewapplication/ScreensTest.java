/*
 * Tests the ad and web screens on their own under Robolectric. The ad test serves a generated
 * 40×30 PNG from a local MockWebServer, waits for the background download to reach the ImageView,
 * checks the decoded size, then taps the view and checks the intent it started. The web test
 * checks that JavaScript is on and which URL was loaded.
 */
package com.example.xjy.webviewapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void advShowsDownloadedPictureAndClickOpensLink() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40×30 image is enough, since only the decoded dimensions are checked.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        Intent intent = new Intent().putExtra("img", server.url("/ad.png").toString()).putExtra("link", "http://x/");
        InitAdvActivity activity = Robolectric.buildActivity(InitAdvActivity.class, intent).setup().get();

        // Polls up to 100 × 50 ms (5 s) because the download runs on its own thread; idling the
        // main looper runs the posted setImageBitmap.
        for (int i = 0; i < 100 && activity.imageView.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.shutdown();
        BitmapDrawable picture = (BitmapDrawable) activity.imageView.getDrawable();
        assertEquals(40, picture.getBitmap().getWidth());
        assertEquals(30, picture.getBitmap().getHeight());

        activity.imageView.performClick();
        // Robolectric records started intents instead of launching them, so the click's target and
        // extra are read back here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReqJsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://x/", started.getStringExtra("link"));
    }

    @Test
    public void webScreenLoadsLinkWithJavaScript() {
        Intent intent = new Intent().putExtra("link", "http://x/page");
        ReqJsActivity activity = Robolectric.buildActivity(ReqJsActivity.class, intent).setup().get();

        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertEquals("http://x/page", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
