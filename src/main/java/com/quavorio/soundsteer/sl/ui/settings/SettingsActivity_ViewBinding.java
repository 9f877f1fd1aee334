/*
 * Connects SettingsActivity to its layout. It fills the activity's view fields and attaches
 * debounced click listeners to the close and back icons and to six rows, and each listener calls
 * the activity's handler. gobackIcon serves as both a field and a click target from a single
 * lookup. unbind can be called only once; it nulls the fields and detaches all eight listeners.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings were already cleared.
   */
  private SettingsActivity target;

  /**
   * Each of these views is held only so that unbind can detach its listener.
   */
  private View gobackIconClickView;

  private View closeIconView;

  private View ledRowView;

  private View speakerRowView;

  private View wifiConfigView;

  private View wirelessConfigView;

  private View userManualView;

  private View tutorialView;

  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Searches from the window's decor view, so the whole activity hierarchy is reachable.
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws IllegalStateException, carrying the description string, when the id
    // is missing or the view is not the given type.
    target.version = Utils.findRequiredViewAsType(source, R.id.version_lable, "field 'version'", TextView.class);
    target.wisaText = Utils.findRequiredViewAsType(source, R.id.wirelessConfiguration, "field 'wisaText'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.settingTitle, "field 'title'", TextView.class);
    target.dot = Utils.findRequiredViewAsType(source, R.id.dot, "field 'dot'", ImageView.class);
    // A single lookup whose description names both the field and the method, so any error message
    // covers both uses of the view.
    view = Utils.findRequiredView(source, R.id.gobackIcon, "field 'gobackIcon' and method 'onBackClickUserManual'");
    // castView checks that the view found is an ImageView and throws with the description if it is
    // not.
    target.gobackIcon = Utils.castView(view, R.id.gobackIcon, "field 'gobackIcon'", ImageView.class);
    gobackIconClickView = view;
    // Debounced, so a second tap that arrives before clicks are re-enabled on the main thread is
    // dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the tapped view through to onBackClickUserManual.
        target.onBackClickUserManual(p0);
      }
    });
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.simpleTableLayout, "field 'tableLayout'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.closeIcon, "method 'imageViewCloseClick'");
    closeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The close handler takes no view, so the argument is dropped.
        target.imageViewCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ledRow, "method 'onClickLRow'");
    ledRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLRow(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.speakerrow, "method 'onClickSpeakertal'");
    speakerRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSpeakertal(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wifiConfig, "method 'onClickWifi'");
    wifiConfigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWifi(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wirelessConfig, "method 'onClickWireless'");
    wirelessConfigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler reads the static WiSA status at tap time, so the extra reflects the latest
        // reply received.
        target.onClickWireless(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.userManual, "method 'onClickUserManual'");
    userManualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserManual(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tutorial, "method 'onClickTutorial'");
    tutorialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTutorial(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A repeat call throws, so the owner must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so even if a later step throws, unbind cannot run a second
    // time.
    this.target = null;

    target.version = null;
    target.wisaText = null;
    target.title = null;
    target.dot = null;
    target.gobackIcon = null;
    target.tableLayout = null;

    // Detaching each listener drops the anonymous class's reference to the activity, so the views
    // stop holding on to it.
    gobackIconClickView.setOnClickListener(null);
    gobackIconClickView = null;
    closeIconView.setOnClickListener(null);
    closeIconView = null;
    ledRowView.setOnClickListener(null);
    ledRowView = null;
    speakerRowView.setOnClickListener(null);
    speakerRowView = null;
    wifiConfigView.setOnClickListener(null);
    wifiConfigView = null;
    wirelessConfigView.setOnClickListener(null);
    wirelessConfigView = null;
    userManualView.setOnClickListener(null);
    userManualView = null;
    tutorialView.setOnClickListener(null);
    tutorialView = null;
  }
}
