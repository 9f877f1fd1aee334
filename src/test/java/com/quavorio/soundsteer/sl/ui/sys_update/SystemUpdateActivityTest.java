/*
 * Runs the firmware update flow under Robolectric against two test speakers that answer over HTTP
 * and record the requests they get. Each test starts from a paired app in which the left speaker
 * is expected to report 1.0.0 and the right 1.0.1. Saving the distance in setup asks both speakers
 * about an update, and SystemUpdateActivity then polls them. It opens OTASuccessFragment when the
 * reported versions differ from its extras and OTAFailedFragment when they do not. Retry and skip
 * on the failure screen, polling after a screen closes, and progress counting are checked too.
 */
package com.quavorio.soundsteer.sl.ui.sys_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.channel_selection.DistanceSetActivity3;
import com.quavorio.soundsteer.sl.ui.sweet_spot.SweetSpotActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Speakers;

@RunWith(RobolectricTestRunner.class)
public class SystemUpdateActivityTest {
    private static final String OTA = "/system/api/v1/otaaction";
    private static final String VERSION = "/system/api/v1/version";
    /**
     * Reply to the update action that leads setup to start an update on a speaker; a reply with
     * status 3 leads to the failure screen instead.
     */
    private static final String UPDATE = "{\"result\":\"OK\",\"status\":1,\"update\":true,\"firmware\":\"2.0.0\"}";
    private Application app;
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        app = Device.ready();
        speakers = Speakers.start();
        speakers.pair(app);
        // The two versions differ, so each assertion on the extras proves that each speaker's own
        // version was passed on, not one copied to both.
        speakers.right().set("/system/api/v1/version", "{\"result\":\"OK\",\"firmware\":\"1.0.1\"}");
    }

    @After
    public void tearDown() {
        speakers.stop();
    }

    /**
     * Each pass sleeps 25 ms of real time so the app's HTTP threads can answer, then runs 100 ms
     * of main looper time. It gives up after 400 passes, about 10 s real and 40 s looper time. The
     * peek leaves the intent in place; the final get takes it, so a later call sees the next
     * started screen.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 400 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            Device.idle(100);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Built without extras, as setup opens it; the screen it opens after Save shows whether an
     * update started.
     */
    private static Intent saveDistanceInSetup() throws InterruptedException {
        DistanceSetActivity3 distance = Robolectric.buildActivity(DistanceSetActivity3.class).setup().get();
        distance.findViewById(R.id.buttonSave).performClick();
        return next(distance);
    }

    @Test
    public void anUpdateRunsOnBothSpeakersAndChangedVersionsShowSuccess() throws Exception {
        speakers.left().set(OTA, UPDATE);
        speakers.right().set(OTA, UPDATE);
        Intent update = saveDistanceInSetup();
        assertEquals(SystemUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("1.0.0", update.getStringExtra("LeftFirmwareInfo"));
        assertEquals("1.0.1", update.getStringExtra("RightFirmwareInfo"));
        assertTrue(speakers.left().requests().toString().contains("{\"action\":\"start\"}"));
        assertTrue(speakers.right().requests().toString().contains("{\"action\":\"start\"}"));

        SystemUpdateActivity screen = Robolectric.buildActivity(SystemUpdateActivity.class, update).setup().get();
        // 20 s of looper time lets the screen's timed checks run to their end before the next
        // screen is read.
        Device.idle(20000);
        assertEquals(OTASuccessFragment.class.getName(), next(screen).getComponent().getClassName());
        OTASuccessFragment done = Robolectric.buildActivity(OTASuccessFragment.class).setup().get();
        done.findViewById(R.id.btnDone).performClick();
        assertEquals(SweetSpotActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unchangedVersionsShowTheFailureWhoseRetryAndSkipWork() throws Exception {
        // These extras equal the versions the speakers still report, so nothing changed and the
        // failure screen must follow.
        Intent update = new Intent(app, SystemUpdateActivity.class)
                .putExtra("LeftFirmwareInfo", "1.0.0").putExtra("RightFirmwareInfo", "1.0.1");
        SystemUpdateActivity screen = Robolectric.buildActivity(SystemUpdateActivity.class, update).setup().get();
        Device.idle(20000);
        Intent failed = next(screen);
        assertEquals(OTAFailedFragment.class.getName(), failed.getComponent().getClassName());

        // With an update on offer again, retry must reopen the update screen carrying the same old
        // versions.
        speakers.left().set(OTA, UPDATE);
        OTAFailedFragment retry = Robolectric.buildActivity(OTAFailedFragment.class, failed).setup().get();
        retry.findViewById(R.id.btnConnectRetry_update).performClick();
        Intent again = next(retry);
        assertEquals(SystemUpdateActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("1.0.0", again.getStringExtra("LeftFirmwareInfo"));
        assertEquals("1.0.1", again.getStringExtra("RightFirmwareInfo"));

        // Skip leaves the flow for the sweet spot, marked as coming from speaker setup.
        retry.findViewById(R.id.skip_update).performClick();
        Intent skipped = shadowOf(retry).getNextStartedActivity();
        assertEquals(SweetSpotActivity.class.getName(), skipped.getComponent().getClassName());
        assertEquals("speakersetup", skipped.getStringExtra("path"));
    }

    @Test
    public void aSpeakerReportingAFailedUpdateOpensTheFailureScreen() throws Exception {
        speakers.right().set(OTA, "{\"result\":\"OK\",\"status\":3}");
        Intent failed = saveDistanceInSetup();
        assertEquals(OTAFailedFragment.class.getName(), failed.getComponent().getClassName());
        assertEquals("1.0.0", failed.getStringExtra("LeftFirmwareInfo"));
        assertEquals("1.0.1", failed.getStringExtra("RightFirmwareInfo"));
    }

    private Intent updateFrom100And101(Class<?> screen) {
        return new Intent(app, screen).putExtra("LeftFirmwareInfo", "1.0.0").putExtra("RightFirmwareInfo", "1.0.1");
    }

    /**
     * Counts the left speaker's recorded requests that mention "status", one per poll the failure
     * screen makes.
     */
    private long statusPolls() {
        return speakers.left().requests().stream().filter(r -> r.contains("\"status\"")).count();
    }

    @Test
    public void theFailureScreenPassesTheOldVersionsOnAndALeftScreenStopsPolling() throws Exception {
        speakers.right().set(OTA, "{\"result\":\"OK\",\"status\":3}");
        OTAFailedFragment retry = Robolectric.buildActivity(OTAFailedFragment.class, updateFrom100And101(OTAFailedFragment.class)).setup().get();
        retry.findViewById(R.id.btnConnectRetry_update).performClick();
        Intent again = next(retry);
        assertEquals(OTAFailedFragment.class.getName(), again.getComponent().getClassName());
        assertEquals("1.0.0", again.getStringExtra("LeftFirmwareInfo"));
        assertEquals("1.0.1", again.getStringExtra("RightFirmwareInfo"));

        speakers.left().set(OTA, "{\"result\":\"OK\",\"status\":0}");
        ActivityController<OTAFailedFragment> polling = Robolectric.buildActivity(OTAFailedFragment.class, again).setup();
        // One poll is expected from this click. The test waits for it, destroys the screen, and
        // then runs 6 s more: the count must stay the same and no screen may start.
        long polls = statusPolls() + 1;
        polling.get().findViewById(R.id.btnConnectRetry_update).performClick();
        Device.waitFor(() -> statusPolls() == polls);
        Thread.sleep(300);
        Device.idle(100);
        polling.pause().stop().destroy();
        Device.idle(6000);
        Thread.sleep(300);
        assertEquals(polls, statusPolls());
        assertEquals(null, shadowOf(polling.get()).getNextStartedActivity());
    }

    @Test
    public void aScreenSentToTheBackgroundAndBackStillFindsTheUpdate() throws Exception {
        speakers.left().set(VERSION, "{\"result\":\"OK\",\"firmware\":\"2.0.0\"}");
        speakers.right().set(VERSION, "{\"result\":\"OK\",\"firmware\":\"2.0.1\"}");
        ActivityController<SystemUpdateActivity> screen = Robolectric.buildActivity(SystemUpdateActivity.class, updateFrom100And101(SystemUpdateActivity.class)).setup();
        Device.idle(5000);
        // Stopping halfway and then resuming must not lose the polling; the new versions 2.0.0 and
        // 2.0.1 still lead to success.
        screen.pause().stop();
        Device.idle(5000);
        screen.restart().resume();
        Device.idle(20000);
        assertEquals(OTASuccessFragment.class.getName(), next(screen.get()).getComponent().getClassName());
    }

    @Test
    public void aSpeakerAnsweringAnErrorWhileRebootingIsAskedAgain() throws Exception {
        // The left speaker gets no version reply at first. The screen must ask again after the
        // failed answer; once a GET has reached it, the reply becomes 2.0.0, and success must
        // still follow.
        speakers.left().set(VERSION, null);
        speakers.right().set(VERSION, "{\"result\":\"OK\",\"firmware\":\"2.0.1\"}");
        SystemUpdateActivity screen = Robolectric.buildActivity(SystemUpdateActivity.class, updateFrom100And101(SystemUpdateActivity.class)).setup().get();
        Device.idle(20000);
        Device.waitFor(() -> speakers.left().requests().toString().contains("GET " + VERSION));
        Thread.sleep(300);
        speakers.left().set(VERSION, "{\"result\":\"OK\",\"firmware\":\"2.0.0\"}");
        assertEquals(OTASuccessFragment.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void aScreenOpenedAgainAfterOneWasLeftCountsItsProgressFromTheStart() throws Exception {
        ActivityController<SystemUpdateActivity> left = Robolectric.buildActivity(SystemUpdateActivity.class, updateFrom100And101(SystemUpdateActivity.class)).setup();
        Device.idle(5000);
        // The first screen is destroyed after 5 s of looper time. If its elapsed time carried
        // over, the second screen would show more than its own 10.5 s of progress.
        left.pause().stop().destroy();
        SystemUpdateActivity again = Robolectric.buildActivity(SystemUpdateActivity.class, updateFrom100And101(SystemUpdateActivity.class)).setup().get();
        Device.idle(10500);
        // After 10500 ms of its own looper time, the new screen shows 10%.
        assertEquals("10%", ((TextView) again.findViewById(R.id.ota_progress)).getText().toString());
    }
}
