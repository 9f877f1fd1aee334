/*
 * Shows the grill layout as a simple information screen. The back icon and the close icon both
 * finish it, returning to whichever activity opened it.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavorio.soundsteer.sl.R;

public class GrillActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grill_activity);
        // Binding attaches the two click handlers below.
        ButterKnife.bind(this);
    }


    @OnClick(R.id.eqbackIcon)
    public void onClickBack(View view) {
        finish();

    }

    @OnClick(R.id.eqcloseIcon)
    public void imageViewCloseClick(View view) {
        finish();
    }
}
