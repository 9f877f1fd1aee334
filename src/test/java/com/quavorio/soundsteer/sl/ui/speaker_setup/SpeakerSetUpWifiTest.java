/*
 * Robolectric tests of the BLE path of speaker setup: which screen follows a scan with zero, one,
 * two or three advertised speakers, how the Wi-Fi form hands the network to the speakers, and
 * where success, errors and silence lead. start seeds ShadowBleRadio with advertised names and
 * waits for the scan. wifiForm builds on it to reach WifiConfigFragment, and connect fills and
 * submits that form and returns the next started activity. ShadowBleRadio keeps static state, so
 * it is reset before and after each test.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.SoftAP.FindYourSpeakerActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.ShadowBleRadio;

@RunWith(RobolectricTestRunner.class)
public class SpeakerSetUpWifiTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.ready();
        ShadowBleRadio.reset();
    }

    @After
    public void tearDown() {
        ShadowBleRadio.reset();
    }

    /** Starts the setup with these devices advertising and waits for its BLE scan to begin. */
    static SpeakerSetUpActivity start(String... advertised) throws InterruptedException {
        // Names are advertised before the activity is built, so its first scan already sees them.
        ShadowBleRadio.advertise(advertised);
        final SpeakerSetUpActivity setup = Robolectric.buildActivity(SpeakerSetUpActivity.class).setup().get();
        // Either condition ends the wait, since by the time the main content is visible the scan
        // may already have ended and left no callback.
        Device.waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .getScanCallbacks().isEmpty() || setup.findViewById(R.id.viewMainContent).getVisibility() == View.VISIBLE);
        return setup;
    }

    static Fragment shown(SpeakerSetUpActivity setup) {
        // Returns the fragment currently in the setup container, or null when none has been added.
        return setup.getSupportFragmentManager().findFragmentById(R.id.frameLayoutSetUp);
    }

    /** Two speakers found, Search again (10 s), then the Wi-Fi form is shown. */
    static SpeakerSetUpActivity wifiForm() throws InterruptedException {
        SpeakerSetUpActivity setup = start("SL1-LEFT", "SL1-RIGHT");
        // Visible main content means the two-speaker result is on screen.
        Device.waitFor(() -> setup.findViewById(R.id.viewMainContent).getVisibility() == View.VISIBLE);
        // buttonNext acts as Search again here; idling 10.5 s lets the 10 s search run out so the
        // Wi-Fi form takes its place.
        setup.findViewById(R.id.buttonNext).performClick();
        Device.idle(10500);
        assertTrue(shown(setup) instanceof WifiConfigFragment);
        return setup;
    }

    static Intent connect(Activity setup, String ssid, String password) throws InterruptedException {
        ((EditText) setup.findViewById(R.id.editTextSsid)).setText(ssid);
        ((EditText) setup.findViewById(R.id.editTextPassword)).setText(password);
        setup.findViewById(R.id.buttonConnect).performClick();
        // peek leaves the intent in place, so the loop can test it once a second for up to 30 s;
        // the final get then takes it, or returns null if nothing started.
        for (int i = 0; i < 30 && shadowOf(setup).peekNextStartedActivity() == null; i++) {
            Device.idle(1000);
        }
        return shadowOf(setup).getNextStartedActivity();
    }

    @Test
    public void bothSpeakersJoinTheNetworkOverBle() throws Exception {
        SpeakerSetUpActivity setup = wifiForm();
        Intent next = connect(setup, "Home", "password1");
        assertEquals(WifiDoneActivity.class.getName(), next.getComponent().getClassName());
        // A successful join stores the SSID as the last one used.
        assertEquals("Home", PreferenceManager.getInstance(app).getLastSSID());
    }

    @Test
    public void theWifiChangeFormStillConnectsAfterTheAppWasLeft() throws Exception {
        // Advertising is set by hand because this screen is built directly rather than through
        // start.
        ShadowBleRadio.advertise("SL1-LEFT", "SL1-RIGHT");
        ActivityController<SpeakerSetupWifiResetActivity> controller = Robolectric.buildActivity(SpeakerSetupWifiResetActivity.class).setup();
        SpeakerSetupWifiResetActivity reset = controller.get();
        Device.waitFor(() -> reset.getSupportFragmentManager().findFragmentById(R.id.frameLayoutSetUp) instanceof WifiConfigFragment);
        // Leaving the app and coming back runs pause, stop, restart and resume; the form must
        // still connect afterwards.
        controller.pause().stop().restart().resume();
        Intent next = connect(reset, "Home", "password1");
        assertEquals(WifiDoneActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordEmptySsidAnd5GHzOpenWifiNotConnected() throws Exception {
        // A five-character password is the wrong-password case: the result intent carries error
        // code 0, the SSID and the first device's name.
        Intent next = connect(wifiForm(), "Home", "short");
        assertEquals(WifiNotConnectedActivity.class.getName(), next.getComponent().getClassName());
        // The default of -9 makes a missing extra fail the assert instead of passing as 0.
        assertEquals(0, next.getIntExtra("errorCode", -9));
        assertEquals("Home", next.getStringExtra("ssid"));
        assertEquals("SL1-LEFT", next.getStringExtra("device"));
        Activity failed = Robolectric.buildActivity(WifiNotConnectedActivity.class, next).setup().get();
        // The failure screen joins the not-connected line and the check-password hint with a
        // newline.
        assertEquals(app.getString(R.string.wifi_not_connected, "SL1-LEFT", "Home") + "\n"
                + app.getString(R.string.wifi_check_password), ((TextView) failed.findViewById(R.id.textViewMessage)).getText().toString());

        // An empty SSID gives code -1 and a toast, which is checked after the next screen has
        // opened.
        next = connect(wifiForm(), "", "password1");
        assertEquals(WifiNotConnectedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, next.getIntExtra("errorCode", -9));
        assertEquals(app.getString(R.string.configure_station_ssid_error), ShadowToast.getTextOfLatestToast());

        // 5180 MHz lies in the 5 GHz band; a scan result naming Home5 at that frequency makes the
        // app refuse it, again with code -1.
        ScanResult fiveGHz = new ScanResult();
        fiveGHz.SSID = "Home5";
        fiveGHz.frequency = 5180;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(fiveGHz));
        next = connect(wifiForm(), "Home5", "password1");
        assertEquals(WifiNotConnectedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, next.getIntExtra("errorCode", -9));
        assertEquals("Home5", next.getStringExtra("ssid"));
    }

    @Test
    public void speakersSilentOverBleLeadToTheSoftApFallbackOnce() throws Exception {
        // The speakers still advertise but no longer reply over BLE.
        ShadowBleRadio.setAnswering(false);
        SpeakerSetUpActivity setup = wifiForm();
        ((EditText) setup.findViewById(R.id.editTextSsid)).setText("Home");
        setup.findViewById(R.id.buttonConnect).performClick();
        // Nothing at 89 s and the fallback at 90 s shows that the soft-AP screen opens in that
        // last second after Connect, not earlier.
        Device.idle(89000);
        assertEquals(null, shadowOf(setup).peekNextStartedActivity());
        Device.idle(1000);
        assertEquals(FindYourSpeakerActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());

        // Already in soft-AP mode: the fallback is not opened again.
        PreferenceManager.getInstance(app).setIsSoftApMode(true);
        setup = wifiForm();
        setup.findViewById(R.id.buttonConnect).performClick();
        Device.idle(91000);
        assertEquals(null, shadowOf(setup).peekNextStartedActivity());
    }

    @Test
    public void setupScreensButtonsDoWhatTheirHandlersSay() throws Exception {
        // Both screens share one scanner, so the active scan count is read again just before each
        // click.
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        for (Activity screen : new Activity[]{start(),
                Robolectric.buildActivity(SpeakerSetupWifiResetActivity.class).setup().get()}) {
            // Idles 20.5 s so the click comes after the first search's time is up.
            Device.idle(20500);
            int scans = shadowOf(scanner).getActiveScans().size();
            screen.findViewById(R.id.buttonNext).performClick(); // Search again: buttonTurnOnBtClick
            Device.idle(100);
            // Search again must register exactly one more active scan.
            assertEquals(scans + 1, shadowOf(scanner).getActiveScans().size());
            screen.findViewById(R.id.textView422).performClick(); // setup mode: clickSpin
            Device.idle(100);
            assertEquals(SetupModeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // Opening setup mode also finishes the screen it came from.
            assertTrue(screen.isFinishing());
        }
        // Close is checked only on the Wi-Fi reset screen.
        Activity screen = Robolectric.buildActivity(SpeakerSetupWifiResetActivity.class).setup().get();
        screen.findViewById(R.id.imageViewClose).performClick(); // clickClose
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noneOneOrMoreThanTwoSpeakersFound() throws Exception {
        // Only other devices around: troubleshooting.
        SpeakerSetUpActivity setup = start("Headphones");
        // With no SL1 name seen after 20.5 s, the troubleshooting screen opens.
        Device.idle(20500);
        assertEquals(TroubleshootActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());

        // One speaker: NoSpeakerFragment, whose reset opens the setup-mode note.
        setup = start("SL1-LEFT");
        Device.idle(20500);
        assertTrue(shown(setup) instanceof NoSpeakerFragment);
        // The one-speaker fragment sets the title to the only-one-speaker text.
        assertEquals(app.getString(R.string.only_one_speaker_found), ((TextView) setup.findViewById(R.id.textViewTitle)).getText().toString());
        setup.findViewById(R.id.btnReset).performClick();
        assertEquals(SetupModeActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());

        // Three speakers (the first scan stops at two; Search again sees all): tick two, Next.
        setup = start("SL1-LEFT", "SL1-RIGHT", "SL1-OTHER");
        // Search again, then 10.5 s for it to end with all three names.
        setup.findViewById(R.id.buttonNext).performClick();
        Device.idle(10500);
        assertTrue(shown(setup) instanceof MoreSpeakerFragment);
        RecyclerView list = setup.findViewById(R.id.recyclerVieWifiList);
        // All three speakers are listed; rows 0 and 2 are ticked, so the chosen pair need not be
        // adjacent.
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // With two rows ticked, Next leads to the Wi-Fi form.
        setup.findViewById(R.id.btnNext).performClick();
        Device.idle(100);
        assertTrue(shown(setup) instanceof WifiConfigFragment);

        // The same picker when the speakers change their Wi-Fi.
        ShadowBleRadio.advertise("SL1-LEFT", "SL1-RIGHT", "SL1-OTHER");
        SpeakerSetupWifiResetActivity reset = Robolectric.buildActivity(SpeakerSetupWifiResetActivity.class).setup().get();
        // The reset screen must reach the same picker from its own scan.
        Device.waitFor(() -> reset.getSupportFragmentManager().findFragmentById(R.id.frameLayoutSetUp) instanceof MoreSpeakerFragment);
    }
}
