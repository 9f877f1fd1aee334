/*
 * Connects the WifiChangeSettings layout to its button and overlay fields and to the goToSettings,
 * onCloseClick and onClickBack handlers. The constructor looks up each required view under the
 * source root and attaches debouncing listeners; unbind clears the fields and the listeners, and
 * may be called only once.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class WifiChangeSettings_ViewBinding implements Unbinder {
  private WifiChangeSettings target;

  /**
   * Held only so unbind can remove the listeners set in the constructor.
   */
  private View goToWifiSettingsView;

  private View closeIconView;

  private View backIconView;

  /**
   * Searches the activity window's decor view for every bound view.
   */
  public WifiChangeSettings_ViewBinding(WifiChangeSettings target) {
    this(target, target.getWindow().getDecorView());
  }

  public WifiChangeSettings_ViewBinding(final WifiChangeSettings target, View source) {
    this.target = target;

    View view;
    // The same view is bound both as the button field and as the goToSettings trigger.
    view = Utils.findRequiredView(source, R.id.goTo_wifi_settings, "field 'changeWifiSettingButton' and method 'goToSettings'");
    target.changeWifiSettingButton = Utils.castView(view, R.id.goTo_wifi_settings, "field 'changeWifiSettingButton'", Button.class);
    goToWifiSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, matching the handler's View parameter.
        target.goToSettings(p0);
      }
    });
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");
    view = Utils.findRequiredView(source, R.id.closeIcon, "method 'onCloseClick'");
    closeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick(p0);
      }
    });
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
  public void unbind() {
    WifiChangeSettings target = this.target;
    // Throws if the bindings were already cleared by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.changeWifiSettingButton = null;
    target.lottie_progress_bar = null;

    // Each listener is removed before its view reference is dropped.
    goToWifiSettingsView.setOnClickListener(null);
    goToWifiSettingsView = null;
    closeIconView.setOnClickListener(null);
    closeIconView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
  }
}
