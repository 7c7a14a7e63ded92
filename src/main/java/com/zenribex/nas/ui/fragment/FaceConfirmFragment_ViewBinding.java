/*
 * Binds the title bar, picture grid and loading layout of a FaceConfirmFragment to its fields, and
 * routes clicks on the confirm tab to confirmOtherPic. unbind clears those fields, removes the
 * click listener and drops the target, so a second call throws.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FilePictureRecycleView;

public class FaceConfirmFragment_ViewBinding<T extends FaceConfirmFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener it set.
   */
  private View tabConfirmView;

  @UiThread
  public FaceConfirmFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.pictureView = Utils.findRequiredViewAsType(source, R.id.pictureView, "field 'pictureView'", FilePictureRecycleView.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    View view = Utils.findRequiredView(source, R.id.tab_confirm, "method 'confirmOtherPic'");
    tabConfirmView = view;
    // A DebouncingOnClickListener ignores further clicks until the current one is finished, so a
    // quick double tap calls confirmOtherPic once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmOtherPic();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.pictureView = null;
    target.layout_loading = null;

    // The listener refers to the target, so detaching it here stops the confirm tab from holding
    // onto the fragment after unbind.
    tabConfirmView.setOnClickListener(null);
    tabConfirmView = null;

    this.target = null;
  }
}
