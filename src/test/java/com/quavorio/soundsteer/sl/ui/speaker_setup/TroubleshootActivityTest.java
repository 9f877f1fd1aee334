/*
 * Robolectric tests of the two help screens of speaker setup, TroubleshootActivity and
 * SetupModeActivity, driven only by clicks. The click helper clicks a view, idles 100 ms and
 * returns the class name of the activity started, or null, so each assert names where a button
 * leads.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TroubleshootActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.ready();
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so later calls do not see it again.
     */
    private static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Device.idle(100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void troubleshootShowsTheManualAndLeadsToSetupModeOrANewSearch() {
        TroubleshootActivity troubleshoot = Robolectric.buildActivity(TroubleshootActivity.class).setup().get();
        TextView title = troubleshoot.findViewById(R.id.textViewTitle);
        PDFView manual = troubleshoot.findViewById(R.id.pdfView);

        // textView422 opens the manual: the PDF view shows with a loaded document and the title
        // switches to the manual text.
        click(troubleshoot, R.id.textView422);
        assertEquals(View.VISIBLE, manual.getVisibility());
        assertNotNull(manual.getDocumentMeta());
        assertEquals(app.getString(R.string.txt_user_manual), title.getText().toString());
        // closeIcon hides the manual and restores the cannot-connect title.
        click(troubleshoot, R.id.closeIcon);
        assertEquals(View.GONE, manual.getVisibility());
        assertEquals(app.getString(R.string.cannot_connect_to_sl_1), title.getText().toString());
        click(troubleshoot, R.id.textView422);
        // iv_goback hides the manual as well.
        click(troubleshoot, R.id.iv_goback);
        assertEquals(View.GONE, manual.getVisibility());

        assertEquals(SetupModeActivity.class.getName(), click(troubleshoot, R.id.note));
        // A fresh screen is built because the note click above left the first one.
        troubleshoot = Robolectric.buildActivity(TroubleshootActivity.class).setup().get();
        // buttonTurnOnBt starts a new search and finishes the troubleshoot screen.
        assertEquals(SpeakerSetUpActivity.class.getName(), click(troubleshoot, R.id.buttonTurnOnBt));
        assertTrue(troubleshoot.isFinishing());
    }

    @Test
    public void setupModeGoesBackOrStartsANewSearch() {
        SetupModeActivity setupMode = Robolectric.buildActivity(SetupModeActivity.class).setup().get();
        // Started without extras, setup mode hides its back arrow as INVISIBLE, keeping its space
        // in the layout.
        assertEquals(View.INVISIBLE, setupMode.findViewById(R.id.imageViewBack).getVisibility());
        assertEquals(SpeakerSetUpActivity.class.getName(), click(setupMode, R.id.buttonHeared));
        setupMode = Robolectric.buildActivity(SetupModeActivity.class).setup().get();
        assertEquals(SpeakerSetUpActivity.class.getName(), click(setupMode, R.id.imageViewClose));
        assertTrue(setupMode.isFinishing());

        // This extra key with the value "yes" marks a start from the sweet-spot not-connected
        // dialog, and then the back arrow is shown.
        Intent fromSweetSpot = new Intent(app, SetupModeActivity.class).putExtra("from sweetspeakernotconnected", "yes");
        setupMode = Robolectric.buildActivity(SetupModeActivity.class, fromSweetSpot).setup().get();
        assertEquals(View.VISIBLE, setupMode.findViewById(R.id.imageViewBack).getVisibility());
        // Back starts nothing and only finishes the screen.
        assertEquals(null, click(setupMode, R.id.imageViewBack));
        assertTrue(setupMode.isFinishing());
    }
}
