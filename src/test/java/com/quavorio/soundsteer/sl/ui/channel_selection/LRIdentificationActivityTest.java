/*
 * Checks the left/right identification screen against two paired speakers: it must send each
 * speaker its channel, swap them on request, go on to the distance screen, and open
 * troubleshooting when a swap fails. Pairing stores each speaker as ServiceInfo JSON under the
 * "left" and "right" preferences, which name decodes so the tests can compare the stored pairing
 * with the screen's labels. setUp starts and pairs both speakers on a fresh app before each test,
 * and tearDown stops them.
 */
package com.quavorio.soundsteer.sl.ui.channel_selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.settings.SpeakerSettings;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Speakers;

@RunWith(RobolectricTestRunner.class)
public class LRIdentificationActivityTest {
    /**
     * Path whose stored body shows the channel a speaker was last given.
     */
    private static final String CHANNEL = "/val/api/v1/channelconfig";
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

    private String name(String side) {
        // Decodes the ServiceInfo stored under the given side and returns its name.
        return new Gson().fromJson(PreferenceManager.getInstance(app).getStringPref(side), ServiceInfo.class).getName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void setupTellsEachSpeakerItsChannelSwapsThemAndGoesOnToTheDistance() throws Exception {
        // Names are read before the screen opens, so the swap can be checked against the pairing
        // as it was.
        String first = name("left"), second = name("right");
        LRIdentificationActivity lr = Robolectric.buildActivity(LRIdentificationActivity.class).setup().get();
        // Setup counts as done once the right speaker has its channel and the next button is
        // visible.
        Device.waitFor(() -> speakers.right().get(CHANNEL).contains("\"right\"") && lr.nextButton.getVisibility() == View.VISIBLE);
        assertTrue(speakers.left().get(CHANNEL).contains("\"left\""));
        assertEquals(first, text(lr, R.id.textView10));
        assertEquals(second, text(lr, R.id.textView11));

        lr.findViewById(R.id.imageViewSwap).performClick();
        Device.idle(100);
        // The wait allows the labels to change after the click has returned.
        Device.waitFor(() -> text(lr, R.id.textView10).equals(second));
        assertEquals(first, text(lr, R.id.textView11));
        assertTrue(speakers.right().get(CHANNEL).contains("\"left\""));
        assertTrue(speakers.left().get(CHANNEL).contains("\"right\""));
        // A swap rewrites the stored pairing: "left" now holds the second host and its name.
        assertEquals(Speakers.hosts()[1], new Gson().fromJson(PreferenceManager.getInstance(app).getStringPref("left"), ServiceInfo.class).getHost());
        assertEquals(second, name("left"));

        lr.findViewById(R.id.btnNext).performClick();
        Device.waitFor(() -> shadowOf(lr).peekNextStartedActivity() != null);
        assertEquals(DistanceSetActivity3.class.getName(), shadowOf(lr).getNextStartedActivity().getComponent().getClassName());
        // Going on also sends an LED reset to both speakers.
        assertTrue(speakers.left().requests().toString().contains("PUT /led/api/v1/reset"));
        assertTrue(speakers.right().requests().toString().contains("PUT /led/api/v1/reset"));
    }

    @Test
    public void aSwapThatASpeakerRefusesKeepsThePairingRetriesThriceAndLeadsToTroubleshooting() throws Exception {
        String first = name("left");
        LRIdentificationActivity lr = Robolectric.buildActivity(LRIdentificationActivity.class).setup().get();
        Device.waitFor(() -> speakers.right().get(CHANNEL).contains("\"right\"") && lr.nextButton.getVisibility() == View.VISIBLE);
        // Stopping the left speaker makes its half of the swap fail.
        speakers.left().stop();
        lr.findViewById(R.id.imageViewSwap).performClick();
        Device.idle(100);
        Device.waitFor(() -> shadowOf(lr).peekNextStartedActivity() != null);
        assertEquals(TroubleshootActivity.class.getName(), shadowOf(lr).getNextStartedActivity().getComponent().getClassName());
        // A failed swap keeps the first speaker stored on the left.
        assertEquals(first, name("left"));
        // Lets any late retry arrive before the requests are counted.
        Thread.sleep(500);
        // The right speaker logs one channel PUT from setup and four from the swap: a first try
        // and three retries.
        assertEquals(1 + 4, speakers.right().requests().stream().filter(r -> r.startsWith("PUT " + CHANNEL)).count());
    }

    @Test
    public void fromSpeakerSettingsBackAndCloseWork() throws Exception {
        Intent intent = new Intent(app, LRIdentificationActivity.class).putExtra("from speaker settings", "yes");
        LRIdentificationActivity lr = Robolectric.buildActivity(LRIdentificationActivity.class, intent).setup().get();
        // Opened from speaker settings, the screen hides the next button.
        assertEquals(View.GONE, lr.nextButton.getVisibility());
        lr.findViewById(R.id.lrbackIcon).performClick();
        Device.idle(100);
        assertEquals(SpeakerSettings.class.getName(), shadowOf(lr).getNextStartedActivity().getComponent().getClassName());

        lr.findViewById(R.id.lrcloseIcon).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(LRIdentificationActivity.ACTION_CLOSE_SETTINGS, sent.get(sent.size() - 1).getAction());
        assertEquals("settings", sent.get(sent.size() - 1).getStringExtra("path"));
        assertTrue(lr.isFinishing());
        // In settings mode the screen sends no channel to the speakers.
        assertFalse(speakers.left().requests().toString().contains(CHANNEL));
    }
}
