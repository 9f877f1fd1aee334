package com.quavorio.soundsteer.sl.ui.SoftAP;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.ui.speaker_setup.WifiDoneActivity;
import com.quavorio.soundsteer.sl.ui.speaker_setup.WifiNotConnectedActivity;
import com.quavorio.soundsteer.sl.utils.ConnectionUtils;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Soft-AP setup: sends the network password to the speaker whose access point the phone joined
 * (extras GATEWAY_IP and PASSWORD) while the connecting animation runs. The network is the one
 * saved as the last SSID. The first speaker leads to FindYourSpeakerActivity for the second, the
 * second to WifiDoneActivity; a speaker that refuses or does not answer to WifiNotConnectedActivity.
 */
public class ConnectingBoardToWifiActivity extends BaseActivity {
    private static final String TAG = "connecting_board";

    @BindView(R.id.webViewSetup)
    WebView webViewSetup;
    @BindView(R.id.webViewSetupWifi)
    WebView webViewSetupWifi;
    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;

    private PreferenceManager sharedPreferences;
    private String ssid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting_board_to_wifi);
        ButterKnife.bind(this);
        webViewSetupWifi.loadUrl("file:///android_asset/sweetspot/connectwifi_dots_animation.html");
        sharedPreferences = PreferenceManager.getInstance(getApplicationContext());
        ssid = sharedPreferences.getLastSSID();
        new SendWifiConfig(getIntent().getStringExtra("GATEWAY_IP"), getIntent().getStringExtra("PASSWORD"))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * PUT /system/api/v1/wificonfig {"ssid", "password"} to the speaker at the gateway. The result
     * is its "result" ("OK" once it takes the network), or null when it does not answer.
     */
    private class SendWifiConfig extends AsyncTask<Void, Void, String> {
        private final String gatewayIp;
        private final String password;

        SendWifiConfig(String gatewayIp, String password) {
            this.gatewayIp = gatewayIp;
            this.password = password;
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            try {
                byte[] body = new JSONObject().put("ssid", ssid).put("password", password).toString().getBytes("UTF-8");
                conn = (HttpURLConnection) new URL("http://" + gatewayIp + "/system/api/v1/wificonfig").openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                os.write(body);
                os.close();
                try (InputStream in = conn.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                    return new JSONObject(scanner.useDelimiter("\\A").next()).optString("result");
                }
            } catch (Exception e) {
                Log.d(TAG, "wificonfig failed: " + e);
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Intent intent;
            if ("OK".equalsIgnoreCase(result)) {
                // The first speaker is on the network: the second is set up the same way, and
                // FindYourSpeakerActivity says so.
                boolean firstBoardConnected = sharedPreferences.getFirstBoardConnected();
                sharedPreferences.setFirstBoardConnected(!firstBoardConnected);
                intent = new Intent(getApplicationContext(),
                        firstBoardConnected ? WifiDoneActivity.class : FindYourSpeakerActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), WifiNotConnectedActivity.class);
                intent.putExtra("errorCode", -1);
                intent.putExtra("ssid", ssid);
                intent.putExtra("device", ConnectionUtils.getCurrentSsid(getApplicationContext()));
            }
            finishAffinity();
            startActivity(intent);
            finish();
        }
    }
}
