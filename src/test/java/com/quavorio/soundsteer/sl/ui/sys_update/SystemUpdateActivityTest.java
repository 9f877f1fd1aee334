package com.quavorio.soundsteer.sl.ui.sys_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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

import standin.Speakers;

@RunWith(RobolectricTestRunner.class)
public class SystemUpdateActivityTest {
    private static final String OTA = "/system/api/v1/otaaction";
    private static final String UPDATE = "{\"result\":\"OK\",\"status\":1,\"update\":true,\"firmware\":\"2.0.0\"}";
    private Application app;
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        app = Device.ready();
        speakers = Speakers.start();
        speakers.pair(app);
        speakers.right().set("/system/api/v1/version", "{\"result\":\"OK\",\"firmware\":\"1.0.1\"}");
    }

    @After
    public void tearDown() {
        speakers.stop();
    }

    private static Intent next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 400 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            Device.idle(100);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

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
        Device.idle(20000);
        assertEquals(OTASuccessFragment.class.getName(), next(screen).getComponent().getClassName());
        OTASuccessFragment done = Robolectric.buildActivity(OTASuccessFragment.class).setup().get();
        done.findViewById(R.id.btnDone).performClick();
        assertEquals(SweetSpotActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unchangedVersionsShowTheFailureWhoseRetryAndSkipWork() throws Exception {
        Intent update = new Intent(app, SystemUpdateActivity.class)
                .putExtra("LeftFirmwareInfo", "1.0.0").putExtra("RightFirmwareInfo", "1.0.1");
        SystemUpdateActivity screen = Robolectric.buildActivity(SystemUpdateActivity.class, update).setup().get();
        Device.idle(20000);
        Intent failed = next(screen);
        assertEquals(OTAFailedFragment.class.getName(), failed.getComponent().getClassName());

        speakers.left().set(OTA, UPDATE);
        OTAFailedFragment retry = Robolectric.buildActivity(OTAFailedFragment.class, failed).setup().get();
        retry.findViewById(R.id.btnConnectRetry_update).performClick();
        Intent again = next(retry);
        assertEquals(SystemUpdateActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("1.0.0", again.getStringExtra("LeftFirmwareInfo"));
        assertEquals("1.0.1", again.getStringExtra("RightFirmwareInfo"));

        retry.findViewById(R.id.skip_update).performClick();
        Intent skipped = shadowOf(retry).getNextStartedActivity();
        assertEquals(SweetSpotActivity.class.getName(), skipped.getComponent().getClassName());
        assertEquals("speakersetup", skipped.getStringExtra("path"));
    }

    @Test
    public void aSpeakerReportingAFailedUpdateOpensTheFailureScreen() throws Exception {
        speakers.right().set(OTA, "{\"result\":\"OK\",\"status\":3}");
        assertEquals(OTAFailedFragment.class.getName(), saveDistanceInSetup().getComponent().getClassName());
    }
}
