package com.quavorio.soundsteer.sl.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.soundsteer.sl.Device;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SliderAdapterTest {

    /** Shows 180 and 200 through the adapter, then types each text into the first item and confirms. */
    private static String edit(RecyclerView.Adapter<?> adapter, String... texts) throws Exception {
        Device.ready();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        for (String text : texts) {
            Device.idle(100);
            TextView item = (TextView) list.getChildAt(0);
            item.setText(text);
            item.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        Device.idle(100);
        return ((TextView) list.getChildAt(0)).getText().toString();
    }

    private static ArrayList<String> items() {
        return new ArrayList<>(Arrays.asList("180", "200"));
    }

    @Test
    public void aNumberTypedIntoAnItemStaysAndOtherTextGivesWay() throws Exception {
        SliderAdapter distances = new SliderAdapter();
        distances.setData(items());
        assertEquals("250", edit(distances, "250", "", "abc"));

        SliderAdapterUnit units = new SliderAdapterUnit();
        units.setData(items());
        assertEquals("250", edit(units, "250", "x"));
    }
}
