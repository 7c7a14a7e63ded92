/*
 * Connects the views of the download screen's layout to the fields of MyDownloadFragment and sends
 * clicks to its handlers. The constructor finds each view by id and casts it. It keeps the views
 * that got click listeners, so that unbind can detach those listeners and null every field it set.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FileExploreView;
import com.zenribex.nas.ui.widget.FolderSelector;

public class MyDownloadFragment_ViewBinding<T extends MyDownloadFragment> implements Unbinder {
  protected T target;

  /**
   * Views that received a click listener, kept so that unbind can remove the listener.
   */
  private View view2131296371;

  private View view2131297140;

  private View view2131297133;

  /**
   * Each lookup fails with an error naming the field or method from its description if the view is
   * missing or has the wrong type. Clicks go through debouncing listeners, which drop rapid
   * repeated clicks before calling the fragment's handler.
   */
  @UiThread
  public MyDownloadFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.dirView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'dirView'", FileExploreView.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.titleBottom = Utils.findRequiredViewAsType(source, R.id.titleBottom, "field 'titleBottom'", LinearLayout.class);
    target.mPathView = Utils.findRequiredViewAsType(source, R.id.et_navigate, "field 'mPathView'", FolderSelector.class);
    // The music button is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.btn_music_dialog, "field 'mBtnMusic' and method 'clickEvent'");
    target.mBtnMusic = Utils.castView(view, R.id.btn_music_dialog, "field 'mBtnMusic'", ImageButton.class);
    view2131296371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.task_openby, "field 'task_openby' and method 'onPressOpenBy'");
    target.task_openby = Utils.castView(view, R.id.task_openby, "field 'task_openby'", RelativeLayout.class);
    view2131297140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressOpenBy();
      }
    });
    // task_delete has no field, so it is looked up only to attach onPressDelete.
    view = Utils.findRequiredView(source, R.id.task_delete, "method 'onPressDelete'");
    view2131297133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPressDelete();
      }
    });
  }

  /**
   * A second call throws, because target is already null after the first one.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dirView = null;
    target.layout_loading = null;
    target.titleBar = null;
    target.titleBottom = null;
    target.mPathView = null;
    target.mBtnMusic = null;
    target.task_openby = null;

    view2131296371.setOnClickListener(null);
    view2131296371 = null;
    view2131297140.setOnClickListener(null);
    view2131297140 = null;
    view2131297133.setOnClickListener(null);
    view2131297133 = null;

    this.target = null;
  }
}
