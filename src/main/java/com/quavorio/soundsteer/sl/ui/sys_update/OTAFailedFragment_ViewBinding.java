/*
 * Binds an OTAFailedFragment to its views. The retry button and skip text get click listeners that
 * call retryOTA and skipOTA without arguments. The progress container is stored as
 * lottie_progress_bar. The one-argument constructor uses the target's window decor view as the
 * root, so the target needs a window with its content already set. The two-argument form takes any
 * root. unbind clears the fields and both listeners and can run only once.
 */
package com.quavorio.soundsteer.sl.ui.sys_update;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class OTAFailedFragment_ViewBinding implements Unbinder {
  private OTAFailedFragment target;

  private View retryView;

  private View skipView;

  public OTAFailedFragment_ViewBinding(OTAFailedFragment target) {
    this(target, target.getWindow().getDecorView());
  }

  public OTAFailedFragment_ViewBinding(OTAFailedFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnConnectRetry_update, "field 'retry' and method 'retryOTA'");
    target.retry = Utils.castView(view, R.id.btnConnectRetry_update, "field 'retry'", Button.class);
    retryView = view;
    // The clicked view is not passed on because retryOTA takes no parameters. The skip listener
    // below works the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.retryOTA();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip_update, "field 'skip' and method 'skipOTA'");
    target.skip = Utils.castView(view, R.id.skip_update, "field 'skip'", TextView.class);
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.skipOTA();
      }
    });
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");
  }

  @Override
  public void unbind() {
    OTAFailedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.retry = null;
    target.skip = null;
    target.lottie_progress_bar = null;

    retryView.setOnClickListener(null);
    retryView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
