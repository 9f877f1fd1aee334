/*
 * Wires BassCalibrationGraphActivity to its layout. Two views, a WebView and a Switch, go into
 * activity fields with no listeners. Three other views, get-started, back and close, are looked up
 * only to receive debouncing click listeners that call no-argument activity methods. They are
 * stored only in this class so that unbind can detach them. unbind nulls the activity fields,
 * clears the three listeners and works only once.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class BassCalibrationGraphActivity_ViewBinding implements Unbinder {
  private BassCalibrationGraphActivity target;

  private View getStartedView;

  private View backIconView;

  private View closeIconView;

  public BassCalibrationGraphActivity_ViewBinding(BassCalibrationGraphActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BassCalibrationGraphActivity_ViewBinding(final BassCalibrationGraphActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType combines the required lookup with the cast, failing with the quoted
    // field name if either step fails.
    target.webView = Utils.findRequiredViewAsType(source, R.id.graphWebView, "field 'webView'", WebView.class);
    target.graphSwitch = Utils.findRequiredViewAsType(source, R.id.graph_switch, "field 'graphSwitch'", Switch.class);
    // This view is not assigned to any activity field; the handler is called without the view
    // argument.
    view = Utils.findRequiredView(source, R.id.get_started, "method 'startRoomeqActivity'");
    getStartedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startRoomeqActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.backIcon, "method 'backButton'");
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.closeIcon, "method 'closeButton'");
    closeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButton();
      }
    });
  }

  @Override
  public void unbind() {
    BassCalibrationGraphActivity target = this.target;
    // Guards against a second unbind, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.graphSwitch = null;

    // Only the click-only views need listener removal; webView and graphSwitch never got listeners
    // here.
    getStartedView.setOnClickListener(null);
    getStartedView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
    closeIconView.setOnClickListener(null);
    closeIconView = null;
  }
}
