/*
 * Binds WalkThroughActivity's Get Started button to its field and routes its taps, through a
 * debouncing listener, to buttonGetStartedClick. The one-argument constructor binds against the
 * window's decor view, so the content view must already be set. unbind clears the field, detaches
 * the listener, and throws if it is called a second time.
 */
package com.quavorio.soundsteer.sl.ui.onboard;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class WalkThroughActivity_ViewBinding implements Unbinder {
  private WalkThroughActivity target;

  private View buttonGetStartedView;

  @UiThread
  public WalkThroughActivity_ViewBinding(WalkThroughActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalkThroughActivity_ViewBinding(final WalkThroughActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler; if the id is missing, it throws with
    // this description in the message.
    view = Utils.findRequiredView(source, R.id.buttonGetStarted, "field 'buttonGetStarted' and method 'buttonGetStartedClick'");
    target.buttonGetStarted = Utils.castView(view, R.id.buttonGetStarted, "field 'buttonGetStarted'", Button.class);
    buttonGetStartedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonGetStartedClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WalkThroughActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonGetStarted = null;

    // The listener holds the activity, so it is cleared to let the activity be released.
    buttonGetStartedView.setOnClickListener(null);
    buttonGetStartedView = null;
  }
}
