/*
 * Wires LRIdentificationActivity to its layout: it finds two speaker text views, a progress
 * container and the next button by id, stores them in the activity's fields, and attaches click
 * handlers for next, close, back and swap that call the matching activity methods. The four
 * clickable views are also kept here so that unbind can detach their listeners. The one-argument
 * constructor binds against the window's decor view, so the content view must already be set.
 */
package com.quavorio.soundsteer.sl.ui.channel_selection;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class LRIdentificationActivity_ViewBinding implements Unbinder {
  private LRIdentificationActivity target;

  private View btnNextView;

  private View lrcloseIconView;

  private View lrbackIconView;

  private View imageViewSwapView;

  @UiThread
  public LRIdentificationActivity_ViewBinding(LRIdentificationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LRIdentificationActivity_ViewBinding(final LRIdentificationActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source, and the message names the field, so a
    // layout mismatch fails at bind time and not later.
    target.textViewFirstSpeaker = Utils.findRequiredViewAsType(source, R.id.textView10, "field 'textViewFirstSpeaker'", TextView.class);
    target.textViewSecondSpeaker = Utils.findRequiredViewAsType(source, R.id.textView11, "field 'textViewSecondSpeaker'", TextView.class);
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");
    // One lookup serves both the nextButton field and its click handler, and the view is then cast
    // to Button separately.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'nextButton' and method 'btnNextClick'");
    target.nextButton = Utils.castView(view, R.id.btnNext, "field 'nextButton'", Button.class);
    btnNextView = view;
    // The debouncing listener drops a repeated tap that arrives before the previous click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lrcloseIcon, "method 'lrcloseIconClick'");
    lrcloseIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lrcloseIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lrbackIcon, "method 'lrbackIconClick'");
    lrbackIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lrbackIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageViewSwap, "method 'clickSwap'");
    imageViewSwapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSwap();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LRIdentificationActivity target = this.target;
    // target doubles as the bound flag: nulling it first makes any later unbind call fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewFirstSpeaker = null;
    target.textViewSecondSpeaker = null;
    target.lottie_progress_bar = null;
    target.nextButton = null;

    // The listeners capture the activity, so they are removed to stop these views from keeping it
    // reachable.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    lrcloseIconView.setOnClickListener(null);
    lrcloseIconView = null;
    lrbackIconView.setOnClickListener(null);
    lrbackIconView = null;
    imageViewSwapView.setOnClickListener(null);
    imageViewSwapView = null;
  }
}
