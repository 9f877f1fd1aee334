/*
 * Walks AppTutorialActivity page by page, comparing the shown text with the tutorial_pages string
 * array and pressing the next button once per page.
 */
package com.quavorio.soundsteer.sl.ui.AppTutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTutorialActivityTest {

    @Test
    public void nextWalksThroughEveryPageAndDoneReturns() throws Exception {
        Device.ready();
        AppTutorialActivity tutorial = Robolectric.buildActivity(AppTutorialActivity.class).setup().get();
        String[] pages = tutorial.getResources().getStringArray(R.array.tutorial_pages);
        TextView page = tutorial.findViewById(R.id.textViewPage);
        TextView next = tutorial.findViewById(R.id.buttonNext);
        // Each page must be on screen and the activity still open before its click. The click on
        // the last page is the one that should finish the screen.
        for (String text : pages) {
            assertEquals(text, page.getText().toString());
            assertFalse(tutorial.isFinishing());
            next.performClick();
        }
        // After as many clicks as there are pages, the button reads the done string and the
        // activity is finishing.
        assertEquals(tutorial.getString(R.string.done), next.getText().toString());
        assertTrue(tutorial.isFinishing());
    }
}
