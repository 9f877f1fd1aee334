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

  private View view7f0a005c;

  private View view7f0a022d;

  private View view7f0a022b;

  public WiFiConfiguration_ViewBinding(WiFiConfiguration target) {
    // Looks views up from the window's decor view, so this needs setContentView to have run first.
    this(target, target.getWindow().getDecorView());
  }

  public WiFiConfiguration_ViewBinding(final WiFiConfiguration target, View source) {
    this.target = target;

    View view;
    target.currentWifi = Utils.findRequiredViewAsType(source, R.id.current_connected_wifi, "field 'currentWifi'", TextView.class);
    view = Utils.findRequiredView(source, R.id.change_wifi, "field 'changeWifiButton' and method 'changeWifi'");
    target.changeWifiButton = Utils.castView(view, R.id.change_wifi, "field 'changeWifiButton'", Button.class);
    view7f0a005c = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeWifi();
      }
    });
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");
    view = Utils.findRequiredView(source, R.id.wificloseIcon, "method 'wifionClickClose'");
    view7f0a022d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wifionClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.wifibackIcon, "method 'wifionClickBack'");
    view7f0a022b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wifionClickBack();
      }
    });
  }

  /**
   * Runs once only; a second call throws IllegalStateException. Clears the target's fields and the
   * listeners so the views no longer hold the activity.
   */
  @Override
  public void unbind() {
    WiFiConfiguration target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentWifi = null;
    target.changeWifiButton = null;
    target.lottie_progress_bar = null;

    view7f0a005c.setOnClickListener(null);
    view7f0a005c = null;
    view7f0a022d.setOnClickListener(null);
    view7f0a022d = null;
    view7f0a022b.setOnClickListener(null);
    view7f0a022b = null;
  }
}
