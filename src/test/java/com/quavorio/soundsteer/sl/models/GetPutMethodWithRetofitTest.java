/*
 * Runs GetPutMethodWithRetofit's calls against two paired test speakers. The speakers are started
 * and paired in setUp and stopped in tearDown. Device.waitFor then drives the main looper, which
 * is where the Retrofit callbacks land, until the field that the call updates shows the speaker's
 * answer.
 */
package com.quavorio.soundsteer.sl.models;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavorio.soundsteer.sl.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Speakers;

@RunWith(RobolectricTestRunner.class)
public class GetPutMethodWithRetofitTest {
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
    public void aGetDeliversTheLeftSpeakersValue() {
        // The left speaker answers the beam-mode GET with mode 2. The test passes once that value
        // reaches the beamMode field.
        speakers.left().set("/val/api/v1/beammode", "{\"result\":\"OK\",\"mode\":2}");
        GetPutMethodWithRetofit both = new GetPutMethodWithRetofit(app);
        both.getBeamMode();
        Device.waitFor(() -> both.beamMode == 2);
    }

    @Test
    public void aSetAsTheFirstCallReportsASpeakerThatDoesNotAnswer() {
        // With the right speaker silent, the very first call is a set. The test checks that the
        // error flag rises while the left speaker still takes the new name.
        speakers.right().setAnswering(false);
        GetPutMethodWithRetofit both = new GetPutMethodWithRetofit(app);
        both.setSpeakerName("Den");
        Device.waitFor(() -> both.error);
        assertTrue(speakers.left().get("/val/api/v1/speakername").contains("Den"));
    }
}
