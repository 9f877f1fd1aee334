/*
 * Connects the activity's WebView and layout fields to its views and routes the back control's
 * click to wisaGoBack. unbind clears those links.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class WisaHubSearching_ViewBinding implements Unbinder {
  private WisaHubSearching target;

  private View wisasearchingbackView;

  public WisaHubSearching_ViewBinding(WisaHubSearching target) {
    // Looks up the views in the activity window's root decor view.
    this(target, target.getWindow().getDecorView());
  }

  public WisaHubSearching_ViewBinding(final WisaHubSearching target, View source) {
    this.target = target;

    View view;
    target.webViewSetup = Utils.findRequiredViewAsType(source, R.id.webViewSetup, "field 'webViewSetup'", WebView.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.wisasearchingback, "method 'wisaGoBack'");
    wisasearchingbackView = view;
    // The debouncing listener drops repeat clicks that come in before the previous click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wisaGoBack();
      }
    });
  }

  @Override
  public void unbind() {
    WisaHubSearching target = this.target;
    // Bindings can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewSetup = null;
    target.constraintLayout = null;

    wisasearchingbackView.setOnClickListener(null);
    wisasearchingbackView = null;
  }
}
