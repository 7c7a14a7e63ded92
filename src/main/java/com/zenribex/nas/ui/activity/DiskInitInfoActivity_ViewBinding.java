/*
 * Connects a DiskInitInfoActivity layout: guide_img, guide_message, layout_disk, btn_mode,
 * btn_next and toolbar fields, plus btn_next clicks to onPressNext; unbind clears every field
 * once.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class DiskInitInfoActivity_ViewBinding<T extends DiskInitInfoActivity> implements Unbinder {
  protected T target;

  private View btnNextView;

  @UiThread
  public DiskInitInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.guide_img = Utils.findRequiredViewAsType(source, R.id.guide_img, "field 'guide_img'", ImageView.class);
    target.guide_message = Utils.findRequiredViewAsType(source, R.id.guide_message, "field 'guide_message'", TextView.class);
    target.layout_disk = Utils.findRequiredViewAsType(source, R.id.layout_disk, "field 'layout_disk'", LinearLayout.class);
    // btn_mode is bound as a field only; any click handling for it is left to the activity.
    target.btn_mode = Utils.findRequiredViewAsType(source, R.id.btn_mode, "field 'btn_mode'", Button.class);
    // btn_next is looked up once and used twice: cast to Button for the field, and given the click
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onPressNext'");
    target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
    btnNextView = view;
    // The debouncing listener lets onPressNext run once when a tap comes before the previous click
    // was handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressNext();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws rather than nulling fields of a released
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.guide_img = null;
    target.guide_message = null;
    target.layout_disk = null;
    target.btn_mode = null;
    target.btn_next = null;
    target.toolbar = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;

    this.target = null;
  }
}
