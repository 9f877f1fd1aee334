/*
 * Checks the EQ tone screen against two paired speakers: the sliders show the bass and treble read
 * from a speaker, a drag sets both speakers, back and close leave the screen, and a speaker that
 * stops answering leads to TroubleshootActivity. drag taps a SeekBar at the spot for a given
 * progress, and both reports whether both speakers hold a bass and treble pair. Waits go through
 * Screens.until and Screens.waitStarted, each given a time limit in milliseconds.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import static com.quavorio.soundsteer.sl.ui.settings.Screens.click;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.startedName;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;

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
public class EQToneControlActivityTest {
    private static final String TONE = "/val/api/v1/tonecontrol";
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

    /** Touches the slider where this value lies and lets go, as a finger does. */
    private static void drag(SeekBar slider, int progress) {
        // Finds the point for the progress inside the padded track: with width 1000, padding 50 on
        // each side and max 20, progress 10 gives 50 + 900 × 10 / 20 = 500; dividing by a float
        // keeps the fraction.
        float x = slider.getPaddingLeft()
                + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * progress / (float) slider.getMax();
        float y = slider.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down then an up at one spot, 50 ms apart, move the thumb there and end the touch, as a
        // tap does.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private boolean both(double bass, double treble) {
        for (SpeakerStandIn speaker : new SpeakerStandIn[]{speakers.left(), speakers.right()}) {
            try {
                // A missing or malformed body throws and counts as not matching yet, so the wait
                // keeps polling.
                JSONObject tone = new JSONObject(speaker.get(TONE));
                // Whole dB values compare exactly as doubles.
                if (tone.getDouble("bass") != bass || tone.getDouble("treble") != treble) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void slidersShowTheSpeakersToneAndSetBothSpeakers() throws Exception {
        // The left speaker starts at bass -3 and treble +2, which the labels must show.
        speakers.left().set(TONE, "{\"result\":\"OK\",\"treble\":2,\"bass\":-3}");
        EQToneControlActivity tone = Robolectric.buildActivity(EQToneControlActivity.class).setup().get();
        SeekBar bass = tone.findViewById(R.id.bassSeekBar);
        TextView bassValue = tone.findViewById(R.id.tvBassValue);
        TextView trebleValue = tone.findViewById(R.id.tvTrebelValue);
        until("the speakers' tone", 10000, () -> "-3 dB".equals(bassValue.getText().toString()));
        assertEquals("+2 dB", trebleValue.getText().toString());

        // Progress 10 on the bass slider must read +4 dB and reach both speakers with treble left
        // at 2.
        drag(bass, 10);
        assertEquals("+4 dB", bassValue.getText().toString());
        until("the tone on both speakers", 10000, () -> both(4, 2));

        click(tone, R.id.eqbackIcon);
        assertEquals(SpeakerSettings.class.getName(), startedName(tone));
        click(tone, R.id.eqcloseIcon);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(EQToneControlActivity.ACTION_CLOSE_SETTINGS, broadcasts.get(broadcasts.size() - 1).getAction());
        assertTrue(tone.isFinishing());
    }

    @Test
    public void aSpeakerThatDoesNotAnswerOpensTheTroubleshooting() throws Exception {
        EQToneControlActivity tone = Robolectric.buildActivity(EQToneControlActivity.class).setup().get();
        // Waits for the loading container to stop being visible before touching the sliders.
        until("the speakers' tone", 10000, () -> tone.findViewById(R.id.lottieflContainer).getVisibility() != android.view.View.VISIBLE);
        // With the right speaker silent, a treble drag must lead to TroubleshootActivity within 20
        // s.
        speakers.right().setAnswering(false);
        drag(tone.findViewById(R.id.trebelSeekBar), 8);
        Screens.waitStarted(tone, TroubleshootActivity.class, 20000);
    }
}
