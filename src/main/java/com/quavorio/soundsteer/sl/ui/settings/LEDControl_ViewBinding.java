/*
 * Connects an LEDControl screen to its layout. It looks up the screen's required views by id,
 * stores them in the screen's fields, and attaches debounced click listeners that pass taps on the
 * FAQ, close and back icons to the screen's handlers. The constructor can only run once the
 * screen's content view is set, because each lookup throws when its id is missing. unbind undoes
 * this exactly once: it nulls the screen's fields and detaches the three listeners.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class LEDControl_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null; a null value marks the bindings as already cleared.
   */
  private LEDControl target;

  /**
   * Kept only so that unbind can remove this icon's click listener. The screen itself has no field
   * for this view.
   */
  private View ledRingsFaqView;

  private View ledCloseIconView;

  private View ledBackIconView;

  /**
   * Uses the activity window's decor view as the search root, so views anywhere in the window's
   * hierarchy can be found.
   */
  public LEDControl_ViewBinding(LEDControl target) {
    this(target, target.getWindow().getDecorView());
  }

  public LEDControl_ViewBinding(final LEDControl target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException if the id is absent or the view has the
    // wrong type, and the description string is put into that message. A layout change therefore
    // fails here, at bind time, not later.
    target.ledRing = Utils.findRequiredViewAsType(source, R.id.led_ring, "field 'ledRing'", Switch.class);
    target.led_bg = Utils.findRequiredViewAsType(source, R.id.rl, "field 'led_bg'", RelativeLayout.class);
    target.ledOn = Utils.findRequiredViewAsType(source, R.id.led_On_switch, "field 'ledOn'", Switch.class);
    target.brightness_bar = Utils.findRequiredViewAsType(source, R.id.brightness_seekbar, "field 'brightness_bar'", SeekBar.class);
    target.led_rings_faq = Utils.findRequiredViewAsType(source, R.id.ledRingsRow, "field 'led_rings_faq'", ConstraintLayout.class);
    // These three are stored as plain View, so the screen can only toggle generic properties such
    // as visibility on them.
    target.imageRingLayout = Utils.findRequiredView(source, R.id.image_ring_layout, "field 'imageRingLayout'");
    target.imageRingLayout1 = Utils.findRequiredView(source, R.id.image_ring_layout1, "field 'imageRingLayout1'");
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");
    // The description names the handler method because this view gets only a listener and no
    // field.
    view = Utils.findRequiredView(source, R.id.ledRingsFaq, "method 'tipsLedRings'");
    ledRingsFaqView = view;
    // A debounced listener drops a second tap that comes before clicks are re-enabled on the main
    // thread, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only the FAQ handler receives the tapped view; the close and back handlers take no
        // argument.
        target.tipsLedRings(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ledcloseIcon, "method 'imageViewCloseClick'");
    ledCloseIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ledbackIcon, "method 'imageViewBackClick'");
    ledBackIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    LEDControl target = this.target;
    // A second unbind call throws, so the owner must call it exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ledRing = null;
    target.led_bg = null;
    target.ledOn = null;
    target.brightness_bar = null;
    target.led_rings_faq = null;
    target.imageRingLayout = null;
    target.imageRingLayout1 = null;
    target.lottie_progress_bar = null;

    // Detaching each listener drops the anonymous class's reference to the screen, so the views no
    // longer hold on to it.
    ledRingsFaqView.setOnClickListener(null);
    ledRingsFaqView = null;
    ledCloseIconView.setOnClickListener(null);
    ledCloseIconView = null;
    ledBackIconView.setOnClickListener(null);
    ledBackIconView = null;
  }
}
