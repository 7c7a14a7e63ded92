/*
 * Connects a BindTypeSelectFragment to its layout: the toolbar goes into a field, and three
 * selectable texts each get a debounced listener calling selectS6, selectS6X or selectS3. None of
 * the three texts is stored on the fragment, so this class keeps them for unbind. unbind detaches
 * all three listeners, nulls the toolbar and clears target.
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

public class BindTypeSelectFragment_ViewBinding<T extends BindTypeSelectFragment> implements Unbinder {
  protected T target;

  /**
   * The three view fields exist only so unbind can reach the listeners on views the fragment does
   * not hold.
   */
  private View tvSelectS6View;

  private View tvSelectS6xView;

  private View tvSelectS3View;

  @UiThread
  public BindTypeSelectFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Each lookup reuses the local view variable, so it is copied into its own field before the
    // next lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.tv_select_s6, "method 'selectS6'");
    tvSelectS6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectS6();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_s6x, "method 'selectS6X'");
    tvSelectS6xView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectS6X();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_s3, "method 'selectS3'");
    tvSelectS3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectS3();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    tvSelectS6View.setOnClickListener(null);
    tvSelectS6View = null;
    tvSelectS6xView.setOnClickListener(null);
    tvSelectS6xView = null;
    tvSelectS3View.setOnClickListener(null);
    tvSelectS3View = null;

    this.target = null;
  }
}
