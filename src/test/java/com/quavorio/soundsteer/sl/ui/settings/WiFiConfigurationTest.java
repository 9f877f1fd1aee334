/*
 * Tests the Wi-Fi change flow. WiFiConfiguration shows the phone's current network, and a
 * confirmed change sends a Wi-Fi reset to both speakers before WifiChangeSettings opens. That
 * screen sends the user to the system Wi-Fi settings. After the return it waits for the speakers,
 * then opens SpeakerSetupWifiResetActivity, unless it was closed in the meantime. setUp gives the
 * WifiManager shadow a connection named Home. A missing or silent left speaker must open
 * TroubleshootActivity without the right speaker ever getting a reset.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import static com.quavorio.soundsteer.sl.ui.settings.Screens.click;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.started;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.speaker_setup.SpeakerSetupWifiResetActivity;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.SpeakerStandIn;
import standin.Speakers;

@RunWith(RobolectricTestRunner.class)
public class WiFiConfigurationTest {
    /**
     * Request-line prefix of the Wi-Fi reset, matched by asked against a speaker's log.
     */
    private static final String RESET = "PUT /system/api/v1/wifireset";
    private Application app;
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        app = Device.ready();
        speakers = Speakers.start();
        speakers.pair(app);
        // The screen shows the SSID from WifiManager's connection info, so setting Home on the
        // shadow is what resetFromTheDialog checks for.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void tearDown() {
        speakers.stop();
    }

    private static boolean asked(SpeakerStandIn speaker) {
        for (String line : speaker.requests()) {
            if (line.startsWith(RESET)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the screen, checks that it shows Home, then clicks change and yes in the dialog. It
     * returns at once, without waiting for any request.
     */
    private WiFiConfiguration resetFromTheDialog() {
        WiFiConfiguration wifi = Robolectric.buildActivity(WiFiConfiguration.class).setup().get();
        assertEquals("Home", ((TextView) wifi.findViewById(R.id.current_connected_wifi)).getText().toString());
        click(wifi, R.id.change_wifi);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yesbtn));
        return wifi;
    }

    /** Ends the app's wait for the speakers to come back; the code goes on as after the full wait. */
    private static void cutTheWait() {
        // Scans the stack of every live thread. Any other thread with a frame from
        // WifiChangeSettings, or a class whose name starts with it such as a nested class, is
        // interrupted. This happens once per matching frame, so one thread can get several
        // interrupts. The calling thread is skipped so the test itself keeps running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (thread != Thread.currentThread() && frame.getClassName().startsWith(WifiChangeSettings.class.getName())) {
                    thread.interrupt();
                }
            }
        }
    }

    @Test
    public void resetBothSpeakersThenWifiSettingsThenTheBlePairing() throws Exception {
        WiFiConfiguration wifi = resetFromTheDialog();
        // The dialog is gone after yes. The change screen is expected only once both speakers have
        // been sent the reset.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Screens.waitStarted(wifi, WifiChangeSettings.class, 10000);
        assertTrue(asked(speakers.left()) && asked(speakers.right()));

        // Builds the change screen from the intent the configuration screen started, so it gets
        // that intent's extras.
        WifiChangeSettings change = Robolectric.buildActivity(WifiChangeSettings.class, started(wifi)).setup().get();
        click(change, R.id.goTo_wifi_settings);
        Intent settings = started(change);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        // A canceled return from the system Wi-Fi settings starts the wait. The loop below cuts it
        // on every poll until the pairing screen is started.
        shadowOf(change).receiveResult(settings, Activity.RESULT_CANCELED, null);
        until("the BLE pairing", 5000, () -> {
            cutTheWait();
            Intent next = shadowOf(change).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(SpeakerSetupWifiResetActivity.class.getName());
        });
        // The pairing screen's return is not taken for the Wi-Fi settings' one: no new wait.
        assertEquals(-1, shadowOf(change).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void closingDuringTheWaitOpensNoPairing() throws Exception {
        // Built without an intent, this screen is closed during the wait and destroyed. The cut
        // wait must then start nothing.
        ActivityController<WifiChangeSettings> controller = Robolectric.buildActivity(WifiChangeSettings.class).setup();
        WifiChangeSettings change = controller.get();
        click(change, R.id.goTo_wifi_settings);
        shadowOf(change).receiveResult(started(change), Activity.RESULT_CANCELED, null);
        click(change, R.id.closeIcon);
        controller.pause().stop().destroy();
        cutTheWait();
        // The sleep and idle let the interrupted thread run on and post anything it would start
        // before the check.
        Thread.sleep(200);
        Device.idle(100);
        assertNull(shadowOf(change).peekNextStartedActivity());
    }

    @Test
    public void noStoredLeftSpeakerOpensTheTroubleshooting() throws Exception {
        // Clearing the stored left speaker must end the flow at troubleshooting before the right
        // speaker gets a reset.
        PreferenceManager.getInstance(app).saveStringPref("left", null);
        WiFiConfiguration wifi = resetFromTheDialog();
        Screens.waitStarted(wifi, TroubleshootActivity.class, 5000);
        assertFalse(asked(speakers.right()));
    }

    @Test
    public void aLeftSpeakerThatDoesNotAnswerKeepsTheRightOneAndOpensTheTroubleshooting() throws Exception {
        // The left speaker stays silent, and 40 s are allowed. The right speaker still gets no
        // reset, so a failure on the left ends the flow.
        speakers.left().setAnswering(false);
        WiFiConfiguration wifi = resetFromTheDialog();
        Screens.waitStarted(wifi, TroubleshootActivity.class, 40000);
        assertFalse(asked(speakers.right()));
    }
}
