/*
 * Connects the speaker setup activity's fields to views in its layout and wires three views to its
 * click handlers. The constructor looks up each view by resource id under one root view and stores
 * it in the matching field on the activity. It keeps the three clickable views in private fields
 * so that unbind can later detach their listeners. unbind reverses all of this: it nulls every
 * field it set on the activity, removes the listeners and drops the activity reference, so a
 * binding can be cleared only once.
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

public class SpeakerSetUpActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first by unbind; a null value here is how unbind recognises
   * a second call.
   */
  private SpeakerSetUpActivity target;

  /**
   * Holds the view with id textView422, whose click runs clickSpin, so that unbind can remove its
   * listener.
   */
  private View setupModeView;

  private View imageViewCloseView;

  private View buttonNextView;

  /**
   * Searches the whole window through its decor view, so the activity must already have set its
   * content view or the first lookup fails.
   */
  public SpeakerSetUpActivity_ViewBinding(SpeakerSetUpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws IllegalStateException naming the field when the id is absent under
   * source, and the typed variant also throws when the view is not of the given class; a failure
   * partway through leaves the fields bound before it already set on the activity.
   */
  public SpeakerSetUpActivity_ViewBinding(final SpeakerSetUpActivity target, View source) {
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
    // Bound as a plain View, so no class check is made for this container.
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");

    // The eight ring images are all required, so a layout missing any of image_ring to image_ring8
    // fails at this point.
    target.imageRing = Utils.findRequiredViewAsType(source, R.id.image_ring, "field 'imageRing'", ImageView.class);
    target.imageRing2 = Utils.findRequiredViewAsType(source, R.id.image_ring2, "field 'imageRing2'", ImageView.class);
    target.imageRing3 = Utils.findRequiredViewAsType(source, R.id.image_ring3, "field 'imageRing3'", ImageView.class);
    target.imageRing4 = Utils.findRequiredViewAsType(source, R.id.image_ring4, "field 'imageRing4'", ImageView.class);
    target.imageRing5 = Utils.findRequiredViewAsType(source, R.id.image_ring5, "field 'imageRing5'", ImageView.class);
    target.imageRing6 = Utils.findRequiredViewAsType(source, R.id.image_ring6, "field 'imageRing6'", ImageView.class);
    target.imageRing7 = Utils.findRequiredViewAsType(source, R.id.image_ring7, "field 'imageRing7'", ImageView.class);
    target.imageRing8 = Utils.findRequiredViewAsType(source, R.id.image_ring8, "field 'imageRing8'", ImageView.class);

    // The local variable is reused for each clickable view; copying it into its private field
    // before the listener is attached is what lets unbind reach that view later.
    view = Utils.findRequiredView(source, R.id.textView422, "method 'clickSpin'");
    setupModeView = view;
    // The debouncing listener drops a click that follows another too closely, so a quick double
    // tap calls clickSpin once.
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
    SpeakerSetUpActivity target = this.target;
    // A second call fails here, before any field on the activity is touched.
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

    target.imageRing = null;
    target.imageRing2 = null;
    target.imageRing3 = null;
    target.imageRing4 = null;
    target.imageRing5 = null;
    target.imageRing6 = null;
    target.imageRing7 = null;
    target.imageRing8 = null;

    // Each anonymous listener refers to the activity, so removing the listeners stops the views
    // from keeping it reachable after unbind.
    setupModeView.setOnClickListener(null);
    setupModeView = null;
    imageViewCloseView.setOnClickListener(null);
    imageViewCloseView = null;
    buttonNextView.setOnClickListener(null);
    buttonNextView = null;
  }
}
