/*
 * Checks the distance screens against two paired speakers: the distance and unit wheels, typing a
 * distance, the range dialog, the save that sends the distance in centimetres to both speakers,
 * and the setup steps that follow it. Each test builds DistanceSetActivity3, or in one case
 * DistanceSetActivity, on a fresh app whose speakers setUp starts and pairs and tearDown stops.
 * turn moves a NumberPicker by small drags until it shows a value, type switches the screen to its
 * text field, enters a value and confirms it, and puts counts the PUT requests a speaker logged
 * for one path.
 */
package com.quavorio.soundsteer.sl.ui.channel_selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.settings.SpeakerSettings;
import com.quavorio.soundsteer.sl.ui.sweet_spot.SweetSpotActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.SpeakerStandIn;
import standin.Speakers;

@RunWith(RobolectricTestRunner.class)
public class DistanceSetActivity3Test {
    /**
     * Path whose stored body shows the distance a speaker was last sent.
     */
    static final String DISTANCE = "/val/api/v1/distance";
    private Application app;
    private Speakers speakers;
    private PreferenceManager prefs;

    @Before
    public void setUp() throws Exception {
        app = Device.ready();
        prefs = PreferenceManager.getInstance(app);
        speakers = Speakers.start();
        speakers.pair(app);
    }

    @After
    public void tearDown() {
        speakers.stop();
    }

    /** Drags the wheel by small steps, as a finger does, until it shows the value. */
    static void turn(NumberPicker wheel, int to) {
        // A wheel that was never laid out has no height and scrolling would not move it, so the
        // loop would only run out without a clear reason.
        assertTrue("a wheel without height never turns", wheel.getHeight() > 0);
        // Scrolls 20 px a step, negative while the value is below the target and positive while
        // above, for at most 20000 steps; the assert after the loop fails if the target was never
        // reached.
        for (int i = 0; i < 20000 && wheel.getValue() != to; i++) {
            wheel.scrollBy(0, wheel.getValue() < to ? -20 : 20);
        }
        assertEquals(to, wheel.getValue());
    }

    static void type(DistanceSetActivity3 screen, String distance) {
        // imageView8 opens the typing field and textView17 confirms it, with Device.idle(100)
        // after each click before the next step.
        screen.findViewById(R.id.imageView8).performClick();
        Device.idle(100);
        ((EditText) screen.findViewById(R.id.ediTextDistance)).setText(distance);
        screen.findViewById(R.id.textView17).performClick();
        Device.idle(100);
    }

    private static long puts(SpeakerStandIn speaker, String path) {
        // Only requests starting with "PUT " and the path count, so a GET of the same path is
        // ignored.
        return speaker.requests().stream().filter(r -> r.startsWith("PUT " + path)).count();
    }

    @Test
    public void setupSendsTheDistanceInCmToBothSpeakersThenChecksTheFirmware() throws Exception {
        DistanceSetActivity3 screen = Robolectric.buildActivity(DistanceSetActivity3.class).setup().get();
        NumberPicker distance = screen.findViewById(R.id.recyclerViewDistance);
        // The screen opens at 180 in its default unit.
        assertEquals(180, distance.getValue());
        // Index 2 of the unit wheel is inches: 180 cm is 180 / 2.54 = 70.87 in, shown as 71.
        turn(screen.findViewById(R.id.recyclerViewUnit), 2);
        assertEquals("INCH", prefs.getDistanceUnit());
        assertEquals(71, distance.getValue());
        type(screen, "98");
        assertEquals(98, distance.getValue());

        screen.findViewById(R.id.buttonSave).performClick();
        Device.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SweetSpotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("speakersetup", next.getStringExtra("path"));
        for (SpeakerStandIn speaker : new SpeakerStandIn[]{speakers.left(), speakers.right()}) {
            // The typed 98 inches reach each speaker in centimetres: 98 × 2.54 = 248.92, sent as
            // 249.
            assertTrue(speaker.get(DISTANCE).contains("\"distance\":249"));
            String log = speaker.requests().toString();
            // After the distance, the save also sets a GMT timezone, reads the version, and sends
            // a firmware check followed by a status request on both speakers.
            assertTrue(log.contains("PUT /system/api/v1/timezone {\"timezone\":\"GMT"));
            assertTrue(log.contains("GET /system/api/v1/version"));
            assertTrue(log.contains("{\"action\":\"check\"}") && log.contains("{\"action\":\"status\"}"));
        }
        // The preference keeps the value in the shown unit, not the centimetres sent.
        assertEquals(98, (int) prefs.getDistance());
        assertEquals("INCH", prefs.getDistanceUnit());
    }

