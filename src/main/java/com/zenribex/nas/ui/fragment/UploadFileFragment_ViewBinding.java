/*
 * Connects a UploadFileFragment to its layout: the constructor finds each required view in source
 * by resource id, casts it and stores it in the target's fields, then attaches click listeners to
 * three views that forward to the target's onClickTag, selectPath and startUpload. The three
 * view2131297… fields keep those clickable views so that unbind can detach their listeners. unbind
 * clears every target field and listener, then nulls target, so a second call throws
 * IllegalStateException.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FolderSelector;
import com.zenribex.nas.ui.widget.UploadDirView;

public class UploadFileFragment_ViewBinding<T extends UploadFileFragment> implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null here is the signal that unbinding has
   * already happened.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the listener from the view whose click calls onClickTag.
   */
  private View view2131297488;

  private View view2131297481;

  private View view2131297489;

  @UiThread
  public UploadFileFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field for the error raised when the id is missing from source or
    // the view is not of the requested class, so a layout change fails here rather than later.
    target.dirView = Utils.findRequiredViewAsType(source, R.id.dirView, "field 'dirView'", UploadDirView.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.titleBottom = Utils.findRequiredViewAsType(source, R.id.titleBottom, "field 'titleBottom'", RelativeLayout.class);
    target.text_path = Utils.findRequiredViewAsType(source, R.id.upload_path_text, "field 'text_path'", TextView.class);
    target.text_num = Utils.findRequiredViewAsType(source, R.id.upload_select_num, "field 'text_num'", TextView.class);
    target.mPathView = Utils.findRequiredViewAsType(source, R.id.et_navigate, "field 'mPathView'", FolderSelector.class);
    target.text_tag_count = Utils.findRequiredViewAsType(source, R.id.text_tag_count, "field 'text_tag_count'", TextView.class);
    target.mRlSearch = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mRlSearch'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.upload_tag, "method 'onClickTag'");
    view2131297488 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one burst of taps calls onClickTag
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTag();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_path, "method 'selectPath'");
    view2131297481 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPath();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_to_dir, "method 'startUpload'");
    view2131297489 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startUpload();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guard against double unbind; every field below would already be null on a second pass.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dirView = null;
    target.layout_loading = null;
    target.titleBar = null;
    target.titleBottom = null;
    target.text_path = null;
    target.text_num = null;
    target.mPathView = null;
    target.text_tag_count = null;
    target.mRlSearch = null;

    // Listeners are removed before the references are dropped so the views stop calling into a
    // fragment that has released its bindings.
    view2131297488.setOnClickListener(null);
    view2131297488 = null;
    view2131297481.setOnClickListener(null);
    view2131297481 = null;
    view2131297489.setOnClickListener(null);
    view2131297489 = null;

    this.target = null;
  }
}
