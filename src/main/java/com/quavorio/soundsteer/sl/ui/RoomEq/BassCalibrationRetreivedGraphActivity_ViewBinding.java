/*
 * Wires BassCalibrationRetreivedGraphActivity to its layout in the same way as the graph binding
 * but with its own WebView and Switch ids. The two views go into activity fields. get_started,
 * backIcon and closeIcon are looked up only for debouncing listeners that call no-argument
 * methods, and this class keeps them for unbind. unbind nulls both fields, removes the three
 * listeners and may run only once.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class BassCalibrationRetreivedGraphActivity_ViewBinding implements Unbinder {
  private BassCalibrationRetreivedGraphActivity target;

  private View getStartedView;

  private View backIconView;

  private View closeIconView;

  public BassCalibrationRetreivedGraphActivity_ViewBinding(
      BassCalibrationRetreivedGraphActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BassCalibrationRetreivedGraphActivity_ViewBinding(
      final BassCalibrationRetreivedGraphActivity target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view throws, with the quoted field name in the message.
    target.retreivedWebView = Utils.findRequiredViewAsType(source, R.id.retreivedGraphWebView, "field 'retreivedWebView'", WebView.class);
    target.retreivedGraphSwitch = Utils.findRequiredViewAsType(source, R.id.retreived_graph_switch, "field 'retreivedGraphSwitch'", Switch.class);
    // Reuses the get_started, backIcon and closeIcon ids seen in the other RoomEq layouts; each
    // layout's own view is found through the source root.
    view = Utils.findRequiredView(source, R.id.get_started, "method 'startRoomeqActivity'");
    getStartedView = view;
    // Debouncing means a double tap starts startRoomeqActivity once rather than twice.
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
    BassCalibrationRetreivedGraphActivity target = this.target;
    // A repeated unbind fails here, since target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.retreivedWebView = null;
    target.retreivedGraphSwitch = null;

    // Listener removal applies only to the three click views; the two field-only views never had
    // listeners here.
    getStartedView.setOnClickListener(null);
    getStartedView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
    closeIconView.setOnClickListener(null);
    closeIconView = null;
  }
}
