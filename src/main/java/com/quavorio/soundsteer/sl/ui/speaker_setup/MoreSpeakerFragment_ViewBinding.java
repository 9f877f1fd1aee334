/*
 * Connects MoreSpeakerFragment's layout to its fields and click methods. The constructor looks up
 * the list and the Next button by id, stores them on the fragment, and routes Next and Back taps
 * to btnNextClick and clickBack through debouncing listeners. unbind undoes all of this once and
 * throws on a second call.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class MoreSpeakerFragment_ViewBinding implements Unbinder {
  private MoreSpeakerFragment target;

  private View btnNextClickView;

  private View imageViewBackClickView;

  public MoreSpeakerFragment_ViewBinding(final MoreSpeakerFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerVieWifiList = Utils.findRequiredViewAsType(source, R.id.recyclerVieWifiList, "field 'recyclerVieWifiList'", RecyclerView.class);
    // One lookup serves as both the btnNext field and the click source, and the view is kept so
    // its listener can be detached in unbind.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'btnNextClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    btnNextClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageViewBack, "method 'clickBack'");
    imageViewBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
  }

  @Override
  public void unbind() {
    MoreSpeakerFragment target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerVieWifiList = null;
    target.btnNext = null;

    btnNextClickView.setOnClickListener(null);
    btnNextClickView = null;
    imageViewBackClickView.setOnClickListener(null);
    imageViewBackClickView = null;
  }
}
