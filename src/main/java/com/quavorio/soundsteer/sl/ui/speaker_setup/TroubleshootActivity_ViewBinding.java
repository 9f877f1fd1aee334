/*
 * Connects the troubleshoot activity's fields to its layout and its click handlers. Five views
 * each fill a field and also get a listener, and two only fill a field. Each of the five is found
 * once and then cast to its field's type, so the field and the listener share a single lookup. The
 * binding keeps those five views privately so unbind can strip their listeners, and after unbind
 * the activity's bound fields are null.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class TroubleshootActivity_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind; unbind treats a null value as proof that the bindings are already
   * gone.
   */
  private TroubleshootActivity target;

  private View userManualView;

  private View closeIconView;

  private View ivGobackView;

  private View noteView;

  private View buttonTurnOnBtView;

  /**
   * Uses the window's decor view as the search root, so the layout must be set first or every
   * lookup fails.
   */
  public TroubleshootActivity_ViewBinding(TroubleshootActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id, or a view whose class does not match its field, makes the lookup or cast throw
   * IllegalStateException; any fields bound earlier remain set.
   */
  public TroubleshootActivity_ViewBinding(final TroubleshootActivity target, View source) {
    this.target = target;

    View view;
    // The message names both the field and the method, because this one view serves both.
    view = Utils.findRequiredView(source, R.id.textView422, "field 'userManual' and method 'onClickUserManual'");
    target.userManual = Utils.castView(view, R.id.textView422, "field 'userManual'", TextView.class);
    userManualView = view;
    // The debouncing listener drops a click that follows another too quickly, then passes the
    // clicked view on to the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserManual(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.closeIcon, "field 'closeIcon' and method 'imageViewCloseClick'");
    target.closeIcon = Utils.castView(view, R.id.closeIcon, "field 'closeIcon'", ImageView.class);
    closeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_goback, "field 'goback' and method 'onBackClickUserManual'");
    target.goback = Utils.castView(view, R.id.iv_goback, "field 'goback'", ImageView.class);
    ivGobackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClickUserManual(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.note, "field 'note' and method 'showResetWifi'");
    target.note = Utils.castView(view, R.id.note, "field 'note'", ImageView.class);
    noteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showResetWifi();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonTurnOnBt, "field 'tryagain' and method 'retryConnection'");
    target.tryagain = Utils.castView(view, R.id.buttonTurnOnBt, "field 'tryagain'", Button.class);
    buttonTurnOnBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retryConnection();
      }
    });
    // Bound as a field only, with no listener, so unbind has no view to clear for it.
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    TroubleshootActivity target = this.target;
    // A repeat call throws here, before any field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userManual = null;
    target.title = null;
    target.closeIcon = null;
    target.goback = null;
    target.note = null;
    target.tryagain = null;
    target.textView = null;

    // Removing the anonymous listeners drops their references to the activity, which would
    // otherwise stay reachable through these views.
    userManualView.setOnClickListener(null);
    userManualView = null;
    closeIconView.setOnClickListener(null);
    closeIconView = null;
    ivGobackView.setOnClickListener(null);
    ivGobackView = null;
    noteView.setOnClickListener(null);
    noteView = null;
    buttonTurnOnBtView.setOnClickListener(null);
    buttonTurnOnBtView = null;
  }
}
