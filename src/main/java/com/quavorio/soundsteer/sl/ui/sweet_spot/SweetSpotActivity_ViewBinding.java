/*
 * Connects SweetSpotActivity to its layout. Sixteen views are looked up and stored in the
 * activity's fields, and two of them also get click handlers: preset calls launchPreset and
 * grillNote calls showGrillScreen. This object keeps the two clickable views so unbind can detach
 * their listeners after clearing every field.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class SweetSpotActivity_ViewBinding implements Unbinder {
  private SweetSpotActivity target;

  private View presetView;

  private View grillNoteView;

  @UiThread
  public SweetSpotActivity_ViewBinding(SweetSpotActivity target) {
    // Searches the window's decor view, so binding must follow setContentView or every required
    // lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SweetSpotActivity_ViewBinding(final SweetSpotActivity target, View source) {
    this.target = target;

    View view;
    // Typed lookups throw when the id is missing or the view is not of the named class. The
    // message names the field, which points to the layout entry to check.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.setting_icon = Utils.findRequiredViewAsType(source, R.id.setting, "field 'setting_icon'", ImageView.class);
    // preset both fills a field and takes clicks, so it is found once untyped, cast for the field,
    // and kept for unbind.
    view = Utils.findRequiredView(source, R.id.preset, "field 'preset_icon' and method 'launchPreset'");
    target.preset_icon = Utils.castView(view, R.id.preset, "field 'preset_icon'", ImageView.class);
    presetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // launchPreset takes no argument, so the clicked view is dropped.
        target.launchPreset();
      }
    });
    target.volumeSlider = Utils.findRequiredViewAsType(source, R.id.volume_bar, "field 'volumeSlider'", SeekBar.class);
    target.volumeSliderTop = Utils.findRequiredViewAsType(source, R.id.volume_bar_top, "field 'volumeSliderTop'", SeekBar.class);
    // Untyped lookups: these fields are plain Views and only need the id to exist.
    target.volume_view = Utils.findRequiredView(source, R.id.volume_include, "field 'volume_view'");
    target.volume_view_top = Utils.findRequiredView(source, R.id.volume_include_top, "field 'volume_view_top'");
    target.decibleValue = Utils.findRequiredViewAsType(source, R.id.decible_value, "field 'decibleValue'", TextView.class);
    target.decibleValueTop = Utils.findRequiredViewAsType(source, R.id.decible_value_top, "field 'decibleValueTop'", TextView.class);
    target.grill = Utils.findRequiredViewAsType(source, R.id.layoutGrill, "field 'grill'", RelativeLayout.class);
    target.grillText = Utils.findRequiredViewAsType(source, R.id.tvGrill, "field 'grillText'", TextView.class);
    // Same pattern as preset, but showGrillScreen receives the clicked view.
    view = Utils.findRequiredView(source, R.id.grillNote, "field 'grillNote' and method 'showGrillScreen'");
    target.grillNote = Utils.castView(view, R.id.grillNote, "field 'grillNote'", ImageView.class);
    grillNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGrillScreen(p0);
      }
    });
    target.layoutLeftSpeakerConnecing = Utils.findRequiredViewAsType(source, R.id.layoutLeftSpeakerConnecing, "field 'layoutLeftSpeakerConnecing'", RelativeLayout.class);
    target.layoutRightSpeakerConnecing = Utils.findRequiredViewAsType(source, R.id.layoutRightSpeakerConnecing, "field 'layoutRightSpeakerConnecing'", RelativeLayout.class);
    target.presetText = Utils.findRequiredViewAsType(source, R.id.presetText, "field 'presetText'", TextView.class);
    // Bound as a plain View; only the presence of the id is checked.
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the fields can still be cleared after this.target is nulled; a second
    // unbind throws instead.
    SweetSpotActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.setting_icon = null;
    target.preset_icon = null;
    target.volumeSlider = null;
    target.volumeSliderTop = null;
    target.volume_view = null;
    target.volume_view_top = null;
    target.decibleValue = null;
    target.decibleValueTop = null;
    target.grill = null;
    target.grillText = null;
    target.grillNote = null;
    target.layoutLeftSpeakerConnecing = null;
    target.layoutRightSpeakerConnecing = null;
    target.presetText = null;
    target.lottie_progress_bar = null;

    // Listeners are detached so the views no longer call back into the released activity.
    presetView.setOnClickListener(null);
    presetView = null;
    grillNoteView.setOnClickListener(null);
    grillNoteView = null;
  }
}
