/*
 * Binds a SweetSpotSpeakerNotConnecting dialog to its inflated layout. The reconnect text view is
 * stored and given a click listener that calls launchActivity with the clicked view. The side and
 * problem text views are stored as fields. unbind reverses this by nulling the three fields and
 * removing the listener, and it throws if called a second time.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class SweetSpotSpeakerNotConnecting_ViewBinding implements Unbinder {
  private SweetSpotSpeakerNotConnecting target;

  private View cannotReconnectView;

  public SweetSpotSpeakerNotConnecting_ViewBinding(SweetSpotSpeakerNotConnecting target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_still_cannot_reconnect, "field 'cannot_reconnect' and method 'launchActivity'");
    target.cannot_reconnect = Utils.castView(view, R.id.tv_still_cannot_reconnect, "field 'cannot_reconnect'", TextView.class);
    // Kept separately so that unbind can still detach the listener after the target's field has
    // been nulled.
    cannotReconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.launchActivity(clicked);
      }
    });
    target.leftRightText = Utils.findRequiredViewAsType(source, R.id.tv_leftRight, "field 'leftRightText'", TextView.class);
    target.problemText = Utils.findRequiredViewAsType(source, R.id.tv_problem, "field 'problemText'", TextView.class);
  }

  @Override
  public void unbind() {
    SweetSpotSpeakerNotConnecting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cannot_reconnect = null;
    target.leftRightText = null;
    target.problemText = null;

    // Dropping the listener releases the dialog that the anonymous listener captured.
    cannotReconnectView.setOnClickListener(null);
    cannotReconnectView = null;
  }
}
