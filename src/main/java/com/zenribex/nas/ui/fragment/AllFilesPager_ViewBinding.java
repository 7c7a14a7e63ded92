/*
 * Looks up AllFilesPager's view fields in the inflated layout and routes taps on the help text to
 * onPressHelp; unbind clears all of them again.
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
import com.zenribex.nas.ui.widget.AllFileExploreView;

public class AllFilesPager_ViewBinding<T extends AllFilesPager> implements Unbinder {
  protected T target;

  private View txHelpView;

  @UiThread
  public AllFilesPager_ViewBinding(final T target, View source) {
    this.target = target;

    // Each findRequired call fails immediately if the id is absent or has the wrong type, naming
    // the field in its message.
    target.layout_file = Utils.findRequiredViewAsType(source, R.id.layout_file, "field 'layout_file'", LinearLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'mLoadingView'", LinearLayout.class);
    target.dirView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'dirView'", AllFileExploreView.class);
    target.layout_private_empty = Utils.findRequiredViewAsType(source, R.id.layout_private_empty, "field 'layout_private_empty'", LinearLayout.class);
    target.layout_offline = Utils.findRequiredView(source, R.id.layout_offline, "field 'layout_offline'");
    View view;
    view = Utils.findRequiredView(source, R.id.tx_help, "field 'tx_help' and method 'onPressHelp'");
    target.tx_help = Utils.castView(view, R.id.tx_help, "field 'tx_help'", TextView.class);
    // The help view is kept so unbind can detach its click listener.
    txHelpView = view;
    // A debouncing listener ignores rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressHelp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout_file = null;
    target.mLoadingView = null;
    target.dirView = null;
    target.layout_private_empty = null;
    target.layout_offline = null;
    target.tx_help = null;

    // Detaching the listener stops the view from keeping a reference to the fragment.
    txHelpView.setOnClickListener(null);
    txHelpView = null;

    this.target = null;
  }
}
