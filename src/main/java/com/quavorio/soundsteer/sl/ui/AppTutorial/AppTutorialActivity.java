/*
 * Shows the pages of the tutorial_pages string array one at a time in a single TextView. One
 * button moves through them by incrementing page. On the last page the button's label becomes
 * Done, and the next click finishes the activity.
 */
package com.quavorio.soundsteer.sl.ui.AppTutorial;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.BaseActivity;

/**
 * Walks through the app's steps, one page each; Next shows the following page and Done returns.
 */
public class AppTutorialActivity extends BaseActivity {

    /**
     * Index of the page on screen; it starts at 0 to match pages[0], which onCreate shows.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_tutorial);
        final String[] pages = getResources().getStringArray(R.array.tutorial_pages);
        final TextView textViewPage = findViewById(R.id.textViewPage);
        final TextView buttonNext = findViewById(R.id.buttonNext);
        textViewPage.setText(pages[0]);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three pages, the clicks move page to 1, then to 2, where the label turns to
                // Done, then to 3, which equals the length and finishes the activity.
                page++;
                if (page == pages.length) {
                    finish();
                    return;
                }
                textViewPage.setText(pages[page]);
                if (page == pages.length - 1) {
                    buttonNext.setText(R.string.done);
                }
            }
        });
    }
}
