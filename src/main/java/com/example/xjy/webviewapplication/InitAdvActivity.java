/*
 * Shows a full-screen picture fetched from the URL in the "img" extra and, when tapped, opens the
 * "link" extra in ReqJsActivity and closes itself. onCreate builds the view and its click listener
 * on the main thread, then starts a background thread that downloads and decodes the picture and
 * hands the bitmap back through runOnUiThread, since views may only be changed on the UI thread.
 * The tap works whether or not the picture arrives.
 */
package com.example.xjy.webviewapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InitAdvActivity extends Activity {
    ImageView imageView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String img = getIntent().getStringExtra("img");
        final String link = getIntent().getStringExtra("link");

        // 全屏广告图片，点击打开广告链接
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ReqJsActivity.class);
                intent.putExtra("link", link);
                startActivity(intent);
                // Finishing drops the ad from the back stack, so Back from the web page does not
                // return to it.
                InitAdvActivity.this.finish();
            }
        });
        setContentView(imageView);

        // 下载广告图片
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Network I/O runs here, off the main thread; a null or malformed img makes
                    // this throw, and the catch below only prints it.
                    HttpURLConnection conn = (HttpURLConnection) new URL(img).openConnection(); // 强转
                    conn.setConnectTimeout(5000);                 // 设置连接超时间
                    conn.setReadTimeout(5000);                   // 设置读取超时间
                    InputStream inputStream = conn.getInputStream();      // 获取输入流
                    // Bytes that are not an image decode to null, which leaves the view blank.
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    conn.disconnect();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
