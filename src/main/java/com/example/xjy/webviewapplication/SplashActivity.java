/*
 * Shows a splash screen that asks a remote server where the app goes next. onCreate reads the
 * device IMEI, or asks for the phone-state permission. It then starts a background thread that
 * builds a URL on a randomly picked host and passes it to getReqForScreen. A response type of 3
 * leads to getReqForAdv, which fetches image and link data and opens InitAdvActivity; any other
 * type opens ReqJsActivity with the link, and a failed or non-200 request opens ReqJsActivity
 * without extras. Each of these paths finishes this activity so it is not left behind the next
 * screen.
 */
package com.example.xjy.webviewapplication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * IMEI sent as the imei query parameter. It stays empty until onCreate or
     * onRequestPermissionsResult reads it, so a URL built before then carries an empty value.
     */
    String device_id = "";

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Only what value 0 does anything: it drops other pending 0 messages, opens
        // InitAdvActivity with no extras and closes the splash.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    handler.removeMessages(0);
                    Intent intent = new Intent(getApplicationContext(), InitAdvActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 申请读取手机状态权限，并获取imei
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous and its answer arrives in onRequestPermissionsResult
            // with request code 1, while the thread below starts at once.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Reached only when READ_PHONE_STATE is already granted, which getImei needs.
            device_id = tm.getImei();
        }

        // 判断网页还是图片
        Thread thread = new Thread() {
            public void run() {
                try {
                    String url_rand = getURLRand("screen");
                    getReqForScreen(url_rand);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }

    // 获取随机的域名
    public String getURLRand(String action) {
        // The hosts system property, if set, is a comma-separated host list; otherwise the two
        // built-in hosts are used. Each entry must end with a slash because the path is appended
        // directly.
        String[] array = System.getProperty("hosts", "https://203.0.113.1/,https://203.0.113.2/").split(",");
        Random rand = new Random();
        // Picks a host uniformly, e.g. with two hosts nextInt(2) yields 0 or 1.
        int num = rand.nextInt(array.length);
        // action and device_id are appended as they are, so action screen gives
        // ...&action=screen&imei= followed by device_id.
        String url_rand = array[num] + "app.php?site-id=2chan&platform=android&c_id=1&action=" + action + "&imei=" + device_id;
        return url_rand;
    }

    // 判断网页还是图片
    public void getReqForScreen(final String urlRand) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 1.链接地址
                    String path = urlRand;

                    // 2.获取连接
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection(); // 强转
                    // Both timeouts are 5000 ms; exceeding either throws, and the catch below
                    // turns that into the fallback to ReqJsActivity.
                    conn.setConnectTimeout(5000);                 // 设置连接超时间
                    conn.setReadTimeout(5000);                   // 设置读取超时间
                    conn.setUseCaches(false);                   // 不允许使用缓存
                    conn.setRequestMethod("GET");             // 设置请求方法
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.addRequestProperty("Connection", "Keep-Alive");

                    System.out.println("println开始");
                    conn.connect();                                 // 连接
                    // 4.处理结果
                    int responseCode = conn.getResponseCode();
                    // Only 200 counts as success; any other code sends the user to ReqJsActivity
                    // without a link.
                    if (responseCode == 200) {
                        System.out.println("println成功");
                        InputStream inputStream = conn.getInputStream();      // 获取输入流
                        int len = -1;
                        byte[] buf = new byte[1024 * 512];        // 缓冲区
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();       // 缓存到内存
                        // read returns -1 only at end of stream; each chunk of up to 512 KiB is
                        // copied into memory, so the whole body is held before parsing.
                        while ((len = inputStream.read(buf)) > -1) {      // 开始读
                            baos.write(buf, 0, len);
                        }
                        inputStream.close();
                        // Decodes the bytes with the platform default charset.
                        String data = baos.toString();                  // 获取读取到的数据

                        JSONObject jsb = new JSONObject(data);        // 返回一个JSON对象
                        // getString and getInt throw JSONException when a key is missing or of the
                        // wrong type, which ends in the catch below.
                        String link = jsb.getString("link");
                        int type = jsb.getInt("type");

                        System.out.println("网页   " + link);
                        // Type 3 means the link points at ad data, fetched by getReqForAdv on a
                        // further thread; this activity stays open until that request ends.
                        if (type == 3) {
                            getReqForAdv(link);
                        } else {
                            // Any other type hands the link to ReqJsActivity as the link extra and
                            // closes the splash.
                            Intent intent = new Intent(getApplicationContext(), ReqJsActivity.class);
                            intent.putExtra("link", link);
                            startActivity(intent);
                            SplashActivity.this.finish();
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ReqJsActivity.class);
                        startActivity(intent);
                        SplashActivity.this.finish();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Malformed URLs, connection errors, timeouts and JSON errors all land here
                    // and open ReqJsActivity with no extras.
                    Intent intent = new Intent(getApplicationContext(), ReqJsActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
            }
        });
        thread.start();
    }

    // 图片信息
    public void getReqForAdv(final String advUrl) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = advUrl;
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection(); // 强转
                    conn.setConnectTimeout(5000);                 // 设置连接超时间
                    conn.setReadTimeout(5000);                   // 设置读取超时间
                    conn.setUseCaches(false);                   // 不允许使用缓存
                    conn.setRequestMethod("GET");             // 设置请求方法
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.addRequestProperty("Connection", "Keep-Alive");

                    System.out.println("println开始");
                    conn.connect();                                 // 连接
                    int responseCode = conn.getResponseCode();    // 处理结果
                    if (responseCode == 200) {
                        System.out.println("println成功");
                        InputStream inputStream = conn.getInputStream();      // 获取输入流
                        int len = -1;
                        byte[] buf = new byte[1024 * 512];        // 缓冲区
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();       // 缓存到内存
                        while ((len = inputStream.read(buf)) > -1) {      // 开始读
                            baos.write(buf, 0, len);
                        }
                        inputStream.close();
                        String data = baos.toString();                  // 获取读取到的数据
                        JSONObject jsb = new JSONObject(data);        // 返回一个JSON对象
                        // Expects the ad to be wrapped in a data object holding img and link
                        // strings; a missing key throws and ends in the catch.
                        JSONObject data_json = jsb.getJSONObject("data");

                        String img = data_json.getString("img");
                        String link = data_json.getString("link");

                        // Passes both values on as the img and link extras.
                        Intent intent = new Intent(getApplicationContext(), InitAdvActivity.class);
                        intent.putExtra("img", img);
                        intent.putExtra("link", link);
                        startActivity(intent);
                        SplashActivity.this.finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ReqJsActivity.class);
                        startActivity(intent);
                        SplashActivity.this.finish();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Same fallback as in getReqForScreen: any failure opens ReqJsActivity without
                    // extras.
                    Intent intent = new Intent(getApplicationContext(), ReqJsActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
            }
        });
        thread.start();
    }

    /**
     * Only updates device_id; the screen request may already have been sent, so the value reaches
     * URLs built afterwards. An empty grantResults array, as when the request is cancelled, leaves
     * device_id unchanged.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        if (requestCode == 1 && (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            device_id = tm.getImei();
        }
    }
}
