/*
 * Wires EnableLocationServiceAndPermission to its layout. The constructor finds the settings
 * button, stores it in the activity's locationPermission field and routes its clicks to
 * goToSettings; unbind undoes both.
 */
package com.quavorio.soundsteer.sl.ui.splash;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class EnableLocationServiceAndPermission_ViewBinding implements Unbinder {
  private EnableLocationServiceAndPermission target;

  private View locationPermissionView;

  @UiThread
  public EnableLocationServiceAndPermission_ViewBinding(EnableLocationServiceAndPermission target) {
    // Searches from the window's decor view, so the button is found only once setContentView has
    // run, as onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EnableLocationServiceAndPermission_ViewBinding(final EnableLocationServiceAndPermission target,
      View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id; the message names the field and method that needed it.
    view = Utils.findRequiredView(source, R.id.goTo_wifi_settings, "field 'locationPermission' and method 'goToSettings'");
    target.locationPermission = Utils.castView(view, R.id.goTo_wifi_settings, "field 'locationPermission'", Button.class);
    locationPermissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSettings(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EnableLocationServiceAndPermission target = this.target;
    // A second unbind fails here instead of touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationPermission = null;

    locationPermissionView.setOnClickListener(null);
    locationPermissionView = null;
  }
}
