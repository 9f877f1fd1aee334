/*
 * Wires a SweetSpotPresets screen to the views under a given root view. Each required view is
 * looked up by id and stored in the target's field. The add-preset and preset-icon views get click
 * listeners that call the target's presetAddDialog and finishFragment with the clicked view. The
 * constructor must run before the target touches those fields. unbind then clears the fields and
 * detaches both listeners, and may be called only once per binding.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class SweetSpotPresets_ViewBinding implements Unbinder {
  private SweetSpotPresets target;

  private View addPresetView;

  private View presetIconView;

  public SweetSpotPresets_ViewBinding(SweetSpotPresets target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method so that a missing view reports which
    // binding needed it. The same View is kept in addPresetView so that unbind can remove its
    // listener later.
    view = Utils.findRequiredView(source, R.id.add_preset, "field 'addPreset' and method 'presetAddDialog'");
    target.addPreset = Utils.castView(view, R.id.add_preset, "field 'addPreset'", ImageView.class);
    addPresetView = view;
    // A debouncing listener ignores further clicks until the main thread has run the re-enable it
    // posts, so a quick double tap opens the dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.presetAddDialog(clicked);
      }
    });
    target.presetTv = Utils.findRequiredViewAsType(source, R.id.preset_tv, "field 'presetTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.preset_icon, "field 'presetIcon' and method 'finishFragment'");
    target.presetIcon = Utils.castView(view, R.id.preset_icon, "field 'presetIcon'", ImageView.class);
    presetIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.finishFragment(clicked);
      }
    });
    target.devider = Utils.findRequiredView(source, R.id.devider, "field 'devider'");
    target.listView = Utils.findRequiredViewAsType(source, R.id.lvList, "field 'listView'", ListView.class);
    target.heading = Utils.findRequiredViewAsType(source, R.id.ll, "field 'heading'", RelativeLayout.class);
    target.defaultRow = Utils.findRequiredView(source, R.id.defaultRow, "field 'defaultRow'");
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");
  }

  @Override
  public void unbind() {
    SweetSpotPresets target = this.target;
    // A second unbind finds target null and throws, so the owner must call it exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addPreset = null;
    target.presetTv = null;
    target.presetIcon = null;
    target.devider = null;
    target.listView = null;
    target.heading = null;
    target.defaultRow = null;
    target.lottie_progress_bar = null;

    // The anonymous listeners capture the target. Removing them stops these views from keeping the
    // screen reachable after unbind.
    addPresetView.setOnClickListener(null);
    addPresetView = null;
    presetIconView.setOnClickListener(null);
    presetIconView = null;
  }
}
