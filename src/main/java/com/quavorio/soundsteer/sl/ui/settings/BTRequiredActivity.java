package com.quavorio.soundsteer.sl.ui.settings;

import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.utils.ConnectionUtils;

/**
 * Opened for result 92 while Bluetooth is off. Its button turns Bluetooth on and returns OK, so the
 * caller checks again and goes on.
 */
public class BTRequiredActivity extends BaseActivity {

    @BindView(R.id.buttonTurnOnBt)
    Button buttonTurnOnBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_required);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.buttonTurnOnBt)
    public void buttonTurnOnBtClick() {
        if (ConnectionUtils.setBTEnabled(true)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
