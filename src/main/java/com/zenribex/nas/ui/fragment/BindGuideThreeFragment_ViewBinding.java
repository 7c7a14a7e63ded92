/*
 * Binds a BindGuideThreeFragment's toolbar and routes debounced clicks on the next button to
 * OnBtnClick. unbind reverses both and clears target, so it may run only once per binding.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class BindGuideThreeFragment_ViewBinding<T extends BindGuideThreeFragment> implements Unbinder {
  protected T target;

  /**
   * The only reference to the next button, which the fragment has no field for; unbind needs it to
   * remove the listener.
   */
  private View btnNextView;

  @UiThread
  public BindGuideThreeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'OnBtnClick'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    // Removing the listener drops the view's hold on the anonymous listener, which captures the
    // fragment.
    btnNextView.setOnClickListener(null);
    btnNextView = null;

    this.target = null;
  }
}
