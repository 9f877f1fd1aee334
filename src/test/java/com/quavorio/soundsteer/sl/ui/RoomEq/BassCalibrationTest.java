/*
 * Drives the bass calibration screens under Robolectric against two paired test speakers and a
 * room microphone that tests can make miss the sweep or fail. setUp gives each test a ready
 * device, started and paired speakers, and the installed microphone, and tearDown stops the
 * speakers. Screens are built directly and their views clicked. Device.waitFor runs the looper
 * until activity fields, or the values and request logs the speakers keep, show the expected
 * result. Private helpers count sweep requests, fetch the first location's recorder, toggle room
 * EQ, wait for the troubleshooting screen and check which activity a click starts.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioRecord;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.settings.SpeakerSettings;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;
import com.quavorio.soundsteer.sl.ui.sweet_spot.SweetSpotActivity;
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

import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import standin.RoomMicrophone;
import standin.SpeakerStandIn;
import standin.Speakers;

@RunWith(RobolectricTestRunner.class)
public class BassCalibrationTest {
    /**
     * Path of the room EQ state that each speaker stores and the assertions read back.
     */
    private static final String ROOMEQ = "/val/api/v1/roomeq";
    private Application app;
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        app = Device.ready();
        speakers = Speakers.start();
        speakers.pair(app);
        RoomMicrophone.install(speakers);
    }

    @After
    public void tearDown() {
        // This runs even when a test fails, so no test leaves its speakers running.
        speakers.stop();
    }

    @Test
    public void getStartedOpensTheMeasurementBackAndCloseLeave() {
        Activity start = Robolectric.buildActivity(BassCalibrationGetStartedActivity.class,
                new Intent().putExtra("calibration_done", "no")).setup().get();
        // get_started passes on the calibration_done extra it was opened with, here "no".
        Intent main = click(start, R.id.get_started, BassCalibrationMainActivity.class);
        assertEquals("no", main.getStringExtra("calibration_done"));
        // Back opens SpeakerSettings. Close starts nothing; it broadcasts ACTION_CLOSE_SETTINGS,
        // which is checked as the latest broadcast, and finishes the screen.
        click(start, R.id.backIcon, SpeakerSettings.class);
        start.findViewById(R.id.closeIcon).performClick();
        assertEquals(BassCalibrationGetStartedActivity.ACTION_CLOSE_SETTINGS, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertTrue(start.isFinishing());
        BassCalibrationMainActivity.num_measurements = 5; // as a session closed after three added locations leaves it
        click(Robolectric.buildActivity(BassCalibrationMainActivity.class, main).setup().get(), R.id.closeIcon,
                BassCalibrationGetStartedActivity.class);
        // Closing the measurement screen puts the counter back to 2, here from 5.
        assertEquals(2, BassCalibrationMainActivity.num_measurements);
    }

    @Test
    public void measuresAtThreePositionsAndSendsACutAtTheRoomsBassPeak() throws Exception {
        BassCalibrationMainActivity main = Robolectric.buildActivity(BassCalibrationMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.take_measurement_button.getVisibility()); // the USB microphone is seen
        // The first tap measures the first location. The button showing again means that location
        // is done.
        main.findViewById(R.id.take_measurement).performClick();
        Device.waitFor(() -> main.take_measurement_button.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.take_measurement).performClick();
        // After the second location, the screen offers a third location (fragmentToStart 3) along
        // with the finish button.
        Device.waitFor(() -> main.fragmentToStart == 3 && main.finishHere.getVisibility() == View.VISIBLE);
        // One added location moves fragmentToStart to 4, which gives three measured positions in
        // all.
        main.findViewById(R.id.tv_additional_measurement).performClick();
        Device.waitFor(() -> main.fragmentToStart == 4 && main.finishHere.getVisibility() == View.VISIBLE);
        click(main, R.id.finish_here, BassCalibrationGraphActivity.class);
        for (SpeakerStandIn speaker : new SpeakerStandIn[]{speakers.left(), speakers.right()}) {
            Device.waitFor(() -> speaker.get(ROOMEQ).contains("eq1"));
            JSONObject eq = new JSONObject(speaker.get(ROOMEQ)).getJSONObject("eq1");
            // The first band must cut by more than 6 (g below -6) at a centre frequency between 45
            // and 55. The band is printed if this fails.
            assertTrue(eq.toString(), eq.getDouble("g") < -6 && Math.abs(eq.getDouble("fc") - 50) < 5);
            // Three positions mean exactly three sweep requests per speaker.
            assertEquals(3, sweeps(speaker));
        }
    }

    @Test
    public void aPositionWithoutTheSweepOrWithAFailingMicrophoneFailsAndRetryMeasuresItAgain() {
        // With the sweep unheard, the first measurement ends in the failed fragment.
        RoomMicrophone.hearsSweep = false;
        BassCalibrationMainActivity main = Robolectric.buildActivity(BassCalibrationMainActivity.class).setup().get();
        main.findViewById(R.id.take_measurement).performClick();
        Device.waitFor(() -> main.measurementFailedFrag != null && main.measurementFailedFrag.isResumed());
        RoomMicrophone.hearsSweep = true;
        // Once hearing is restored, retry removes the failed fragment and brings the measure
        // button back.
        main.findViewById(R.id.loc_retry).performClick();
        Device.waitFor(() -> main.take_measurement_button.getVisibility() == View.VISIBLE && !main.measurementFailedFrag.isAdded());
        // A failing microphone, rather than a missed sweep, must also end in a resumed failed
        // fragment.
        RoomMicrophone.failing = true;
        main.findViewById(R.id.take_measurement).performClick();
        Device.waitFor(() -> main.measurementFailedFrag.isResumed());
    }

    @Test
    public void aSpeakerThatRefusesTheRoomEqOrTheGraphOpensTheTroubleshooting() {
        String graph = "/val/api/v1/roomeqgraph";
        speakers.left().set(ROOMEQ, null); // both answer 404
        speakers.right().set(ROOMEQ, null);
        speakers.left().set(graph, null);
        // Each speaker answers 404 for both the room EQ and the left's graph, so opening the graph
        // screen has nothing to read.
        Robolectric.buildActivity(BassCalibrationGraphActivity.class).setup();
        opensTroubleshooting(); // neither speaker has a room EQ to read
        // A graph upload is 636 bytes: 53 points of three 4-byte floats, 53 × 3 × 4. The left
        // refuses it.
        Device.waitFor(() -> speakers.left().requests().contains("PUT " + graph + " <636 bytes>"));
        opensTroubleshooting(); // the left refused the graph
        Device.idle(500);
        // During the extra half second, no graph upload reaches the right once the left has
        // refused.
        assertTrue(speakers.right().requests().stream().noneMatch(r -> r.startsWith("PUT " + graph)));
        // The left now holds a stored graph, but its room EQ read answers NOK.
        speakers.left().set(graph, "{\"result\":\"OK\",\"graph\":\"" + Base64.getEncoder().encodeToString(new byte[636]) + "\"}");
        speakers.left().set(ROOMEQ, "{\"result\":\"NOK\"}");
        BassCalibrationRetreivedGraphActivity stored = Robolectric.buildActivity(BassCalibrationRetreivedGraphActivity.class).setup().get();
        stored.retreivedGraphSwitch.performClick();
        opensTroubleshooting(); // the left speaker lost its room EQ
        // Switching from the stored-graph screen goes to troubleshooting before any room EQ PUT
        // reaches the left.
        assertTrue(speakers.left().requests().stream().noneMatch(r -> r.startsWith("PUT " + ROOMEQ + " ")));
        Robolectric.buildActivity(BassCalibrationGraphActivity.class).setup();
        opensTroubleshooting(); // the right refused the switch state
        // A 32768-sample unit impulse for both speakers at both first positions lets finish_here
        // compute a result without measuring anything.
        double[] impulse = new double[32768];
        impulse[0] = 1;
        BassCalibrationMainActivity.IRL1 = BassCalibrationMainActivity.IRR1 = impulse;
        BassCalibrationMainActivity.IRL2 = BassCalibrationMainActivity.IRR2 = impulse;
        BassCalibrationMainActivity main = Robolectric.buildActivity(BassCalibrationMainActivity.class).setup().get();
        main.findViewById(R.id.finish_here).performClick();
        opensTroubleshooting(); // the right refused the calibration
    }

    @Test
    public void graphShowsTheCurvesSendsThemToBothSpeakersAndSwitchesRoomEq() {
        // Every display point gets 5 for one curve and -1 for the other. The first displayed
        // frequency gets 7 and -2 instead, so it can be found in the page data.
        Arrays.fill(MyArrayValues.url, 5);
        Arrays.fill(MyArrayValues.url_result, -1);
        MyArrayValues.url[BassCalibrationGraphActivity.FreqVecDisplIndx[0]] = 7;
        MyArrayValues.url_result[BassCalibrationGraphActivity.FreqVecDisplIndx[0]] = -2;
        BassCalibrationGraphActivity graph = Robolectric.buildActivity(BassCalibrationGraphActivity.class,
                new Intent().putExtra("calibration_done", "yes")).setup().get();
        // The curves reach the WebView as a loaded javascript:set_app_data( URL.
        Device.waitFor(() -> shadowOf(graph.webView).getLastLoadedUrl().startsWith("javascript:set_app_data("));
        String js = shadowOf(graph.webView).getLastLoadedUrl();
        // The first displayed frequency, 10.25, carries the 7 and -2 set above.
        assertTrue(js, js.contains("{\"x\":10.25,\"y\":7}") && js.contains("{\"x\":10.25,\"y\":-2}"));
        for (SpeakerStandIn speaker : new SpeakerStandIn[]{speakers.left(), speakers.right()}) {
            // Opening the screen uploads the 636-byte graph to both speakers and leaves room EQ
            // off on each.
            Device.waitFor(() -> speaker.requests().contains("PUT /val/api/v1/roomeqgraph <636 bytes>") && speaker.get(ROOMEQ).contains("\"on\":0"));
        }
        // switchRoomEq ends with room EQ off, so one more click turns it back on.
        switchRoomEq(graph, graph.graphSwitch);
        graph.graphSwitch.performClick();
        Device.waitFor(() -> speakers.right().get(ROOMEQ).contains("\"on\":1"));
        assertTrue(PreferenceManager.getInstance(app).getRoomeqOnOff()); // kept for the next opening
        // Each button starts its own screen: measure again, settings, or the sweet-spot screen on
        // close.
        click(graph, R.id.get_started, BassCalibrationMainActivity.class);
        click(graph, R.id.backIcon, SpeakerSettings.class);
        click(graph, R.id.closeIcon, SweetSpotActivity.class);
    }

    @Test
    public void storedGraphIsReadBackShownAndSwitchedAndRefreshMeasuresAgain() {
        // The 636 bytes hold 53 points of three floats (display frequency, 4, 0.5). Then the first
        // point's second and third values are overwritten with 3 and 0.25.
        byte[] bytes = new byte[636];
        java.nio.FloatBuffer floats = java.nio.ByteBuffer.wrap(bytes).asFloatBuffer();
        for (int i = 0; i < 53; i++) {
            floats.put(new float[]{(float) BassCalibrationGraphActivity.FreqVecDispl[i], 4, 0.5f});
        }
        floats.put(1, 3).put(2, 0.25f);
        // Only the left holds the graph, plus three equal bands with room EQ off.
        speakers.left().set("/val/api/v1/roomeqgraph", "{\"result\":\"OK\",\"graph\":\"" + Base64.getEncoder().encodeToString(bytes) + "\"}");
        String band = "{\"fc\":50,\"Q\":2,\"g\":-8}";
        speakers.left().set(ROOMEQ, "{\"result\":\"OK\",\"on\":0,\"eq1\":" + band + ",\"eq2\":" + band + ",\"eq3\":" + band + "}");
        BassCalibrationRetreivedGraphActivity stored = Robolectric.buildActivity(BassCalibrationRetreivedGraphActivity.class,
                new Intent().putExtra("calibration_done", "yes")).setup().get();
        Device.waitFor(() -> String.valueOf(shadowOf(stored.retreivedWebView).getLastLoadedUrl()).startsWith("javascript:set_app_data("));
        String js = shadowOf(stored.retreivedWebView).getLastLoadedUrl();
        // The overwritten values show up at x 10.25, the first point.
        assertTrue(js, js.contains("{\"x\":10.25,\"y\":3}") && js.contains("{\"x\":10.25,\"y\":0.25}"));
        switchRoomEq(stored, stored.retreivedGraphSwitch);
        // The right never had these bands set, so g -8 on the right means switching sent it the
        // left's bands.
        assertTrue(speakers.right().get(ROOMEQ).contains("\"g\":-8"));
        Intent again = click(stored, R.id.get_started, BassCalibrationMainActivity.class);
        // Measuring again from this screen marks the measurement screen with the
        // BassCalibrationRetrievedActivity extra "yes".
        assertEquals("yes", again.getStringExtra("BassCalibrationRetrievedActivity"));
        click(stored, R.id.backIcon, SpeakerSettings.class);
        click(stored, R.id.closeIcon, SweetSpotActivity.class);
    }

    @Test
    public void atAnAddedLocationAFailedRightOrLeftSpeakerShowsTheFailedScreenOnce() {
        BassCalibrationMainActivity main = Robolectric.buildActivity(BassCalibrationMainActivity.class).setup().get();
        main.findViewById(R.id.take_measurement).performClick();
        Device.waitFor(() -> main.take_measurement_button.getVisibility() == View.VISIBLE);
        assertEquals(1 << 19, BassCalibrationMainActivity.IRL1.length); // 288000 + 161867 samples, padded to a power of two
        main.findViewById(R.id.take_measurement).performClick();
        // Locations 3, 4 and 5 are added in turn. Each waits for its own fragmentToStart value and
        // the finish button before the next is added.
        for (int next = 3; next <= 5; next++) {
            int location = next;
            Device.waitFor(() -> main.fragmentToStart == location && main.finishHere.getVisibility() == View.VISIBLE);
            main.findViewById(R.id.tv_additional_measurement).performClick();
        }
        // This waits until the fifth location has moved on to its right speaker, so the failure
        // below falls on that speaker.
        Device.waitFor(() -> {
            TextView step = main.findViewById(R.id.tv1); // the fifth location has measured its left speaker
            return step != null && step.getText().toString().equals(main.getString(R.string.measuring_right_speaker));
        });
        RoomMicrophone.hearsSweep = false;
        Device.waitFor(() -> main.measurementFailedFrag != null && main.measurementFailedFrag.isResumed());
        // While a location has failed, the finish button is hidden.
        assertEquals(View.GONE, main.finishHere.getVisibility());
        // The first failed fragment is kept so the retry's new one can be told apart from it.
        Fragment rightFailed = main.measurementFailedFrag;
        main.findViewById(R.id.loc_retry).performClick();
        // The sweep is still unheard, so the retry fails again with a new fragment.
        Device.waitFor(() -> main.measurementFailedFrag != rightFailed && main.measurementFailedFrag.isResumed());
        Device.idle(500);
        // After the retry and half a second more, exactly one failed fragment is attached.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MeasurementFailedFragment).count());
        assertEquals(View.GONE, main.additionalMeasurement.getVisibility());
    }

    @Test
    public void aPauseOrBackDuringARecordingReleasesItsRecorderAndNoSweepPlaysAfterBack() {
        ActivityController<BassCalibrationMainActivity> screen = Robolectric.buildActivity(BassCalibrationMainActivity.class).setup();
        BassCalibrationMainActivity main = screen.get();
        main.findViewById(R.id.take_measurement).performClick();
        // The wait ends only once the first location's recorder is actually recording.
        Device.waitFor(() -> recorder(main) != null && recorder(main).getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
        AudioRecord first = recorder(main);
        screen.pause().resume(); // the resumed location measures again from its left speaker
        // Pausing left the first recorder uninitialized, and resuming started a new, different
        // recorder that is recording.
        Device.waitFor(() -> first.getState() == AudioRecord.STATE_UNINITIALIZED && recorder(main) != first
                && recorder(main) != null && recorder(main).getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
        AudioRecord second = recorder(main);
        // Left speaker sweep count just before leaving.
        long sweeps = sweeps(speakers.left());
        main.findViewById(R.id.backIcon).performClick();
        // Back asks for confirmation, and yes leaves the measurement.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn).performClick();
        Device.waitFor(() -> second.getState() == AudioRecord.STATE_UNINITIALIZED);
        // Two seconds of looper time with no new sweep request on the left.
        Device.idle(2000);
        assertEquals(sweeps, sweeps(speakers.left()));
    }

    /** The sweeps the speaker was asked to play. */
    private static long sweeps(SpeakerStandIn speaker) {
        // Counts logged requests that begin with the playsweep PUT, whatever their body.
        return speaker.requests().stream().filter(r -> r.startsWith("PUT /val/api/v1/playsweep")).count();
    }

    /**
     * May be null before the fragment starts recording, so callers check it first.
     */
    private static AudioRecord recorder(BassCalibrationMainActivity main) {
        return ((FirstLocationFragment) main.fragmentLocFirst).audioRecord;
    }

    /** The switch turns room EQ on in both speakers, then off again. */
    private void switchRoomEq(Activity screen, View roomEqSwitch) {
        // The switch goes on first and then off, so it ends where it began. Each state must reach
        // both speakers before the next click.
        for (String on : new String[]{"\"on\":1", "\"on\":0"}) {
            roomEqSwitch.performClick();
            Device.idle(100);
            Device.waitFor(() -> speakers.left().get(ROOMEQ).contains(on) && speakers.right().get(ROOMEQ).contains(on));
        }
        // Toggling room EQ starts no other screen.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** Waits until the app opens the troubleshooting screen (the screens it opened before are passed over). */
    private void opensTroubleshooting() {
        // A one-element array lets the lambda keep the match across waitFor's repeated calls.
        boolean[] opened = {false};
        Device.waitFor(() -> {
            // Drains started intents until one has TroubleshootActivity's component. filterEquals
            // ignores extras, and a later call skips anything opened before.
            for (Intent next; !opened[0] && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                opened[0] = next.filterEquals(new Intent(app, TroubleshootActivity.class));
            }
            return opened[0];
        });
    }

    private static Intent click(Activity activity, int id, Class<?> opens) {
        activity.findViewById(id).performClick();
        // A 100 ms looper step lets the click's work post its start. Only the started component's
        // class name is checked.
        Device.idle(100);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(opens.getName(), started.getComponent().getClassName());
        return started;
    }

}
