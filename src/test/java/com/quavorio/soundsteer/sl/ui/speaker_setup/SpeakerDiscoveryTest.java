/*
 * Robolectric tests of SpeakerSetUpActivity's network discovery. Each test starts the Speakers
 * helper in setUp, builds the activity, and polls its shadow for the next started activity through
 * waitForNextScreen. The passing case then reads the "left" and "right" preferences back as JSON
 * ServiceInfo objects. The failing cases expect no next screen and, where checked, no saved
 * speakers.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.models.ServiceInfo;
import com.quavorio.soundsteer.sl.ui.channel_selection.LRIdentificationActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ShadowNsdManager;
import standin.Speakers;

/**
 * Discover and pair: NSD finds the two speaker stand-ins, SpeakerSetUp resolves them, saves them as
 * "left"/"right" and opens the sweet spot.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerDiscoveryTest {
    private Application app;
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        // Device.ready is called before the speakers start, so each test begins from the prepared
        // application it returns.
        app = Device.ready();
        speakers = Speakers.start();
    }

    @After
    public void tearDown() {
        // The failing flag is static on the shadow class, so without this reset one failing test
        // would make discovery fail in every later test of the run.
        ShadowNsdManager.setFailing(false);
        speakers.stop();
    }

    @Test
    public void findsBothSpeakersSavesThemAndOpensTheChannelIdentification() throws Exception {
        // setup() runs create, start and resume, and the result is then polled for rather than
        // checked at once.
        SpeakerSetUpActivity setUp = Robolectric.buildActivity(SpeakerSetUpActivity.class).setup().get();
        Intent next = waitForNextScreen(setUp);
        assertEquals(LRIdentificationActivity.class.getName(), next.getComponent().getClassName());
        PreferenceManager preferences = PreferenceManager.getInstance(app);
        // Gson turns each stored JSON string back into a ServiceInfo; the order of hosts() fixes
        // which speaker must be stored as left and which as right.
        ServiceInfo left = new Gson().fromJson(preferences.getStringPref("left"), ServiceInfo.class);
        ServiceInfo right = new Gson().fromJson(preferences.getStringPref("right"), ServiceInfo.class);
        assertEquals(Speakers.hosts()[0], left.getHost());
        assertEquals(Speakers.hosts()[1], right.getHost());
        // The port is compared as the string "80", so ServiceInfo keeps it as text.
        assertEquals("80", left.getPort());
    }

    @Test
    public void oneSpeakerOnTheNetworkIsNotPaired() throws Exception {
        // With the right speaker not answering, only one speaker is found, and the setup must
        // neither move on nor save half a pair.
        speakers.right().setAnswering(false);
        SpeakerSetUpActivity setUp = Robolectric.buildActivity(SpeakerSetUpActivity.class).setup().get();
        assertNull(waitForNextScreen(setUp));
        assertNull(PreferenceManager.getInstance(app).getStringPref("left"));
        assertNull(PreferenceManager.getInstance(app).getStringPref("right"));
    }

    @Test
    public void aDiscoveryThatFailsToStartLetsTheScreenStop() throws Exception {
        // Makes the shadowed NsdManager report that discovery failed to start.
        ShadowNsdManager.setFailing(true);
        ActivityController<SpeakerSetUpActivity> controller = Robolectric.buildActivity(SpeakerSetUpActivity.class).setup();
        assertNull(waitForNextScreen(controller.get()));
        // No assert follows, so stopping the screen without an exception after a failed start is
        // the check itself.
        controller.pause().stop();
    }

    /** The screen the setup opens within about two seconds, or null. */
    private static Intent waitForNextScreen(SpeakerSetUpActivity setUp) throws InterruptedException {
        // 40 rounds of a 50 ms real sleep give the two seconds of the doc comment (40 × 50 = 2000
        // ms), and each round also idles the device 10 ms; getNextStartedActivity consumes the
        // intent it returns.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            Device.idle(10);
            Intent next = shadowOf(setUp).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }
}
