/*
 * Connects BindQRCodeTwoFragment's annotated fields and click method to the views of an inflated
 * layout. The constructor looks up each required view by ID, assigns it to the target, and wires
 * code_by_input to onClickInputCode through a debouncing listener. unbind reverses this: it nulls
 * every field, removes the click listener and drops the target, so it works once only, and a
 * second call throws IllegalStateException.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class BindQRCodeTwoFragment_ViewBinding<T extends BindQRCodeTwoFragment> implements Unbinder {
  protected T target;

  /**
   * Kept here so unbind can still remove the click listener after the target's field has been
   * nulled.
   */
  private View codeByInputView;

  @UiThread
  public BindQRCodeTwoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.capture_containter, "field 'mContainer'", RelativeLayout.class);
    target.mCropLayout = Utils.findRequiredViewAsType(source, R.id.capture_crop_layout, "field 'mCropLayout'", RelativeLayout.class);
    target.capture_scan_line = Utils.findRequiredViewAsType(source, R.id.capture_scan_line, "field 'capture_scan_line'", ImageView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.capture_preview, "field 'surfaceView'", SurfaceView.class);
    target.tx_guide = Utils.findRequiredViewAsType(source, R.id.tx_guide, "field 'tx_guide'", TextView.class);
    // This view is both a bound field and a click target, so it is found once and then cast
    // separately for the field.
    View view = Utils.findRequiredView(source, R.id.code_by_input, "field 'code_by_input' and method 'onClickInputCode'");
    target.code_by_input = Utils.castView(view, R.id.code_by_input, "field 'code_by_input'", TextView.class);
    codeByInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInputCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mContainer = null;
    target.mCropLayout = null;
    target.capture_scan_line = null;
    target.surfaceView = null;
    target.tx_guide = null;
    target.code_by_input = null;

    codeByInputView.setOnClickListener(null);
    codeByInputView = null;

    this.target = null;
  }
}
