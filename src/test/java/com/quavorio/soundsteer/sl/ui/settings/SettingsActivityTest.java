/*
 * Exercises the settings hub against two paired speakers. The hub shows the app and speaker
 * versions and the left speaker's WiSA state. Each row opens its screen, the manual opens in
 * place, and close ends the hub. A speaker that does not answer, or a version or WiSA path cleared
 * with set(path, null), must send the user to TroubleshootActivity. Each test pairs fresh speakers
 * in setUp and stops them in tearDown.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import static com.quavorio.soundsteer.sl.ui.settings.Screens.click;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.started;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.startedName;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.AppTutorial.AppTutorialActivity;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Speakers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Application app;
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        app = Device.ready();
        speakers = Speakers.start();
        speakers.pair(app);
    }

    @After
    public void tearDown() {
        speakers.stop();
    }

    @Test
    public void hubShowsVersionsAndWisaOpensEachScreenTheManualAndCloses() throws Exception {
        // connected 0 seeds the WiSA state as not connected, which the hub must pass to the
        // wireless screen as wisa "no".
        speakers.left().set("/system/api/v1/wisastatus", "{\"result\":\"OK\",\"connected\":0}");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView version = settings.findViewById(R.id.version_lable);
        View dot = settings.findViewById(R.id.dot);
        // Waiting for the WiSA dot gives the hub's background reads time to finish before the
        // version label is checked.
        until("the WiSA state", 10000, () -> dot.getVisibility() == View.VISIBLE);
        // The label must look like "App version: v 1.0 | <label>: v <version without spaces>". The
        // text is passed as the message so a failure shows what was read.
        assertTrue(version.getText().toString(), version.getText().toString().matches("App version: v 1\\.0 \\| .*: v \\S+"));

        // Each startedName takes the intent that the click before it started, so every check sees
        // only the screen the last click opened.
        click(settings, R.id.ledRow);
        assertEquals(LEDControl.class.getName(), startedName(settings));
        click(settings, R.id.speakerrow);
        assertEquals(SpeakerSettings.class.getName(), startedName(settings));
        click(settings, R.id.wifiConfig);
        assertEquals(WiFiConfiguration.class.getName(), startedName(settings));
        click(settings, R.id.wirelessConfig);
        Intent wireless = started(settings);
        assertEquals(WisaHubConfiguration.class.getName(), wireless.getComponent().getClassName());
        // The wisa extra carries the WiSA state read from the left speaker, which is "no" here
        // because connected is 0.
        assertEquals("no", wireless.getStringExtra("wisa"));
        click(settings, R.id.tutorial);
        assertEquals(AppTutorialActivity.class.getName(), startedName(settings));

        // The manual is shown inside the hub: the PDF view appears with a loaded document, the row
        // table hides and the title switches to the manual. The back icon restores the table.
        click(settings, R.id.userManual);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.pdfView).getVisibility());
        assertNotNull(((PDFView) settings.findViewById(R.id.pdfView)).getDocumentMeta());
        assertEquals(View.GONE, settings.findViewById(R.id.simpleTableLayout).getVisibility());
        assertEquals(settings.getString(R.string.txt_user_manual), ((TextView) settings.findViewById(R.id.settingTitle)).getText().toString());
        click(settings, R.id.gobackIcon);
        assertEquals(View.GONE, settings.findViewById(R.id.pdfView).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.simpleTableLayout).getVisibility());

        click(settings, R.id.closeIcon);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The newest broadcast must be the close action, and the hub must be finishing after
        // close.
        assertEquals(SettingsActivity.ACTION_CLOSE_SETTINGS, broadcasts.get(broadcasts.size() - 1).getAction());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aSpeakerThatDoesNotAnswerOpensTheTroubleshooting() throws Exception {
        // The left speaker stays silent, and 20 s are allowed for the hub to give up on it and
        // open troubleshooting.
        speakers.left().setAnswering(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Screens.waitStarted(settings, TroubleshootActivity.class, 20000);
    }

    @Test
    public void anErrorStatusForTheVersionOrTheWisaStateOpensTheTroubleshooting() throws Exception {
        // The version body is saved so the second half can restore it.
        String version = speakers.left().get("/system/api/v1/version");
        // A null body clears the version answer, which the hub must treat as an error.
        speakers.left().set("/system/api/v1/version", null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Screens.waitStarted(settings, TroubleshootActivity.class, 10000);
        // Takes the troubleshooting intent that waitStarted only peeked, so this first hub has
        // nothing left pending.
        started(settings);

        // Second case: the version answers again but the WiSA status does not, in a new hub. The
        // version label must still show the app part before troubleshooting opens.
        speakers.left().set("/system/api/v1/version", version);
        speakers.left().set("/system/api/v1/wisastatus", null);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Screens.waitStarted(settings, TroubleshootActivity.class, 10000);
        assertTrue(((TextView) settings.findViewById(R.id.version_lable)).getText().toString().startsWith("App version"));
    }
}
