/*
 * Connects NoSpeakerFragment's layout to its fields and reset handler. The constructor finds the
 * two text views, the two speaker images and the four ring images by id and stores them on the
 * fragment, then routes taps on the reset button to btnReset through a debouncing listener. unbind
 * nulls every field and detaches the listener, and may run only once.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class NoSpeakerFragment_ViewBinding implements Unbinder {
  private NoSpeakerFragment target;

  private View btnResetClickView;

  public NoSpeakerFragment_ViewBinding(final NoSpeakerFragment target, View source) {
    this.target = target;

    View view;
    // The view with id textView4 fills the field named textViewSubHeader; each required lookup
    // throws if the id is absent or the view is of the wrong type.
    target.textViewSubHeader = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'textViewSubHeader'", TextView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    target.imageViewLeftSpeaker = Utils.findRequiredViewAsType(source, R.id.imageViewLeftSpeaker, "field 'imageViewLeftSpeaker'", ImageView.class);
    target.imageViewRightSpeaker = Utils.findRequiredViewAsType(source, R.id.imageViewRightSpeaker, "field 'imageViewRightSpeaker'", ImageView.class);
    target.imageRing = Utils.findRequiredViewAsType(source, R.id.image_ring, "field 'imageRing'", ImageView.class);
    target.imageRing2 = Utils.findRequiredViewAsType(source, R.id.image_ring2, "field 'imageRing2'", ImageView.class);
    target.imageRing3 = Utils.findRequiredViewAsType(source, R.id.image_ring3, "field 'imageRing3'", ImageView.class);
    target.imageRing4 = Utils.findRequiredViewAsType(source, R.id.image_ring4, "field 'imageRing4'", ImageView.class);
    // No fragment field holds the reset button, so this binding keeps it to detach the listener in
    // unbind.
    view = Utils.findRequiredView(source, R.id.btnReset, "method 'btnReset'");
    btnResetClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnReset();
      }
    });
  }

  @Override
  public void unbind() {
    NoSpeakerFragment target = this.target;
    // Stops a second unbind, which would otherwise reach the already cleared btnResetClickView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewSubHeader = null;
    target.textViewTitle = null;
    target.imageViewLeftSpeaker = null;
    target.imageViewRightSpeaker = null;
    target.imageRing = null;
    target.imageRing2 = null;
    target.imageRing3 = null;
    target.imageRing4 = null;

    btnResetClickView.setOnClickListener(null);
    btnResetClickView = null;
  }
}
