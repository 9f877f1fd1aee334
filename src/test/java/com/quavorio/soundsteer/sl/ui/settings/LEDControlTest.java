/*
 * Checks the LED settings screen against two paired speakers. The left speaker's LED state is
 * shown in the ring switch, the keep-on switch and the brightness slider. Each toggle or slider
 * move must end with both speakers holding the same new state. setUp pairs fresh speakers with the
 * app before each test and tearDown stops them, so no LED state carries over between tests. The
 * helper both is polled through Screens.until, so each check waits for the screen's writes to
 * reach the speakers.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import static com.quavorio.soundsteer.sl.ui.settings.Screens.click;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.startedName;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.SpeakerStandIn;
import standin.Speakers;

@RunWith(RobolectricTestRunner.class)
public class LEDControlTest {
    /**
     * Path of the LED state on each speaker. The test seeds the left speaker's answer with it, and
     * both reads it back from each speaker.
     */
    private static final String CONTROL = "/led/api/v1/control";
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

    /** Whether both speakers hold this LED state. */
    private boolean both(int brightness, int ringOn, int keepOn) {
        // Checks the left speaker and then the right, and returns false on the first mismatch, so
        // a true result means every key matched on both.
        for (SpeakerStandIn speaker : new SpeakerStandIn[]{speakers.left(), speakers.right()}) {
            try {
                JSONObject led = new JSONObject(speaker.get(CONTROL));
                // The JSON key switch is compared with ringOn and always_on with keepOn, each as 0
                // or 1.
                if (led.getInt("brightness") != brightness || led.getInt("switch") != ringOn || led.getInt("always_on") != keepOn) {
                    return false;
                }
            } catch (Exception e) {
                // A missing body, a body that is not JSON or a missing key throws, and that counts
                // as not yet matching, so until keeps polling instead of the test erroring.
                return false;
            }
        }
        return true;
    }

    @Test
    public void readsTheLedStateAndTheSwitchesAndSliderChangeBothSpeakers() throws Exception {
        // Only the left speaker is seeded, so the screen must take its state from there:
        // brightness 40, ring on, keep-on off.
        speakers.left().set(CONTROL, "{\"result\":\"OK\",\"brightness\":40,\"switch\":1,\"always_on\":0,\"auto_brightness\":0}");
        LEDControl led = Robolectric.buildActivity(LEDControl.class).setup().get();
        Switch ring = led.findViewById(R.id.led_ring);
        Switch keepOn = led.findViewById(R.id.led_On_switch);
        SeekBar brightness = led.findViewById(R.id.brightness_seekbar);
        until("the LED state", 10000, () -> brightness.getProgress() == 40 && ring.isChecked());
        assertFalse(keepOn.isChecked());

        click(ring);
        // Turning the ring off must reach both speakers with brightness still 40 and keep-on still
        // 0. While the ring is off, the ring image hides and the slider is disabled.
        until("rings off on both", 10000, () -> both(40, 0, 0));
        assertEquals(View.GONE, led.findViewById(R.id.image_ring_layout).getVisibility());
        assertFalse(brightness.isEnabled());
        // The ring goes back on before keep-on is clicked, so both speakers must end at switch 1
        // and always_on 1.
        click(ring);
        click(keepOn);
        until("keep-on on both", 10000, () -> both(40, 1, 1));
        // The progress is set from code, not by a drag, and the screen must still send it: both
        // speakers must reach 75 with both flags unchanged.
        brightness.setProgress(75);
        until("brightness on both", 10000, () -> both(75, 1, 1));

        // The FAQ icon shows the help row. Back opens SettingsActivity, and close broadcasts
        // ACTION_CLOSE_SETTINGS and finishes the screen.
        click(led, R.id.ledRingsFaq);
        assertEquals(View.VISIBLE, led.findViewById(R.id.ledRingsRow).getVisibility());
        click(led, R.id.ledbackIcon);
        assertEquals(SettingsActivity.class.getName(), startedName(led));
        click(led, R.id.ledcloseIcon);
        // Only the newest broadcast is checked, so earlier broadcasts from the screen don't affect
        // the result.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(LEDControl.ACTION_CLOSE_SETTINGS, broadcasts.get(broadcasts.size() - 1).getAction());
        assertTrue(led.isFinishing());
    }
}
