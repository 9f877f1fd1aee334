/*
 * Wires ConnectToBoardActivity's views for ButterKnife. The constructor finds each required view
 * in the activity's decor view, or in a given root, and stores it in the activity's fields. It
 * also attaches a debounced click listener to the Join button that calls joinToBoard. unbind
 * reverses this once: it nulls the fields, detaches the listener and clears target, so a second
 * call throws IllegalStateException.
 */
package com.quavorio.soundsteer.sl.ui.SoftAP;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class ConnectToBoardActivity_ViewBinding implements Unbinder {
  private ConnectToBoardActivity target;

  private View buttonJoinView;

  @UiThread
  public ConnectToBoardActivity_ViewBinding(ConnectToBoardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectToBoardActivity_ViewBinding(final ConnectToBoardActivity target, View source) {
    this.target = target;

    View view;
    target.wifissid = Utils.findRequiredViewAsType(source, R.id.editTextWifi, "field 'wifissid'", EditText.class);
    // Every lookup is required, so a layout without one of these ids fails at bind time with the
    // description string in the error.
    view = Utils.findRequiredView(source, R.id.buttonJoin, "field 'join' and method 'joinToBoard'");
    target.join = Utils.castView(view, R.id.buttonJoin, "field 'join'", Button.class);
    // The Join view is kept here so unbind can remove its click listener after the activity's own
    // field has been nulled.
    buttonJoinView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a rapid
    // double tap calls joinToBoard once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.joinToBoard(p0);
      }
    });
    target.ssidpwd = Utils.findRequiredViewAsType(source, R.id.editTextPass, "field 'ssidpwd'", EditText.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectToBoardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wifissid = null;
    target.join = null;
    target.ssidpwd = null;
    target.checkBox = null;

    buttonJoinView.setOnClickListener(null);
    buttonJoinView = null;
  }
}
