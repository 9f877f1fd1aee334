/*
 * Tests the WiSA hub search. From the settings hub, the wireless row opens WisaHubConfiguration
 * with the WiSA state as the wisa extra, and its search button opens WisaHubSearching. The search
 * sends a WiSA reset to both speakers, then polls the left speaker's status. A connected status
 * leads to WisaHubConnected. Running out of tries leads back to the configuration with wisa "no".
 * A silent speaker or one that is not stored leads to TroubleshootActivity.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import static com.quavorio.soundsteer.sl.ui.settings.Screens.click;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.started;
import static com.quavorio.soundsteer.sl.ui.settings.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.speaker_setup.TroubleshootActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SpeakerStandIn;
import standin.Speakers;

@RunWith(RobolectricTestRunner.class)
public class WisaHubTest {
    private static final String STATUS = "/system/api/v1/wisastatus";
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

    /**
     * Counts request lines that start with the prefix, so repeated polls show as counts above 1.
     * An empty log gives 0.
     */
    private static int count(SpeakerStandIn speaker, String request) {
        int n = 0;
        for (String line : speaker.requests()) {
            if (line.startsWith(request)) {
                n++;
            }
        }
        return n;
    }

    /** Opens the wireless row of the settings and starts the search from its screen. */
    private WisaHubSearching search(String wisa) throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A nonzero count only shows that the hub asked. The 500 ms idle that follows lets the
        // answer be applied before the wireless row reads it.
        until("the WiSA state", 10000, () -> count(speakers.left(), "GET " + STATUS) > 0);
        Device.idle(500);
        click(settings, R.id.wirelessConfig);
        Intent wireless = started(settings);
        // The caller passes the wisa value it expects from how the status was seeded: "yes" after
        // connected 1.
        assertEquals(wisa, wireless.getStringExtra("wisa"));
        WisaHubConfiguration configuration = Robolectric.buildActivity(WisaHubConfiguration.class, wireless).setup().get();
        click(configuration, R.id.buttonSearch);
        return Robolectric.buildActivity(WisaHubSearching.class, started(configuration)).setup().get();
    }

    /** Ends the app's pauses between polls; a cut pause counts as a poll that found no hub. */
    private static void cutThePause() {
        // Interrupts only other threads that are inside a doInBackground of WisaHubSearching or of
        // a class whose name starts with it, so the poll loop is hit and the test thread is not.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (thread != Thread.currentThread() && frame.getClassName().startsWith(WisaHubSearching.class.getName())
                        && frame.getMethodName().equals("doInBackground")) {
                    thread.interrupt();
                }
            }
        }
    }

    @Test
    public void searchResetsBothSpeakersAndPollsUntilTheHubIsConnected() throws Exception {
        speakers.left().set(STATUS, "{\"result\":\"OK\",\"connected\":1}");
        WisaHubSearching searching = search("yes");
        Screens.waitStarted(searching, WisaHubConnected.class, 15000);
        // Exactly one reset per speaker: the polls repeat only the status GET, not the reset.
        assertEquals(1, count(speakers.left(), "PUT /system/api/v1/wisareset"));
        assertEquals(1, count(speakers.right(), "PUT /system/api/v1/wisareset"));

        WisaHubConnected connected = Robolectric.buildActivity(WisaHubConnected.class, started(searching)).setup().get();
        click(connected, R.id.buttonDone);
        assertEquals(SettingsActivity.class.getName(), started(connected).getComponent().getClassName());
    }

    @Test
    public void searchThatRunsOutOfTriesGoesBackToTheConfigurationWithNoHub() throws Exception {
        // The reset answer reports no hub, so the search has to use up its tries.
        speakers.left().set("/system/api/v1/wisareset", "{\"result\":\"OK\",\"hub\":false}");
        WisaHubSearching searching = search("no");
        // The settings hub's own read already counts once, so a count above 1 means the search has
        // started polling before any pause is cut.
        until("a first poll", 15000, () -> count(speakers.left(), "GET " + STATUS) > 1);
        // Cutting every pause on each check runs through the remaining tries quickly until the
        // screen starts whatever comes next.
        until("the last try", 20000, () -> {
            cutThePause();
            Intent next = shadowOf(searching).peekNextStartedActivity();
            return next != null;
        });
        Intent back = started(searching);
        assertEquals(WisaHubConfiguration.class.getName(), back.getComponent().getClassName());
        assertEquals("no", back.getStringExtra("wisa"));
        WisaHubConfiguration configuration = Robolectric.buildActivity(WisaHubConfiguration.class, back).setup().get();
        // The configuration screen opened with wisa "no" must show the not-connected text.
        assertEquals(configuration.getString(R.string.wisa_not_connected),
                ((TextView) configuration.findViewById(R.id.textViewWisaStatus)).getText().toString());
        click(configuration, R.id.backIcon);
        assertEquals(SettingsActivity.class.getName(), started(configuration).getComponent().getClassName());
    }

    @Test
    public void aSpeakerThatDoesNotAnswerTheResetOpensTheTroubleshooting() throws Exception {
        speakers.left().setAnswering(false);
        // Built without an intent and facing a silent left speaker, the search must end at
        // troubleshooting.
        WisaHubSearching searching = Robolectric.buildActivity(WisaHubSearching.class).setup().get();
        Screens.waitStarted(searching, TroubleshootActivity.class, 20000);
    }

    @Test
    public void aSpeakerThatIsNotStoredOpensTheTroubleshooting() throws Exception {
        for (String speaker : new String[]{"left", "right"}) {
            // Pairing again in each round restores the speaker cleared in the round before, so
            // only this round's speaker is missing.
            speakers.pair(app);
            PreferenceManager.getInstance(app).saveStringPref(speaker, null);
            WisaHubSearching searching = Robolectric.buildActivity(WisaHubSearching.class).setup().get();
            Screens.waitStarted(searching, TroubleshootActivity.class, 5000);
            // Takes the troubleshooting intent that waitStarted only peeked.
            started(searching);
        }
    }
}
