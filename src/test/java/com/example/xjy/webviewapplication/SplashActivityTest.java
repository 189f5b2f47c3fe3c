/*
 * Tests SplashActivity against a MockWebServer whose address is passed through the "hosts" system
 * property. Each test queues server answers, starts the activity, then waits for the intent it
 * fires from a background thread. A type 3 answer leads to a second request and InitAdvActivity,
 * while types 1 and 2 go straight to ReqJsActivity. Server errors and bad JSON also end in
 * ReqJsActivity. The permission test checks the READ_PHONE_STATE request and that the IMEI is read
 * once it is granted.
 */
package com.example.xjy.webviewapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    final MockWebServer server = new MockWebServer();
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Set before any activity starts, so the first request already targets the local server.
        System.setProperty("hosts", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static MockResponse answer(int code, String body) {
        return new MockResponse().setResponseCode(code).setBody(body);
    }

    // 后台线程启动的下一个界面
    Intent nextStarted(Class<?> expected) throws InterruptedException {
        Intent intent = null;
        // Waits up to 200 × 50 ms (10 s) because the next screen is started from a background
        // thread; if none appears, intent stays null and the next line fails.
        for (int i = 0; i < 200 && intent == null; i++, Thread.sleep(50)) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    SplashActivity start(MockResponse... answers) {
        // Answers are served one per request in queue order, so the first answers the screen
        // request and the second the adv request.
        for (MockResponse answer : answers) server.enqueue(answer);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    void grantImei(String imei) {
        // Granting before start lets the activity read this IMEI instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(imei);
    }

    @Test
    public void advAnswerStartsInitAdvActivityWithImgAndLink() throws Exception {
        grantImei("861234567890123");
        SplashActivity activity = start(answer(200, "{\"link\": \"" + server.url("/adv") + "\", \"type\": 3}"),
                answer(200, "{\"data\": {\"img\": \"http://x/ad.png\", \"link\": \"http://x/\"}}"));

        Intent intent = nextStarted(InitAdvActivity.class);
        assertEquals("http://x/ad.png", intent.getStringExtra("img"));
        assertEquals("http://x/", intent.getStringExtra("link"));
        // takeRequest returns requests in arrival order: first the screen request with the IMEI,
        // then the link from the type 3 answer.
        HttpUrl screen = server.takeRequest().getRequestUrl();
        assertEquals("/app.php", screen.encodedPath());
        assertEquals("screen", screen.queryParameter("action"));
        assertEquals("861234567890123", screen.queryParameter("imei"));
        assertEquals("/adv", server.takeRequest().getPath());
        // With the property cleared, getURLRand falls back to an https base.
        System.clearProperty("hosts");
        assertTrue(activity.getURLRand("screen").startsWith("https://"));
    }

    @Test
    public void webAnswerStartsReqJsActivityWithLink() throws Exception {
        grantImei("1");
        start(answer(200, "{\"link\": \"http://x/page\", \"type\": 1}"));

        assertEquals("http://x/page", nextStarted(ReqJsActivity.class).getStringExtra("link"));
        start(answer(200, "{\"link\": \"http://x/other\", \"type\": 2}"));
        assertEquals("http://x/other", nextStarted(ReqJsActivity.class).getStringExtra("link"));
    }

    @Test
    public void failuresStartReqJsActivity() throws Exception {
        grantImei("1");
        start(answer(500, ""));
        nextStarted(ReqJsActivity.class);
        start(answer(200, "{\"link\": \"" + server.url("/adv") + "\", \"type\": 3}"), answer(404, ""));
        nextStarted(ReqJsActivity.class);
        start(answer(200, "not json"));
        nextStarted(ReqJsActivity.class);
    }

    @Test
    public void withoutPermissionAsksForItAndReadsImeiOnceGranted() throws Exception {
        SplashActivity activity = start(answer(500, ""));

        // Without the permission, the activity asks for it with request code 1 and still sends the
        // screen request with an empty imei.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", server.takeRequest().getRequestUrl().queryParameter("imei"));
        nextStarted(ReqJsActivity.class);
        grantImei("867530");
        // Delivering the grant by hand, as the system would, makes the activity read the IMEI into
        // device_id.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("867530", activity.device_id);
    }
}
