/*
 * Tests the speaker settings screen. It reads the distance and room EQ from a paired speaker and
 * shows them, each row opens its screen, and the volume switch is stored on stop. Reboot and
 * restore-defaults reach both speakers after yes is pressed in a confirm dialog. A silent left
 * speaker falls back to the right one, and a speaker that stops answering during restore stops the
 * chain at TroubleshootActivity. The helpers open the screen, press yes in the latest dialog, and
 * search a speaker's request log by prefix.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import static com.quavorio.soundsteer.sl.ui.settings.Screens.click;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.started;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.startedName;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.RoomEq.BassCalibrationGetStartedActivity;
import com.quavorio.soundsteer.sl.ui.RoomEq.BassCalibrationRetreivedGraphActivity;
import com.quavorio.soundsteer.sl.ui.channel_selection.DistanceSetActivity3;
import com.quavorio.soundsteer.sl.ui.channel_selection.LRIdentificationActivity;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.SpeakerStandIn;
import standin.Speakers;

@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingsTest {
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

    private static SpeakerSettings open() {
        // setup runs the screen through create, start and resume, so its start-up reads begin at
        // once and callers must poll for the results.
        return Robolectric.buildActivity(SpeakerSettings.class).setup().get();
    }

    private static void confirm() {
        // Takes the most recently shown dialog, so this must run right after the click that shows
        // the confirm dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.yesbtn));
    }

    /**
     * Matches request lines by prefix. For example, "PUT /system/api/v1/reboot" matches that
     * request whatever body follows. Returns true on the first match and false for an empty log.
     */
    private static boolean asked(SpeakerStandIn speaker, String request) {
        for (String line : speaker.requests()) {
            if (line.startsWith(request)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsDistanceAndRoomEqOpensItsRowsAndKeepsTheVolumeSwitch() throws Exception {
        // 300 cm with room EQ on. With the default unit, the screen must show "300cm" and "On".
        speakers.left().set("/val/api/v1/distance", "{\"result\":\"OK\",\"distance\":300}");
        speakers.left().set("/val/api/v1/roomeq", "{\"result\":\"OK\",\"on\":1}");
        ActivityController<SpeakerSettings> controller = Robolectric.buildActivity(SpeakerSettings.class).setup();
        SpeakerSettings settings = controller.get();
        TextView distance = settings.findViewById(R.id.distanceShow);
        TextView roomEq = settings.findViewById(R.id.bassCalibrationOnOff);
        until("distance and room EQ", 10000, () -> distance.getText().length() > 0 && roomEq.getText().length() > 0);
        assertEquals("300cm", distance.getText().toString());
        assertEquals("On", roomEq.getText().toString());

        click(settings, R.id.distanceRow);
        Intent distanceScreen = started(settings);
        assertEquals(DistanceSetActivity3.class.getName(), distanceScreen.getComponent().getClassName());
        // The distance screen learns where it was opened from through the "from speaker settings"
        // extra, set to "yes".
        assertEquals("yes", distanceScreen.getStringExtra("from speaker settings"));
        click(settings, R.id.channelRow);
        assertEquals(LRIdentificationActivity.class.getName(), startedName(settings));
        click(settings, R.id.eqToneControl);
        assertEquals(EQToneControlActivity.class.getName(), startedName(settings));
        // With room EQ on, the bass row opens the stored graph. With a NOK answer it opens the
        // calibration start instead, as checked further down.
        click(settings, R.id.rightarrowrow4);
        assertEquals(BassCalibrationRetreivedGraphActivity.class.getName(), startedName(settings));
        click(settings, R.id.backIcon);
        assertEquals(SettingsActivity.class.getName(), startedName(settings));

        ((Switch) settings.findViewById(R.id.volume_switch)).setChecked(true);
        // Pausing and stopping the screen must write the switch to volume_state, and a newly
        // opened screen must then show it checked.
        controller.pause().stop();
        assertTrue(PreferenceManager.getInstance(app).getBoolPref("volume_state"));
        assertTrue(((Switch) open().findViewById(R.id.volume_switch)).isChecked());

        // In inches, and with no room EQ result the bass row starts the calibration.
        PreferenceManager.getInstance(app).setDistanceUnit("INCH");
        speakers.left().set("/val/api/v1/roomeq", "{\"result\":\"NOK\"}");
        SpeakerSettings inches = open();
        TextView inchDistance = inches.findViewById(R.id.distanceShow);
        until("distance in inches", 10000, () -> inchDistance.getText().length() > 0);
        // 300 cm divided by 2.54 is 118.11, shown as 118inch.
        assertEquals("118inch", inchDistance.getText().toString());
        // Gives the room EQ read time to finish, so the bass row acts on the NOK answer when it is
        // clicked.
        Device.idle(500);
        click(inches, R.id.rightarrowrow4);
        assertEquals(BassCalibrationGetStartedActivity.class.getName(), startedName(inches));

        // No distance set on the speaker: the 200 cm default, in inches.
        speakers.left().set("/val/api/v1/distance", "{\"result\":\"OK\",\"distance\":-1}");
        TextView unset = open().findViewById(R.id.distanceShow);
        until("the default in inches", 10000, () -> unset.getText().length() > 0);
        // -1 means no distance is set. The 200 cm default divided by 2.54 is 78.74, which is shown
        // and stored as 79, so the value is rounded rather than cut off.
        assertEquals("79inch", unset.getText().toString());
        assertEquals(79, (int) PreferenceManager.getInstance(app).getDistance());
    }

    @Test
    public void aLeftSpeakerThatDoesNotAnswerLeavesTheRightOneToAnswer() throws Exception {
        // Only the right speaker is seeded, so showing 300cm and On proves the answers came from
        // it.
        speakers.left().setAnswering(false);
        speakers.right().set("/val/api/v1/distance", "{\"result\":\"OK\",\"distance\":300}");
        speakers.right().set("/val/api/v1/roomeq", "{\"result\":\"OK\",\"on\":1}");
        SpeakerSettings settings = open();
        TextView distance = settings.findViewById(R.id.distanceShow);
        TextView roomEq = settings.findViewById(R.id.bassCalibrationOnOff);
        until("distance and room EQ", 10000, () -> distance.getText().length() > 0 && roomEq.getText().length() > 0);
        assertEquals("300cm", distance.getText().toString());
        assertEquals("On", roomEq.getText().toString());
    }

    @Test
    public void noSpeakerAnsweringKeepsTheStoredDistance() throws Exception {
        // A stored distance of 250 must survive when neither speaker answers.
        PreferenceManager.getInstance(app).setDistance(250);
        speakers.left().setAnswering(false);
        speakers.right().setAnswering(false);
        SpeakerSettings settings = open();
        // Waits for the right speaker's distance request, then gives any late update 500 ms to
        // appear before checking that the label is still empty.
        until("both speakers asked", 10000, () -> asked(speakers.right(), "GET /val/api/v1/distance"));
        Thread.sleep(500);
        Device.idle(100);
        assertEquals("", ((TextView) settings.findViewById(R.id.distanceShow)).getText().toString());
        assertEquals(250, (int) PreferenceManager.getInstance(app).getDistance());
    }

    @Test
    public void rebootAfterItsDialogReachesBothSpeakers() throws Exception {
        SpeakerSettings settings = open();
        // The reboot row opens the confirm dialog, and yes must then send a reboot PUT to each
        // speaker.
        click(settings, R.id.rebootRow);
        confirm();
        until("reboot on both", 10000, () -> asked(speakers.left(), "PUT /system/api/v1/reboot")
                && asked(speakers.right(), "PUT /system/api/v1/reboot"));
    }

    @Test
    public void restoreAppDefaultsRunsTheWholeChainOnBothSpeakers() throws Exception {
        // Every value is set away from its default, and one preset named Evening is added, so each
        // reset step leaves a visible change.
        for (SpeakerStandIn speaker : new SpeakerStandIn[]{speakers.left(), speakers.right()}) {
            speaker.set("/val/api/v1/tonecontrol", "{\"result\":\"OK\",\"treble\":3,\"bass\":-2}");
            speaker.set("/led/api/v1/control", "{\"result\":\"OK\",\"brightness\":20,\"switch\":0,\"always_on\":0,\"auto_brightness\":0}");
            speaker.set("/val/api/v1/beamwidth", "{\"result\":\"OK\",\"width\":40}");
            speaker.set("/system/api/v1/presets", "{\"result\":\"OK\",\"presets\":[[1,\"Evening\",{}]]}");
        }
        SpeakerSettings settings = open();
        click(settings, R.id.restore);
        confirm();
        // The volume reset over UDP is awaited as the end of the chain. Once both speakers have
        // it, the earlier steps are checked.
        until("the volume reset on both", 20000, () -> asked(speakers.left(), "UDP :6789 {\"volume\":0") && asked(speakers.right(), "UDP :6789 {\"volume\":0"));
        for (SpeakerStandIn speaker : new SpeakerStandIn[]{speakers.left(), speakers.right()}) {
            JSONObject tone = new JSONObject(speaker.get("/val/api/v1/tonecontrol"));
            // Expected defaults: treble and bass 0, LED brightness 100 with ring and keep-on set
            // to 1, beam width 0, and the Evening preset deleted by name, leaving an empty list.
            assertEquals(0.0, tone.getDouble("treble"), 0);
            assertEquals(0.0, tone.getDouble("bass"), 0);
            JSONObject led = new JSONObject(speaker.get("/led/api/v1/control"));
            assertEquals(100, led.getInt("brightness"));
            assertEquals(1, led.getInt("switch"));
            assertEquals(1, led.getInt("always_on"));
            assertEquals(0, new JSONObject(speaker.get("/val/api/v1/beamwidth")).getInt("width"));
            assertTrue(asked(speaker, "DELETE /system/api/v1/presets {\"name\":\"Evening\"}"));
            assertEquals(0, new JSONObject(speaker.get("/system/api/v1/presets")).getJSONArray("presets").length());
        }
    }

    @Test
    public void aSpeakerThatDoesNotAnswerStopsTheRestoreAtTheTroubleshooting() throws Exception {
        SpeakerSettings settings = open();
        // The left speaker goes silent only after open returns, so the restore is the part that
        // meets the silent speaker.
        speakers.left().setAnswering(false);
        click(settings, R.id.restore);
        confirm();
        // The tone and LED steps send without reading an answer; the beam width step reads one.
        Screens.waitStarted(settings, TroubleshootActivity.class, 20000);
        // The right speaker never gets the beam width PUT, so the chain stops at the left
        // speaker's failed step.
        assertFalse(asked(speakers.right(), "PUT /val/api/v1/beamwidth"));
    }
}
