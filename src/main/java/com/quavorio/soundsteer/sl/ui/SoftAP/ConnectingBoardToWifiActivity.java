package com.quavorio.soundsteer.sl.ui.SoftAP;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.BaseActivity;

/**
 * Soft-AP setup: sends the network password to the speaker whose access point the phone joined
 * (extras GATEWAY_IP and PASSWORD) while the connecting animation runs.
 */
public class ConnectingBoardToWifiActivity extends BaseActivity {

    @BindView(R.id.webViewSetup)
    WebView webViewSetup;
    @BindView(R.id.webViewSetupWifi)
    WebView webViewSetupWifi;
    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting_board_to_wifi);
        ButterKnife.bind(this);
        webViewSetupWifi.loadUrl("file:///android_asset/sweetspot/connectwifi_dots_animation.html");
    }
}
