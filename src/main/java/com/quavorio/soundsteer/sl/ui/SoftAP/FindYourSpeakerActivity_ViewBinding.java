/*
 * Connects FindYourSpeakerActivity's views and click handlers for ButterKnife. The settings button
 * is stored in changeWifiSettingsButton and calls goToSettings when clicked. backIcon gets only a
 * listener that calls onClickBack. Both views are required, so whichever layout the activity set
 * must hold both ids. unbind nulls the field, removes both listeners and clears target; a second
 * call throws IllegalStateException.
 */
package com.quavorio.soundsteer.sl.ui.SoftAP;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class FindYourSpeakerActivity_ViewBinding implements Unbinder {
  private FindYourSpeakerActivity target;

  /**
   * These two views are kept only so unbind can detach their listeners; backIcon has no activity
   * field set here.
   */
  private View goToWifiSettingsView;

  private View backIconView;

  @UiThread
  public FindYourSpeakerActivity_ViewBinding(FindYourSpeakerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FindYourSpeakerActivity_ViewBinding(final FindYourSpeakerActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.goTo_wifi_settings, "field 'changeWifiSettingsButton' and method 'goToSettings'");
    target.changeWifiSettingsButton = Utils.castView(view, R.id.goTo_wifi_settings, "field 'changeWifiSettingsButton'", Button.class);
    goToWifiSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSettings(p0);
      }
    });
    // Lookups run against the root passed in, which the one-argument constructor takes from the
    // window's decor view, so the layout must already be set before binding.
    view = Utils.findRequiredView(source, R.id.backIcon, "method 'onClickBack'");
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FindYourSpeakerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.changeWifiSettingsButton = null;

    goToWifiSettingsView.setOnClickListener(null);
    goToWifiSettingsView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}