    @Test
    public void setupSaveOfATypedDistanceOutOfRangeOrNoNumberShowsTheDialogAndSendsNothing() throws Exception {
        DistanceSetActivity3 screen = Robolectric.buildActivity(DistanceSetActivity3.class).setup().get();
        // 120 is refused in the default unit and 99999999999 is larger than any int; each must
        // open the dialog, which yesbtn closes, and textView16 is clicked before the next value.
        for (String typed : new String[]{"120", "99999999999"}) {
            screen.findViewById(R.id.imageView8).performClick();
            Device.idle(100);
            ((EditText) screen.findViewById(R.id.ediTextDistance)).setText(typed);
            screen.findViewById(R.id.buttonSave).performClick();
            Device.idle(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(typed, dialog.isShowing());
            dialog.findViewById(R.id.yesbtn).performClick();
            screen.findViewById(R.id.textView16).performClick();
            Device.idle(100);
        }
        // Gives any send that might have started time to show before checking that none did: no
        // timezone PUT on the left speaker and no next screen.
        Thread.sleep(500);
        Device.idle(100);
        assertFalse(speakers.left().requests().toString().contains("timezone"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aWheelTurnedAfterATypedDistanceGivesTheDistanceSaved() throws Exception {
        DistanceSetActivity3 screen = Robolectric.buildActivity(DistanceSetActivity3.class).setup().get();
        // A typed 300 followed by a wheel turn to 250 must save the wheel's value, so both
        // speakers get 250.
        type(screen, "300");
        turn(screen.findViewById(R.id.recyclerViewDistance), 250);
        screen.findViewById(R.id.buttonSave).performClick();
        Device.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null && speakers.right().get(DISTANCE).contains("\"distance\":250"));
        assertTrue(speakers.left().get(DISTANCE).contains("\"distance\":250"));
    }

    @Test
    public void aScreenLeftWhileTheFirmwareCheckIsPendingStopsPolling() throws Exception {
        // The left speaker answers the firmware action with status 0, which this test uses as a
        // check that is still pending.
        speakers.left().set("/system/api/v1/otaaction", "{\"result\":\"OK\",\"status\":0}");
        ActivityController<DistanceSetActivity3> screen = Robolectric.buildActivity(DistanceSetActivity3.class).setup();
        screen.get().findViewById(R.id.buttonSave).performClick();
        // Waits for the first status request, then lets time pass before the screen is paused,
        // stopped and destroyed.
        Device.waitFor(() -> speakers.left().requests().toString().contains("\"status\""));
        Thread.sleep(300);
        Device.idle(100);
        screen.pause().stop().destroy();
        Device.idle(6000);
        Thread.sleep(300);
        // Only the status request sent before the screen was destroyed may be logged; a second one
        // would mean polling outlived the screen, and no next screen may start.
        assertEquals(1, speakers.left().requests().stream().filter(r -> r.contains("\"status\"")).count());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void theFirstDistanceScreenStaysInTypingWhenSaveFindsNoNumber() throws Exception {
        DistanceSetActivity screen = Robolectric.buildActivity(DistanceSetActivity.class).setup().get();
        // DistanceSetActivity opens with a loading dialog, so the test waits for it to close
        // before using the screen.
        Dialog loading = ShadowDialog.getLatestDialog();
        Device.waitFor(() -> !loading.isShowing());
        screen.findViewById(R.id.imageView8).performClick();
        Device.idle(100);
        EditText field = screen.findViewById(R.id.ediTextDistance);
        field.setText("");
        screen.findViewById(R.id.textView17).performClick();
        Device.idle(100);
        // Confirming an empty field must leave the field visible, so the screen stays in typing.
        assertEquals(View.VISIBLE, field.getVisibility());
    }

    @Test
    public void fromSpeakerSettingsBackAndCloseSendTheDistance() throws Exception {
        // The "from speaker settings" extra puts the screen in its settings mode, where back and
        // close are expected to send the distance.
        Intent intent = new Intent(app, DistanceSetActivity3.class).putExtra("from speaker settings", "yes");
        DistanceSetActivity3 screen = Robolectric.buildActivity(DistanceSetActivity3.class, intent).setup().get();
        turn(screen.findViewById(R.id.recyclerViewDistance), 300);
        screen.findViewById(R.id.imageViewBack).performClick();
        Device.idle(100);
        // Back returns to SpeakerSettings and sends 300 to both speakers.
        assertEquals(SpeakerSettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Device.waitFor(() -> speakers.left().get(DISTANCE).contains("300") && speakers.right().get(DISTANCE).contains("300"));

        DistanceSetActivity3 again = Robolectric.buildActivity(DistanceSetActivity3.class, intent).setup().get();
        // A new screen opens at the 300 just saved.
        assertEquals(300, ((NumberPicker) again.findViewById(R.id.recyclerViewDistance)).getValue());
        again.findViewById(R.id.UnitsDistancePageClose).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(DistanceSetActivity3.ACTION_CLOSE_SETTINGS, sent.get(sent.size() - 1).getAction());
        assertTrue(again.isFinishing());
        // Close broadcasts ACTION_CLOSE_SETTINGS, finishes the screen and sends the distance
        // again, so each speaker ends with two distance PUTs: one from back, one from close.
        Device.waitFor(() -> puts(speakers.left(), DISTANCE) == 2 && puts(speakers.right(), DISTANCE) == 2);
    }

    @Test
    public void typedDistanceOutOfRangeShowsTheDialogAndKeepsTheWheel() throws Exception {
        DistanceSetActivity3 screen = Robolectric.buildActivity(DistanceSetActivity3.class).setup().get();
        NumberPicker distance = screen.findViewById(R.id.recyclerViewDistance);
        // 179 and 1001 are refused in the default unit, then 70 and 395 in inches; each refusal
        // must show the dialog and leave the wheel where it was.
        for (String typed : new String[]{"179", "1001", "70", "395"}) {
            // The unit switches once, before the first inch value, and stays inches for the rest
            // of the loop.
            if (typed.equals("70")) {
                turn(screen.findViewById(R.id.recyclerViewUnit), 2);
            }
            int before = distance.getValue();
            type(screen, typed);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(typed, dialog.isShowing());
            dialog.findViewById(R.id.yesbtn).performClick();
            assertEquals(before, distance.getValue());
            screen.findViewById(R.id.textView16).performClick();
            Device.idle(100);
        }
        // 394 inches is accepted, and both the wheel and the stored distance take it.
        type(screen, "394");
        assertEquals(394, distance.getValue());
        assertEquals(394, (int) prefs.getDistance());
    }
}
