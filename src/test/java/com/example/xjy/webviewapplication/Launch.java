/*
 * Drives the app under Robolectric as the system would: it starts the package's launch activity,
 * then keeps starting whichever activity the earlier ones asked for, until 15 seconds pass with no
 * new start.
 */
package com.example.xjy.webviewapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// 启动应用：代替宿主创建启动界面及其后启动的每个界面（系统的权限对话框除外），15秒内没有新界面则结束
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() - last < 15000) {
            if (intent != null && intent.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println(screen.getSimpleName() + " " + intent.getExtras());
                // setup runs create, start and resume, so the screen gets to fire its next intent.
                Robolectric.buildActivity(screen, intent).setup();
                last = System.currentTimeMillis();
            }
            Thread.sleep(100);
            // Idling the main looper runs posted work such as runOnUiThread callbacks, letting
            // background results turn into new starts.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
