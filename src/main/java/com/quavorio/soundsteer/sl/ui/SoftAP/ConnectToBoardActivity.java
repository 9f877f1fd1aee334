/*
 * Lets the user join the speaker board to a Wi-Fi network. onCreate fills the network field with
 * the last SSID saved in PreferenceManager and keeps the gateway IP passed in the launching
 * Intent. The Join button then starts ConnectingBoardToWifiActivity with that gateway IP and the
 * password. ButterKnife binds the views and routes the Join click to joinToBoard.
 */
package com.quavorio.soundsteer.sl.ui.SoftAP;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

public class ConnectToBoardActivity extends AppCompatActivity {
    @BindView(R.id.editTextWifi) EditText wifissid;
    @BindView(R.id.buttonJoin) Button join;
    @BindView(R.id.editTextPass) EditText ssidpwd;
    @BindView(R.id.checkBox) CheckBox checkBox;

    /**
     * Static, so every instance of the activity shares it; each onCreate overwrites it with the
     * "GATEWAY_IP" extra, which is null when the launching Intent lacks that extra.
     */
    private static String GATEWAYIP;

    String ssid;
    String pass;
    private PreferenceManager sharedPreferences;
    private static final String TAG = "connect_to_speaker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_connect);
        ButterKnife.bind(this);

        sharedPreferences =PreferenceManager.getInstance(this);
        ssid = sharedPreferences.getLastSSID();
        Intent gatewayIntent = getIntent();
        GATEWAYIP = gatewayIntent.getStringExtra("GATEWAY_IP");
        Log.d(TAG, "gatewayip is" + GATEWAYIP);
        wifissid.setText(ssid);
        // The string resource goes through Html.fromHtml, so any markup in it is shown as styled
        // text on the checkbox label.
        checkBox.setText(Html.fromHtml(String.format(getString(R.string.txt_show_pass))));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Checked shows the password as plain text and unchecked masks it again; in both
                // branches the cursor is put back at the end of the text after the transformation
                // is swapped.
                if (isChecked) {
                    ssidpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ssidpwd.setSelection(ssidpwd.getText().length());
                } else {
                    ssidpwd.setTransformationMethod(new PasswordTransformationMethod());
                    ssidpwd.setSelection(ssidpwd.getText().length());
                }
            }
        });

    }
    @OnClick(R.id.buttonJoin)
    public void joinToBoard(View view){

        ssidpwd.getText().toString().trim();
        ssidpwd.getText().toString().trim();
        Log.d(TAG, "pass");
        // The next screen receives only the gateway IP and the password with leading and trailing
        // whitespace trimmed.
        Intent intent=new Intent(ConnectToBoardActivity.this,ConnectingBoardToWifiActivity.class);
        intent.putExtra("GATEWAY_IP",GATEWAYIP);
        intent.putExtra("PASSWORD",ssidpwd.getText().toString().trim()) ;
        startActivity(intent);

    }

}
