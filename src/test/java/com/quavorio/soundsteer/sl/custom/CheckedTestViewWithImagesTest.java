/*
 * Checks how CheckedTestViewWithImages turns inline image markers in its text into spans. A plain
 * Activity hosts the view so that it is laid out once before the spans are read back.
 */
package com.quavorio.soundsteer.sl.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.quavorio.soundsteer.sl.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckedTestViewWithImagesTest {

    @Test
    public void aMarkerNamingNoDrawableStaysText() throws Exception {
        Device.ready();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckedTestViewWithImages view = new CheckedTestViewWithImages(activity);
        // Only ic_ring names a drawable here, so exactly one marker becomes an image and the
        // no_such_icon marker is kept as ordinary text.
        view.setText("SL1 [img src=ic_ring/] [img src=no_such_icon/]");
        activity.setContentView(view);
        Device.idle(100);
        Spanned text = (Spanned) view.getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        // "SL1 " is four characters long, so the first marker, and with it the only image span,
        // starts at index 4.
        assertEquals(4, text.getSpanStart(text.getSpans(0, text.length(), ImageSpan.class)[0]));
    }
}
