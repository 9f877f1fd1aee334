/*
 * Checks that the walkthrough's Get Started button records the first run in preferences, opens
 * SpeakerSetUpActivity and finishes the walkthrough.
 */
package com.quavorio.soundsteer.sl.ui.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.speaker_setup.SpeakerSetUpActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkThroughActivityTest {

    @Test
    public void getStartedSavesTheFirstRunAndOpensTheSetup() throws Exception {
        Application app = Device.ready();
        WalkThroughActivity walkThrough = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        // Pins the generated id of the walkthrough video to a fixed value, so any change to the
        // raw resource ids fails here.
        assertEquals(2131689472, R.raw.walkthrough_video);
        walkThrough.findViewById(R.id.buttonGetStarted).performClick();
        // The first_time_check flag must be set by the time the click returns.
        assertTrue(PreferenceManager.getInstance(app).getBoolPref("first_time_check"));
        assertEquals(SpeakerSetUpActivity.class.getName(),
                shadowOf(walkThrough).getNextStartedActivity().getComponent().getClassName());
        assertTrue(walkThrough.isFinishing());
    }
}
