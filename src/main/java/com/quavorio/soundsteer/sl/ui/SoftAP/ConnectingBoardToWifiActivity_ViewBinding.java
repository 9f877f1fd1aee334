/*
 * Binds the two WebViews and the ConstraintLayout of ConnectingBoardToWifiActivity into that
 * activity's fields, looking them up in the decor view or a supplied root. Each lookup is
 * required, so a layout that lacks one of the ids fails at bind time with the description string
 * in the error. No click handlers are attached, so unbind only nulls the three fields and clears
 * target. Calling unbind a second time throws IllegalStateException.
 */
package com.quavorio.soundsteer.sl.ui.SoftAP;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class ConnectingBoardToWifiActivity_ViewBinding implements Unbinder {
  private ConnectingBoardToWifiActivity target;

  @UiThread
  public ConnectingBoardToWifiActivity_ViewBinding(ConnectingBoardToWifiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectingBoardToWifiActivity_ViewBinding(ConnectingBoardToWifiActivity target, View source) {
    this.target = target;

    target.webViewSetup = Utils.findRequiredViewAsType(source, R.id.webViewSetup, "field 'webViewSetup'", WebView.class);
    target.webViewSetupWifi = Utils.findRequiredViewAsType(source, R.id.webViewSetupWifi, "field 'webViewSetupWifi'", WebView.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectingBoardToWifiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewSetup = null;
    target.webViewSetupWifi = null;
    target.constraintLayout = null;
  }
}
