/*
 * Connects the Wi-Fi reset setup activity's fields to views in its layout and routes three
 * clickable views to its handlers. Construction resolves each view by id under a root view, writes
 * it into the activity's field and remembers the clickable views privately. unbind undoes that in
 * one pass and refuses a repeat call. Unlike the speaker setup binding, it binds no ring images.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class SpeakerSetupWifiResetActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind relies on it to reject a second call.
   */
  private SpeakerSetupWifiResetActivity target;

  private View setupModeView;

  private View imageViewCloseView;

  private View buttonNextView;

  /**
   * Uses the window's decor view as the search root, so setContentView must have run before this
   * constructor.
   */
  public SpeakerSetupWifiResetActivity_ViewBinding(SpeakerSetupWifiResetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any required view that is missing, or a typed view of the wrong class, makes its lookup throw
   * IllegalStateException; fields bound before the failure stay set.
   */
  public SpeakerSetupWifiResetActivity_ViewBinding(final SpeakerSetupWifiResetActivity target,
      View source) {
    this.target = target;

    View view;
    target.viewMainContent = Utils.findRequiredView(source, R.id.viewMainContent, "field 'viewMainContent'");
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayoutSetUp, "field 'frameLayout'", FrameLayout.class);
    target.viewMainLoading = Utils.findRequiredView(source, R.id.viewMainLoading, "field 'viewMainLoading'");
    target.viewSetupParent = Utils.findRequiredView(source, R.id.viewSetupParent, "field 'viewSetupParent'");
    target.webViewSetup = Utils.findRequiredViewAsType(source, R.id.webViewSetup, "field 'webViewSetup'", WebView.class);
    target.webViewSetupWifi = Utils.findRequiredViewAsType(source, R.id.webViewSetupWifi, "field 'webViewSetupWifi'", WebView.class);
    target.textViewConnecting = Utils.findRequiredViewAsType(source, R.id.textViewConnecting, "field 'textViewConnecting'", TextView.class);
    target.imageViewLogo = Utils.findRequiredViewAsType(source, R.id.imageViewLogoBlinkable, "field 'imageViewLogo'", ImageView.class);
    target.relAnimationBox1 = Utils.findRequiredViewAsType(source, R.id.relAnimationBox1, "field 'relAnimationBox1'", RelativeLayout.class);
    target.relAnimationBox2 = Utils.findRequiredViewAsType(source, R.id.relAnimationBox2, "field 'relAnimationBox2'", RelativeLayout.class);
    target.imageViewWifi = Utils.findRequiredViewAsType(source, R.id.imageViewWifiConnectBlinkable, "field 'imageViewWifi'", ImageView.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitleConnecting, "field 'textViewTitle'", TextView.class);
    // Left as a plain View, so its class is not checked.
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");
    // Each clickable view is saved to a private field before its listener is set, because unbind
    // needs the same view instance to clear it.
    view = Utils.findRequiredView(source, R.id.textView422, "method 'clickSpin'");
    setupModeView = view;
    // Clicks arriving too soon after a previous one are dropped by the debouncing listener, so
    // clickSpin does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSpin();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageViewClose, "method 'clickClose'");
    imageViewCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonNext, "method 'buttonTurnOnBtClick'");
    buttonNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonTurnOnBtClick();
      }
    });
  }

  @Override
  public void unbind() {
    SpeakerSetupWifiResetActivity target = this.target;
    // Throws before clearing anything, so an activity's fields are nulled at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewMainContent = null;
    target.frameLayout = null;
    target.viewMainLoading = null;
    target.viewSetupParent = null;
    target.webViewSetup = null;
    target.webViewSetupWifi = null;
    target.textViewConnecting = null;
    target.imageViewLogo = null;
    target.relAnimationBox1 = null;
    target.relAnimationBox2 = null;
    target.imageViewWifi = null;
    target.constraintLayout = null;
    target.textViewTitle = null;
    target.lottie_progress_bar = null;

    // Clearing each listener removes the activity reference held by the anonymous listener, so the
    // views no longer keep the activity alive.
    setupModeView.setOnClickListener(null);
    setupModeView = null;
    imageViewCloseView.setOnClickListener(null);
    imageViewCloseView = null;
    buttonNextView.setOnClickListener(null);
    buttonNextView = null;
  }
}
