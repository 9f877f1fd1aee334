/*
 * Connects EQToneControlActivity to its layout. The constructor finds the bass and treble seek
 * bars, their value labels and the progress container, assigns them to the activity's fields, and
 * attaches debounced click handlers to the back and close icons. unbind clears all of those fields
 * and listeners, and may run only once for each binding.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class EQToneControlActivity_ViewBinding implements Unbinder {
  private EQToneControlActivity target;

  private View eqBackIconView;

  private View eqCloseIconView;

  /**
   * Takes the decor view as the search root, so it must be called after the activity's layout is
   * set.
   */
  public EQToneControlActivity_ViewBinding(EQToneControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EQToneControlActivity_ViewBinding(final EQToneControlActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the string
    // names the field in that error.
    target.bassSlider = Utils.findRequiredViewAsType(source, R.id.bassSeekBar, "field 'bassSlider'", SeekBar.class);
    target.trebelSlider = Utils.findRequiredViewAsType(source, R.id.trebelSeekBar, "field 'trebelSlider'", SeekBar.class);
    target.bassValue = Utils.findRequiredViewAsType(source, R.id.tvBassValue, "field 'bassValue'", TextView.class);
    target.trebelValue = Utils.findRequiredViewAsType(source, R.id.tvTrebelValue, "field 'trebelValue'", TextView.class);
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");
    // The icons have no field in the activity; their views are kept here only so unbind can detach
    // the listeners.
    view = Utils.findRequiredView(source, R.id.eqbackIcon, "method 'onClickBack'");
    eqBackIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.eqcloseIcon, "method 'imageViewCloseClick'");
    eqCloseIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewCloseClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EQToneControlActivity target = this.target;
    // A null target marks a binding that was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bassSlider = null;
    target.trebelSlider = null;
    target.bassValue = null;
    target.trebelValue = null;
    target.lottie_progress_bar = null;

    eqBackIconView.setOnClickListener(null);
    eqBackIconView = null;
    eqCloseIconView.setOnClickListener(null);
    eqCloseIconView = null;
  }
}
