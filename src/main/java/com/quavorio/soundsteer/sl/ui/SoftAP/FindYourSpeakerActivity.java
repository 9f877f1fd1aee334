/*
 * Starts the SoftAP setup path. onCreate flags SoftAP mode in PreferenceManager and picks one of
 * two layouts, depending on whether a first board has already been connected. The settings button
 * opens the system Wi-Fi settings for a result. When the user returns, the DHCP gateway of the
 * current network is read, formatted as a dotted IPv4 string and sent as "GATEWAY_IP" to
 * ConnectToBoardActivity.
 */
package com.quavorio.soundsteer.sl.ui.SoftAP;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

public class FindYourSpeakerActivity extends BaseActivity {

    private static final String TAG="find_your_speaker";
    @BindView(R.id.goTo_wifi_settings)
    Button changeWifiSettingsButton;
    ImageView backIcon;
    private PreferenceManager sharedPreferences;
    String SPEAKER_GATE_WAY_IP;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        sharedPreferences =PreferenceManager.getInstance(this);

        // Written before the layout is chosen, so the flag is set on every launch of this screen.
        sharedPreferences.setIsSoftApMode(true);

       boolean firstBoardConnected= sharedPreferences.getFirstBoardConnected();
       // When a board was connected earlier, the success text embeds the last saved SSID. The back
       // icon is made invisible, so it takes no taps in this layout.
       if(firstBoardConnected){
           setContentView(R.layout.activity_find_your_speaker_sl2);
           String ssid=sharedPreferences.getLastSSID();
           TextView caution_text=(TextView) findViewById(R.id.caution_text);
           caution_text.setText(getString(R.string.lexicon_sl_1_xxxxxxx1_wi_fi_setup_successful,ssid));
           backIcon= (ImageView)findViewById(R.id.backIcon);
           backIcon.setVisibility(View.INVISIBLE);
        }
        else{
           setContentView(R.layout.activity_find_your_speaker_sl1);
           backIcon= (ImageView)findViewById(R.id.backIcon);
       }
        // Binding runs after setContentView so the ids resolve against the chosen layout; both
        // layouts must contain goTo_wifi_settings and backIcon, or the required lookups fail.
        ButterKnife.bind(this);
        changeWifiSettingsButton = findViewById(R.id.goTo_wifi_settings);
    }

    @OnClick(R.id.goTo_wifi_settings)
    public void goToSettings(View view){
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivityForResult(intent,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //open connect to board activity only
        getGatewayIp();
        Intent connectingIntent = new Intent(FindYourSpeakerActivity.this, ConnectToBoardActivity.class);
        connectingIntent.putExtra("GATEWAY_IP", SPEAKER_GATE_WAY_IP);
        startActivity(connectingIntent);

    }

    @OnClick(R.id.backIcon)
    public void onClickBack(View view){
        Log.d(TAG, "inside onClickBack");
        finish();
    }

    private void getGatewayIp(){
        WifiManager wm = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        // The gateway int passes through a string and back to an int before formatting, so the
        // stored value matches the logged one.
        String ip= String.valueOf(wm.getDhcpInfo().gateway);
        Log.d(TAG, "gate way is"+intToIp(Integer.parseInt(ip)));
        SPEAKER_GATE_WAY_IP= intToIp(Integer.parseInt(ip));

    }

    /**
     * DhcpInfo keeps the address with the first octet in the low byte, so bytes are taken from low
     * to high: 0x0101A8C0 gives 192.168.1.1. The mask after each shift keeps a negative int's sign
     * bits out of every octet.
     */
    public String intToIp(int i) {
        return ( i & 0xFF)   + "." +
                ((i >> 8 ) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                ( i >> 24 & 0xFF);}

    @Override
    protected void onStop() {
        super.onStop();


    }

}
