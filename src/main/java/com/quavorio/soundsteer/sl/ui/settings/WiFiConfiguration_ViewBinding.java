/*
 * Connects the WiFiConfiguration layout to its fields and click handlers. The constructor finds
 * each required view under the source root, assigns the target's fields, and attaches debouncing
 * listeners that call changeWifi, wifionClickClose and wifionClickBack. unbind reverses this once,
 * clearing the fields and the listeners.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class WiFiConfiguration_ViewBinding implements Unbinder {
  private WiFiConfiguration target;

  /**
   * The clicked views are kept here so unbind can detach their listeners.
   */
  private View changeWifiView;

  private View wifiCloseIconView;

  private View wifiBackIconView;

  /**
   * Uses the window's decor view as the root to search for the views.
   */
  public WiFiConfiguration_ViewBinding(WiFiConfiguration target) {
    this(target, target.getWindow().getDecorView());
  }

  public WiFiConfiguration_ViewBinding(final WiFiConfiguration target, View source) {
    this.target = target;

    View view;
    // A missing view makes findRequiredView throw, naming the field or method it was needed for.
    target.currentWifi = Utils.findRequiredViewAsType(source, R.id.current_connected_wifi, "field 'currentWifi'", TextView.class);
    view = Utils.findRequiredView(source, R.id.change_wifi, "field 'changeWifiButton' and method 'changeWifi'");
    target.changeWifiButton = Utils.castView(view, R.id.change_wifi, "field 'changeWifiButton'", Button.class);
    changeWifiView = view;
    // Debouncing drops a quick repeat click, so one tap opens the reset dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeWifi();
      }
    });
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");
    view = Utils.findRequiredView(source, R.id.wificloseIcon, "method 'wifionClickClose'");
    wifiCloseIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wifionClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.wifibackIcon, "method 'wifionClickBack'");
    wifiBackIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wifionClickBack();
      }
    });
  }

  @Override
  public void unbind() {
    WiFiConfiguration target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentWifi = null;
    target.changeWifiButton = null;
    target.lottie_progress_bar = null;

    // Removing listeners stops the views from keeping a reference to the activity after unbinding.
    changeWifiView.setOnClickListener(null);
    changeWifiView = null;
    wifiCloseIconView.setOnClickListener(null);
    wifiCloseIconView = null;
    wifiBackIconView.setOnClickListener(null);
    wifiBackIconView = null;
  }
}
