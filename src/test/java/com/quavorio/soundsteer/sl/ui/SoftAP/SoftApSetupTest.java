/*
 * Drives the soft-AP Wi-Fi setup through its screens with Robolectric against two speakers from
 * Speakers.start, checking the Wi-Fi config each speaker receives and the screen that follows.
 * setUpSpeaker walks one speaker from FindYourSpeakerActivity through the Wi-Fi settings round
 * trip, ConnectToBoardActivity and ConnectingBoardToWifiActivity, and returns the intent the last
 * screen starts; the tests call it once per speaker, first then second. Each test gets a fresh app
 * from Device.ready and a fresh Speakers that tearDown stops, and setUp stores "Home" as the last
 * SSID, which the connect screen must prefill.
 */
package com.quavorio.soundsteer.sl.ui.SoftAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.speaker_setup.WifiDoneActivity;
import com.quavorio.soundsteer.sl.ui.speaker_setup.WifiNotConnectedActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

import standin.Speakers;

@RunWith(RobolectricTestRunner.class)
public class SoftApSetupTest {
    /**
     * Path whose GET on a speaker is checked for the SSID and password it was sent.
     */
    private static final String WIFICONFIG = "/system/api/v1/wificonfig";
    private Application app;
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        app = Device.ready();
        speakers = Speakers.start();
        // What the BLE Wi-Fi form saved before its watchdog opened the soft-AP fallback.
        PreferenceManager.getInstance(app).setLastSSID("Home");
    }

    @After
    public void tearDown() {
        speakers.stop();
    }

    /**
     * Pops the next started activity from the shadow's queue, so each call returns a later start,
     * or null once none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The phone has joined this speaker's access point: the speaker is its gateway. */
    private void joinAccessPointOf(String host) throws Exception {
        byte[] ip = InetAddress.getByName(host).getAddress();
        DhcpInfo dhcp = new DhcpInfo();
        // Packs the bytes with the first one lowest, as DhcpInfo holds addresses, masking each
        // with 0xff because Java bytes are signed: bytes 1, 2, 3, 4 give 0x04030201, while an
        // unmasked byte of 200 (stored as -56) would set every higher bit.
        dhcp.gateway = (ip[0] & 0xff) | (ip[1] & 0xff) << 8 | (ip[2] & 0xff) << 16 | (ip[3] & 0xff) << 24;
        // The gateway has to be in WifiManager's DHCP info before the settings result arrives,
        // since that result is where the screen is expected to read it.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** FindYourSpeaker -> Wi-Fi settings -> ConnectToBoard -> ConnectingBoardToWifi; its next screen. */
    private Intent setUpSpeaker(String host) throws Exception {
        FindYourSpeakerActivity find = Robolectric.buildActivity(FindYourSpeakerActivity.class).setup().get();
        find.findViewById(R.id.goTo_wifi_settings).performClick();
        // The settings intent is kept so the result below can be delivered for this same request.
        Intent settings = shadowOf(find).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        // Without this pop, the next call to next(find) would return the settings start again
        // instead of the board screen.
        next(find); // the same start, from the list of all started activities
        joinAccessPointOf(host);
        // Returning from settings only after the gateway is set makes this speaker the joined
        // access point from the screen's view.
        shadowOf(find).receiveResult(settings, Activity.RESULT_OK, null);
        Intent board = next(find);
        assertEquals(host, board.getStringExtra("GATEWAY_IP"));

        // Each screen is built from the intent the previous one started, so extras such as
        // GATEWAY_IP and PASSWORD carry over.
        ConnectToBoardActivity connect = Robolectric.buildActivity(ConnectToBoardActivity.class, board).setup().get();
        assertEquals("Home", ((EditText) connect.findViewById(R.id.editTextWifi)).getText().toString());
        EditText password = connect.findViewById(R.id.editTextPass);
        password.setText("password1");
        // Ticking the box must reveal the password, which HideReturnsTransformationMethod shows.
        connect.findViewById(R.id.checkBox).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        connect.findViewById(R.id.buttonJoin).performClick();
        Intent connecting = next(connect);
        assertEquals("password1", connecting.getStringExtra("PASSWORD"));

        Activity sending = Robolectric.buildActivity(ConnectingBoardToWifiActivity.class, connecting).setup().get();
        // Polls for the sending screen's next start in at most 100 rounds with 50 ms sleeps, so a
        // speaker that never answers still ends the loop and next then returns null.
        for (int i = 0; i < 100 && shadowOf(sending).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            Device.idle(100);
        }
        return next(sending);
    }

    @Test
    public void bothSpeakersJoinTheNetworkThroughTheirAccessPoints() throws Exception {
        String[] hosts = Speakers.hosts();
        Intent after = setUpSpeaker(hosts[0]);
        // After the first speaker the flow returns to FindYourSpeakerActivity for the second, and
        // the left speaker holds "Home" and the password.
        assertEquals(FindYourSpeakerActivity.class.getName(), after.getComponent().getClassName());
        assertTrue(speakers.left().get(WIFICONFIG).contains("\"ssid\":\"Home\",\"password\":\"password1\""));

        // The second speaker's page says the first one joined "Home", with no way back.
        Activity second = Robolectric.buildActivity(FindYourSpeakerActivity.class, after).setup().get();
        // The intent that reopened FindYourSpeakerActivity is reused so the second page can report
        // the first result.
        assertEquals(app.getString(R.string.lexicon_sl_1_xxxxxxx1_wi_fi_setup_successful, "Home"),
                ((TextView) second.findViewById(R.id.caution_text)).getText().toString());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.backIcon).getVisibility());

        // After the second speaker the flow ends on WifiDoneActivity, and the right speaker holds
        // the same credentials.
        after = setUpSpeaker(hosts[1]);
        assertEquals(WifiDoneActivity.class.getName(), after.getComponent().getClassName());
        assertTrue(speakers.right().get(WIFICONFIG).contains("\"ssid\":\"Home\",\"password\":\"password1\""));
    }

    @Test
    public void aSpeakerThatDoesNotAnswerOpensWifiNotConnected() throws Exception {
        // With the left speaker not answering, the send fails and the error screen gets errorCode
        // -1 and the saved SSID.
        speakers.left().setAnswering(false);
        Intent after = setUpSpeaker(Speakers.hosts()[0]);
        assertEquals(WifiNotConnectedActivity.class.getName(), after.getComponent().getClassName());
        assertEquals(-1, after.getIntExtra("errorCode", 0));
        assertEquals("Home", after.getStringExtra("ssid"));
    }
}
