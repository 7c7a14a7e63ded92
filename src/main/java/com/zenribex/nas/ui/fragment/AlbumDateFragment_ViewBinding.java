/*
 * Binds AlbumDateFragment's views and routes clicks on the help text to onPressHelp; unbind undoes
 * both.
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
import com.zenribex.nas.ui.widget.FilePictureRecycleViewWithStickyHeaders;

public class AlbumDateFragment_ViewBinding<T extends AlbumDateFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the help view so unbind can remove the click listener set on it.
   */
  private View txHelpView;

  @UiThread
  public AlbumDateFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.pictureView = Utils.findRequiredViewAsType(source, R.id.pictureView, "field 'pictureView'", FilePictureRecycleViewWithStickyHeaders.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    // layout_offline is bound as a plain View, so no type cast is checked for it.
    target.layout_offline = Utils.findRequiredView(source, R.id.layout_offline, "field 'layout_offline'");
    View view;
    view = Utils.findRequiredView(source, R.id.tx_help, "field 'tx_help' and method 'onPressHelp'");
    target.tx_help = Utils.castView(view, R.id.tx_help, "field 'tx_help'", TextView.class);
    txHelpView = view;
    // The debouncing listener drops clicks that follow one another too quickly, then calls
    // onPressHelp on the fragment.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pictureView = null;
    target.layout_loading = null;
    target.layout_offline = null;
    target.tx_help = null;

    // The listener is removed before the reference is dropped, so the view no longer calls back
    // into the fragment.
    txHelpView.setOnClickListener(null);
    txHelpView = null;

    this.target = null;
  }
}
