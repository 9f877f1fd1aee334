package com.quavorio.soundsteer.sl.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.quavorio.soundsteer.sl.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlurrActivityTest {

    @Test
    public void aDestroyWithinTheThreeSecondsTakesTheDialogDown() throws Exception {
        Device.ready();
        ActivityController<BlurrActivity> controller = Robolectric.buildActivity(BlurrActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        Device.idle(3000);
    }
}
