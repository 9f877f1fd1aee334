/*
 * Robolectric tests of SweetSpotActivity and the preset, grill and not-connected screens it opens.
 * setUp starts the Speakers helper, pairs it with the app and seeds the left speaker's beam width
 * and first sweet spot. Tests then drive the hub through its public fields and check both the
 * views and the data or requests each speaker received. loaded waits until the preset data exist
 * and the volume text reads 20 dB, which the tests take as the end of loading.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.soundsteer.sl.Device;
import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.settings.SettingsActivity;
import com.quavorio.soundsteer.sl.ui.speaker_setup.SetupModeActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;
import com.quavorio.soundsteer.sl.utils.RequestCodes;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Speakers;

@RunWith(RobolectricTestRunner.class)
public class SweetSpotActivityTest {
    /**
     * Path of the presets resource on each speaker; tests seed it, read it back and match requests
     * against it.
     */
    private static final String PRESETS = "/system/api/v1/presets";
    private Application app;
    private Speakers speakers;

    @Before
    public void setUp() throws Exception {
        app = Device.ready();
        // The reset flag is static and one test sets it, so it is cleared before every test.
        RequestCodes.REQUEST_RESET_SWEETSPOT = false;
        speakers = Speakers.start();
        speakers.pair(app);
        // Width 35 and appData spot-a come back in the webview call the hub makes on load; the
        // direction 1.5/2.5 shows up again inside a newly saved preset.
        speakers.left().set("/val/api/v1/beamwidth", "{\"result\":\"OK\",\"width\":35}");
        speakers.left().set("/val/api/v1/sweetspot/1", "{\"result\":\"OK\",\"direction\":{\"left\":1.5,\"right\":2.5},"
                + "\"delay\":{\"left\":0.0,\"right\":0.0},\"gain\":{\"left\":0.0,\"right\":0.0},\"appData\":\"spot-a\"}");
    }

    @After
    public void tearDown() {
        speakers.stop();
    }

    private static SweetSpotActivity loaded(SweetSpotActivity hub) throws InterruptedException {
        // Both conditions must hold: the preset value is set and the volume label reads 20 dB.
        Device.waitFor(() -> hub.leftRytValuePreset != null && hub.decibleValue.getText().toString().equals("20 dB"));
        return hub;
    }

    private static String next(SweetSpotActivity hub) {
        return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void hubShowsTheSpeakersValuesAndSetsTheVolumeOnBoth() throws Exception {
        // With the volume switch on, the top slider is shown and the other one hidden.
        PreferenceManager.getInstance(app).setVolumeSwitchStatus(true);
        SweetSpotActivity hub = loaded(Robolectric.buildActivity(SweetSpotActivity.class).setup().get());
        // The hub passes the seeded appData and beam width to its webview as
        // set_app_data("spot-a",35).
        assertEquals("javascript:set_app_data(\"spot-a\",35)", shadowOf(hub.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, hub.volume_view_top.getVisibility());
        assertEquals(View.GONE, hub.volume_view.getVisibility());

        // Calls the listener directly as a user move to 42; the label changes at once, and both
        // speakers later receive 42 on their volume path.
        shadowOf(hub.volumeSliderTop).getOnSeekBarChangeListener().onProgressChanged(hub.volumeSliderTop, 42, true);
        assertEquals("42 dB", hub.decibleValueTop.getText().toString());
        Device.waitFor(() -> speakers.left().get("/val/api/v1/volume").contains("42")
                && speakers.right().get("/val/api/v1/volume").contains("42"));

        hub.setting_icon.performClick();
        assertEquals(SettingsActivity.class.getName(), next(hub));
        // The close-settings broadcast with path "settings" brings the hub back to the front with
        // CLEAR_TOP.
        app.sendBroadcast(new Intent(SweetSpotActivity.ACTION_CLOSE_SETTINGS).putExtra("path", "settings"));
        Device.idle(100);
        Intent front = shadowOf(hub).getNextStartedActivity();
        assertEquals(SweetSpotActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void presetsAreListedAddedAppliedAndDeletedOnBothSpeakers() throws Exception {
        // One preset named Concert, with beam width 60 and appData spot-b, stored the same on both
        // speakers.
        String concert = "{\"result\":\"OK\",\"presets\":[[1,\"Concert\",{\"name\":\"Concert\",\"beamwidth\":60,"
                + "\"sweetspot\":{\"appData\":\"spot-b\"}}]]}";
        speakers.left().set(PRESETS, concert);
        speakers.right().set(PRESETS, concert);
        ActivityController<SweetSpotActivity> controller = Robolectric.buildActivity(SweetSpotActivity.class).setup();
        SweetSpotActivity hub = loaded(controller.get());
        ViewGroup overlays = hub.findViewById(R.id.flContainer);
        // Overlay count before the dialog opens; the loading overlay added while presets load must
        // be gone again afterwards.
        int shown = overlays.getChildCount();

        hub.preset_icon.performClick();
        Device.waitFor(() -> hub.isPresetDialogVisible);
        // An extra second lets the list fill before rows are read.
        Device.idle(1000);
        SweetSpotPresets presets = (SweetSpotPresets) hub.getSupportFragmentManager().findFragmentByTag("presets");
        assertEquals(View.VISIBLE, hub.blurr.getVisibility());
        assertEquals(shown, overlays.getChildCount()); // the loading overlay is gone
        assertEquals("Concert", rowTitle(presets.listView, 0).getText().toString());

        presets.addPreset.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.preset_name)).setText("Movie");
        add.findViewById(R.id.save).performClick();
        // Saving Movie adds a second row and writes the current beam width 35 and the seeded
        // direction to both speakers.
        Device.waitFor(() -> presets.listView.getChildCount() == 2);
        assertEquals("Movie", rowTitle(presets.listView, 1).getText().toString());
        for (String stored : new String[]{speakers.left().get(PRESETS), speakers.right().get(PRESETS)}) {
            assertTrue(stored, stored.contains("\"name\":\"Movie\",\"beamwidth\":35,\"sweetspot\":{")
                    && stored.contains("\"direction\":{\"left\":1.5,\"right\":2.5}"));
        }

        // Tapping Concert applies it: label and webview take its name, spot-b and 60, and the
        // right speaker gets the applypreset PUT.
        rowTitle(presets.listView, 0).performClick();
        Device.waitFor(() -> hub.preset_applied);
        assertEquals("Concert", hub.presetText.getText().toString());
        assertEquals("javascript:set_app_data(\"spot-b\",60)", shadowOf(hub.webView).getLastLoadedUrl());
        assertTrue(speakers.right().requests().contains("PUT /system/api/v1/applypreset {\"name\":\"Concert\"}"));

        // Deleting row 1 asks for confirmation naming the preset, then removes Movie from both
        // speakers and from the list.
        presets.listView.getChildAt(1).findViewById(R.id.preset_delete_row).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete preset Movie?", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        confirm.findViewById(R.id.yesbtn).performClick();
        Device.waitFor(() -> !speakers.right().get(PRESETS).contains("Movie") && presets.listView.getChildCount() == 1);
        assertFalse(speakers.left().get(PRESETS).contains("Movie"));

        // The preset icon inside the dialog closes it and hides the blur.
        presets.presetIcon.performClick();
        Device.idle(100);
        assertNull(hub.getSupportFragmentManager().findFragmentByTag("presets"));
        assertEquals(View.GONE, hub.blurr.getVisibility());

        // "restore app defaults" deleted the presets: the hub forgets the applied one.
        RequestCodes.REQUEST_RESET_SWEETSPOT = true;
        controller.pause().resume();
        assertEquals("", hub.presetText.getText().toString());
    }

    @Test
    public void aPresetAppliedWhileItsDialogClosesIsStillShownOnTheHub() throws Exception {
        String concert = "{\"result\":\"OK\",\"presets\":[[1,\"Concert\",{\"name\":\"Concert\",\"beamwidth\":60,"
                + "\"sweetspot\":{\"appData\":\"spot-b\"}}]]}";
        speakers.left().set(PRESETS, concert);
        speakers.right().set(PRESETS, concert);
        SweetSpotActivity hub = loaded(Robolectric.buildActivity(SweetSpotActivity.class).setup().get());
        hub.preset_icon.performClick();
        Device.waitFor(() -> hub.isPresetDialogVisible);
        Device.idle(1000);
        SweetSpotPresets presets = (SweetSpotPresets) hub.getSupportFragmentManager().findFragmentByTag("presets");
        // The tap and the closing click both happen while this block holds the left speaker's
        // lock; once it is released, the hub must still show the applied preset.
        synchronized (speakers.left()) { // the left speaker answers only once the dialog is closed
            rowTitle(presets.listView, 0).performClick();
            presets.presetIcon.performClick();
        }
        Device.waitFor(() -> hub.preset_applied);
        assertNull(hub.getSupportFragmentManager().findFragmentByTag("presets"));
        assertEquals("Concert", hub.presetText.getText().toString());
    }

    @Test
    public void aDuplicateNameAndATwentyFirstPresetAreRefused() throws Exception {
        // Builds nineteen presets with empty bodies on the left speaker only, one short of twenty:
        // i = 1 gives [1,"P1",{}] and i = 2 adds ,[2,"P2",{}].
        StringBuilder nineteen = new StringBuilder("{\"result\":\"OK\",\"presets\":[");
        for (int i = 1; i <= 19; i++) {
            nineteen.append(i > 1 ? "," : "").append("[").append(i).append(",\"P").append(i).append("\",{}]");
        }
        speakers.left().set(PRESETS, nineteen + "]}");
        SweetSpotActivity hub = loaded(Robolectric.buildActivity(SweetSpotActivity.class).setup().get());
        hub.preset_icon.performClick();
        Device.waitFor(() -> hub.isPresetDialogVisible);
        SweetSpotPresets presets = (SweetSpotPresets) hub.getSupportFragmentManager().findFragmentByTag("presets");

        presets.addPreset.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.preset_name)).setText("P3");
        add.findViewById(R.id.save).performClick();
        // P3 already exists, so the duplicate warning shows and the dialog stays open.
        assertEquals(View.VISIBLE, add.findViewById(R.id.duplicatePreset).getVisibility());
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.preset_name)).setText("P20");
        // P20 is accepted and the hub's data reaches 20; exactly one PUT to the presets path shows
        // the refused duplicate sent nothing.
        add.findViewById(R.id.save).performClick();
        Device.waitFor(() -> hub.data.size() == 20);
        assertEquals(1, speakers.left().requests().stream().filter(r -> r.startsWith("PUT " + PRESETS)).count());

        Device.idle(100);
        // At 20 presets, Add opens a different dialog with no name field and only a cancel button.
        presets.addPreset.performClick();
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit != add && limit.isShowing());
        assertNull(limit.findViewById(R.id.preset_name));
        assertNotNull(limit.findViewById(R.id.cancelbtn));
    }

    @Test
    public void grillNoteOpensTheGrillScreenAndBothIconsReturn() throws Exception {
        // The right speaker reports grill status false, which makes the grill note show on the
        // hub.
        speakers.right().set("/system/api/v1/grillstatus", "{\"result\":\"OK\",\"status\":false}");
        SweetSpotActivity hub = loaded(Robolectric.buildActivity(SweetSpotActivity.class).setup().get());
        Device.waitFor(() -> hub.grill.getVisibility() == View.VISIBLE);
        hub.grillNote.performClick();
        Intent grillIntent = shadowOf(hub).getNextStartedActivity();
        assertEquals(GrillActivity.class.getName(), grillIntent.getComponent().getClassName());
        // Each icon is tried on a fresh GrillActivity built from the same intent, since the first
        // click finishes its screen.
        for (int icon : new int[]{R.id.eqbackIcon, R.id.eqcloseIcon}) {
            GrillActivity grill = Robolectric.buildActivity(GrillActivity.class, grillIntent).setup().get();
            grill.findViewById(icon).performClick();
            assertTrue(grill.isFinishing());
        }
    }

    @Test
    public void anUnreachableSpeakerShowsConnectingAndThenItsNotConnectingDialog() throws Exception {
        // Only the right speaker stops answering.
        speakers.right().setAnswering(false);
        SweetSpotActivity hub = Robolectric.buildActivity(SweetSpotActivity.class).setup().get();
        // The right connecting layout shows first, then the notConnectingR dialog, while the left
        // layout stays hidden.
        Device.waitFor(() -> hub.layoutRightSpeakerConnecing.getVisibility() == View.VISIBLE);
        Device.waitFor(() -> hub.getSupportFragmentManager().findFragmentByTag("notConnectingR") != null);
        assertEquals(View.GONE, hub.layoutLeftSpeakerConnecing.getVisibility());
        SweetSpotSpeakerNotConnecting dialog = (SweetSpotSpeakerNotConnecting)
                hub.getSupportFragmentManager().findFragmentByTag("notConnectingR");
        // Idling lets the dialog's views bind before their texts are read.
        Device.idle(100);
        assertEquals("R", dialog.leftRightText.getText().toString());
        assertEquals(app.getString(R.string.there_is_problem_right_speaker), dialog.problemText.getText().toString());

        // cannot_reconnect opens setup mode, and that screen shows its back arrow, as it does for
        // a start from the sweet spot.
        dialog.cannot_reconnect.performClick();
        Intent setupMode = shadowOf(hub).getNextStartedActivity();
        assertEquals(SetupModeActivity.class.getName(), setupMode.getComponent().getClassName());
        SetupModeActivity screen = Robolectric.buildActivity(SetupModeActivity.class, setupMode).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageViewBack).getVisibility());
    }

    private static TextView rowTitle(ListView list, int position) {
        // Rows are found by child position, so only rows laid out on screen can be read; the
        // assert fails at once on a missing title.
        TextView title = list.getChildAt(position).findViewById(R.id.tvContent);
        assertNotNull(title);
        return title;
    }
}
