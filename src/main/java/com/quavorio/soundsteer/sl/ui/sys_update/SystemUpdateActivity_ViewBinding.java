/*
 * Looks up four required views of a SystemUpdateActivity under a root view. Each view is cast to
 * its expected type and stored in the activity's fields, and unbind sets them back to null. No
 * listeners are attached, so unbind only has to clear fields.
 */
package com.quavorio.soundsteer.sl.ui.sys_update;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class SystemUpdateActivity_ViewBinding implements Unbinder {
  private SystemUpdateActivity target;

  public SystemUpdateActivity_ViewBinding(SystemUpdateActivity target) {
    // The window's decor view serves as the root, so the content view must be set before this
    // constructor runs or the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public SystemUpdateActivity_ViewBinding(SystemUpdateActivity target, View source) {
    this.target = target;

    target.webViewSetup = Utils.findRequiredViewAsType(source, R.id.webViewSetup, "field 'webViewSetup'", WebView.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.main, "field 'constraintLayout'", ConstraintLayout.class);
    target.mOTAProgess = Utils.findRequiredViewAsType(source, R.id.ota_progress, "field 'mOTAProgess'", TextView.class);
    target.mOTAMessage = Utils.findRequiredViewAsType(source, R.id.ota_message, "field 'mOTAMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemUpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewSetup = null;
    target.constraintLayout = null;
    target.mOTAProgess = null;
    target.mOTAMessage = null;
  }
}
