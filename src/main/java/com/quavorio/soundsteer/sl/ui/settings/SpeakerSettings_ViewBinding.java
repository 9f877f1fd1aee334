/*
 * Connects a SpeakerSettings screen to its layout. It stores the screen's progress container and
 * volume switch and attaches debounced click listeners to eleven views: the close and back icons,
 * the distance, channel, tone-control, bass-calibration, reboot and restore rows, and three FAQ
 * icons. Each listener passes the tapped view to the matching handler. unbind, allowed once, nulls
 * both fields and detaches every listener.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class SpeakerSettings_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private SpeakerSettings target;

  /**
   * The view fields below are held only so that unbind can remove their listeners; the screen
   * itself has no fields for them.
   */
  private View closeIconView;

  private View distanceRowView;

  private View backIconView;

  private View channelRowView;

  private View toneControlView;

  private View bassCalibrationView;

  private View faqIconBassView;

  private View volumeFaqView;

  private View restoreFaqView;

  private View rebootRowView;

  private View restoreView;

  public SpeakerSettings_ViewBinding(SpeakerSettings target) {
    // Searches from the window's decor view, so views anywhere in the activity can be found.
    this(target, target.getWindow().getDecorView());
  }

  public SpeakerSettings_ViewBinding(final SpeakerSettings target, View source) {
    this.target = target;

    View view;
    // Stored as a plain View, so only generic properties such as visibility can be changed through
    // it.
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");
    // Throws IllegalStateException, naming the field, if the id is absent or the view is not a
    // Switch.
    target.volumeSwitch = Utils.findRequiredViewAsType(source, R.id.volume_switch, "field 'volumeSwitch'", Switch.class);
    // A missing id makes the lookup throw, and the description names the handler that would have
    // been bound.
    view = Utils.findRequiredView(source, R.id.closeIcon, "method 'imageViewCloseClick'");
    closeIconView = view;
    // A debounced listener drops a tap that arrives before clicks are re-enabled on the main
    // thread, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the LED and settings screens, this close handler receives the tapped view.
        target.imageViewCloseClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.distanceRow, "method 'onClickDistanceRow'");
    distanceRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDistanceRow(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.backIcon, "method 'onClickBack'");
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.channelRow, "method 'onClickChannelRow'");
    channelRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChannelRow(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.eqToneControl, "method 'onClickRowToneControl'");
    toneControlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRowToneControl(p0);
      }
    });
    // The bass-calibration handler is bound to the view with id rightarrowrow4, so renaming that
    // id in the layout breaks this lookup.
    view = Utils.findRequiredView(source, R.id.rightarrowrow4, "method 'onClickBassCalibration'");
    bassCalibrationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBassCalibration(p0);
      }
    });
    // The three FAQ icons, for bass, volume and restore, each go to their own tips handler.
    view = Utils.findRequiredView(source, R.id.faqIconBass, "method 'tipsBassCalibration'");
    faqIconBassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tipsBassCalibration(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.volumeFaq, "method 'tipsVolume'");
    volumeFaqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tipsVolume(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.restoreFaq, "method 'tipsRestoreApp'");
    restoreFaqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tipsRestoreApp(p0);
      }
    });
    // The reboot and restore rows are wired the same way as the other rows, one listener per view.
    view = Utils.findRequiredView(source, R.id.rebootRow, "method 'onClickReboot'");
    rebootRowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReboot(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.restore, "method 'onClickRestore'");
    restoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRestore(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SpeakerSettings target = this.target;
    // A second call throws, so the owner must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a failure partway through still blocks a repeat
    // unbind.
    this.target = null;

    target.lottie_progress_bar = null;
    target.volumeSwitch = null;

    // Each listener is detached and then its field is nulled, which drops the anonymous classes'
    // references to the screen.
    closeIconView.setOnClickListener(null);
    closeIconView = null;
    distanceRowView.setOnClickListener(null);
    distanceRowView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
    channelRowView.setOnClickListener(null);
    channelRowView = null;
    toneControlView.setOnClickListener(null);
    toneControlView = null;
    bassCalibrationView.setOnClickListener(null);
    bassCalibrationView = null;
    faqIconBassView.setOnClickListener(null);
    faqIconBassView = null;
    volumeFaqView.setOnClickListener(null);
    volumeFaqView = null;
    restoreFaqView.setOnClickListener(null);
    restoreFaqView = null;
    rebootRowView.setOnClickListener(null);
    rebootRowView = null;
    restoreView.setOnClickListener(null);
    restoreView = null;
  }
}
