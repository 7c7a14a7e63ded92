/*
 * Connects the lab page's views to the fields of MyLabFragment and sends its two clickable views
 * to the fragment's handlers. The constructor finds and casts each view by id and keeps the
 * clickable ones, so that unbind can detach their listeners before clearing the fields.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class MyLabFragment_ViewBinding<T extends MyLabFragment> implements Unbinder {
  protected T target;

  private View view2131297431;

  private View view2131296829;

  /**
   * tx_policy is both a field and a click target. layout_share only gets a click handler, so no
   * field is set for it. A missing view fails with its description.
   */
  @UiThread
  public MyLabFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.tx_empty = Utils.findRequiredViewAsType(source, R.id.tx_empty, "field 'tx_empty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tx_policy, "field 'tx_policy' and method 'onClickPolicy'");
    target.tx_policy = Utils.castView(view, R.id.tx_policy, "field 'tx_policy'", TextView.class);
    view2131297431 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPolicy();
      }
    });
    target.layout_content = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layout_content'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_share, "method 'onClickShare'");
    view2131296829 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
  }

  /**
   * Nulls the four fields and detaches both listeners; a call after bindings were cleared throws
   * IllegalStateException.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.tx_empty = null;
    target.tx_policy = null;
    target.layout_content = null;

    view2131297431.setOnClickListener(null);
    view2131297431 = null;
    view2131296829.setOnClickListener(null);
    view2131296829 = null;

    this.target = null;
  }
}
