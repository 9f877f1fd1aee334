/*
 * Wires BassCalibrationMainActivity to its layout. The constructor fills many activity fields with
 * required views, including buttons, text, the progress container and a set of ImageViews. Four
 * views get debouncing click listeners: take_measurement, finish_here and
 * tv_additional_measurement, which call handlers taking the view, and closeIcon, which calls
 * closeButton with no argument. Those four views are kept here so unbind can clear their listeners
 * after nulling every field it set. Any missing id makes the constructor throw, so the layout must
 * contain all of them.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class BassCalibrationMainActivity_ViewBinding implements Unbinder {
  private BassCalibrationMainActivity target;

  private View takeMeasurementView;

  private View finishHereView;

  private View additionalMeasurementView;

  private View closeIconView;

  public BassCalibrationMainActivity_ViewBinding(BassCalibrationMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BassCalibrationMainActivity_ViewBinding(final BassCalibrationMainActivity target,
      View source) {
    this.target = target;

    View view;
    // Bound only as a field with no click handler here. Its id differs from the take_measurement
    // button that does get a listener below.
    target.grey_button = Utils.findRequiredViewAsType(source, R.id.take_measurement_mic_not_connected, "field 'grey_button'", Button.class);
    // One lookup serves both the field and the listener, so the same view object is stored in the
    // activity and in takeMeasurementView.
    view = Utils.findRequiredView(source, R.id.take_measurement, "field 'take_measurement_button' and method 'take_measurement'");
    target.take_measurement_button = Utils.castView(view, R.id.take_measurement, "field 'take_measurement_button'", Button.class);
    takeMeasurementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.take_measurement(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.finish_here, "field 'finishHere' and method 'finishHere'");
    target.finishHere = Utils.castView(view, R.id.finish_here, "field 'finishHere'", Button.class);
    finishHereView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishHere(p0);
      }
    });
    // The following image and text fields are plain lookups with no listeners; the activity is
    // left to change them.
    target.mic_phone = Utils.findRequiredViewAsType(source, R.id.mic_phone, "field 'mic_phone'", ImageView.class);
    target.mic = Utils.findRequiredViewAsType(source, R.id.mic, "field 'mic'", ImageView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.tv_text2, "field 'text2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_additional_measurement, "field 'additionalMeasurement' and method 'additionalMeasurementMethod'");
    target.additionalMeasurement = Utils.castView(view, R.id.tv_additional_measurement, "field 'additionalMeasurement'", TextView.class);
    additionalMeasurementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.additionalMeasurementMethod(p0);
      }
    });
    // Three numbered add-icons and, further down, their three numbered done counterparts are bound
    // to separate fields with no shared collection.
    target.micAdd1 = Utils.findRequiredViewAsType(source, R.id.mic_add_1, "field 'micAdd1'", ImageView.class);
    target.micAdd2 = Utils.findRequiredViewAsType(source, R.id.mic_add_2, "field 'micAdd2'", ImageView.class);
    target.micAdd3 = Utils.findRequiredViewAsType(source, R.id.mic_add_3, "field 'micAdd3'", ImageView.class);
    // Done variants of the phone and mic icons, bound alongside the plain ones above.
    target.micPhoneDone = Utils.findRequiredViewAsType(source, R.id.mic_phone_done, "field 'micPhoneDone'", ImageView.class);
    target.micDone = Utils.findRequiredViewAsType(source, R.id.mic_done, "field 'micDone'", ImageView.class);
    target.micAddDone1 = Utils.findRequiredViewAsType(source, R.id.mic_add_done_1, "field 'micAddDone1'", ImageView.class);
    target.micAddDone2 = Utils.findRequiredViewAsType(source, R.id.mic_add_done_2, "field 'micAddDone2'", ImageView.class);
    target.micAddDone3 = Utils.findRequiredViewAsType(source, R.id.mic_add_done_3, "field 'micAddDone3'", ImageView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayoutSetUp, "field 'frameLayout'", FrameLayout.class);
    // Bound with findRequiredView and no cast, so the field gets the container as a plain View
    // whatever its layout class is.
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");
    // The close view is not stored in any activity field, only in closeIconView for unbind.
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
    BassCalibrationMainActivity target = this.target;
    // unbind may run once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor assigned is nulled, including the fields that have listeners,
    // before the listeners themselves are removed.
    target.grey_button = null;
    target.take_measurement_button = null;
    target.finishHere = null;
    target.mic_phone = null;
    target.mic = null;
    target.text2 = null;
    target.additionalMeasurement = null;
    target.micAdd1 = null;
    target.micAdd2 = null;
    target.micAdd3 = null;
    target.micPhoneDone = null;
    target.micDone = null;
    target.micAddDone1 = null;
    target.micAddDone2 = null;
    target.micAddDone3 = null;
    target.frameLayout = null;
    target.lottie_progress_bar = null;

    // Clearing each listener drops the anonymous classes' references to the activity held by these
    // views.
    takeMeasurementView.setOnClickListener(null);
    takeMeasurementView = null;
    finishHereView.setOnClickListener(null);
    finishHereView = null;
    additionalMeasurementView.setOnClickListener(null);
    additionalMeasurementView = null;
    closeIconView.setOnClickListener(null);
    closeIconView = null;
  }
}
