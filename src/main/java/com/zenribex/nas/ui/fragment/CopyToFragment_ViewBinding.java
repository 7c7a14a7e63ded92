/*
 * Connects the copy screen's view fields to its layout and routes clicks on the confirm button to
 * onCopyClick. The constructor resolves each field by id, failing if a required view is missing,
 * and keeps the confirm button in a field so that unbind can remove its click listener. unbind
 * clears all fields and the target, and it may run only once, since a second call throws.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FileExploreView;
import com.zenribex.nas.ui.widget.FolderSelector;

public class CopyToFragment_ViewBinding<T extends CopyToFragment> implements Unbinder {
  protected T target;

  private View view2131296375;

  @UiThread
  public CopyToFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'mLoadingView'", LinearLayout.class);
    target.dirView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'dirView'", FileExploreView.class);
    target.mPathView = Utils.findRequiredViewAsType(source, R.id.et_navigate, "field 'mPathView'", FolderSelector.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    View view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btn_ok' and method 'onCopyClick'");
    target.btn_ok = Utils.castView(view, R.id.btn_ok, "field 'btn_ok'", Button.class);
    view2131296375 = view;
    // A click is dropped while a previous one is still being handled, so rapid repeats do not call
    // onCopyClick several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyClick();
      }
    });
    target.mRlSearch = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mRlSearch'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLoadingView = null;
    target.dirView = null;
    target.mPathView = null;
    target.titleBar = null;
    target.btn_ok = null;
    target.mRlSearch = null;

    // Nulling the fields does not detach the button's listener, which would otherwise keep a
    // reference to the target through its closure; removing it here breaks that link.
    view2131296375.setOnClickListener(null);
    view2131296375 = null;

    this.target = null;
  }
}
