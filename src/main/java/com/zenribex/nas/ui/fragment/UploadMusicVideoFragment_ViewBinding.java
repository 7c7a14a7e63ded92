/*
 * Binds the upload screen's views and click handlers from a layout root, then releases them. The
 * constructor looks up each required view by id, stores it into the target's fields, and attaches
 * debounced click listeners that forward to the target's onClickTag, selectPath and startUpload.
 * unbind reverses this: it nulls those fields, detaches the listeners and drops the target, and it
 * may run only once.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

public class UploadMusicVideoFragment_ViewBinding<T extends UploadMusicVideoFragment> implements Unbinder {
  protected T target;

  /**
   * Keeps the clicked view so unbind can detach its listener; the two fields below do the same for
   * the path and upload buttons.
   */
  private View view2131297488;

  private View view2131297481;

  private View view2131297489;

  @UiThread
  public UploadMusicVideoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.titleBottom = Utils.findRequiredViewAsType(source, R.id.titleBottom, "field 'titleBottom'", RelativeLayout.class);
    target.text_path = Utils.findRequiredViewAsType(source, R.id.upload_path_text, "field 'text_path'", TextView.class);
    target.text_num = Utils.findRequiredViewAsType(source, R.id.upload_select_num, "field 'text_num'", TextView.class);
    target.text_tag_count = Utils.findRequiredViewAsType(source, R.id.text_tag_count, "field 'text_tag_count'", TextView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'emptyLayout'", LinearLayout.class);
    target.tvTitleBack = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'tvTitleBack'", ImageView.class);
    target.tvSelectBtn = Utils.findRequiredViewAsType(source, R.id.fw_edit_btn_select_all, "field 'tvSelectBtn'", TextView.class);
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'tvTitleText'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.upload_tag, "method 'onClickTag'");
    view2131297488 = view;
    // The debouncing listener ignores further clicks that arrive before the current one has been
    // handled, then forwards to the fragment's handler.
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
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.titleBottom = null;
    target.text_path = null;
    target.text_num = null;
    target.text_tag_count = null;
    target.emptyLayout = null;
    target.tvTitleBack = null;
    target.tvSelectBtn = null;
    target.tvTitleText = null;

    // Detaching the listeners stops the views from holding the anonymous listeners, which
    // reference the fragment, after unbinding.
    view2131297488.setOnClickListener(null);
    view2131297488 = null;
    view2131297481.setOnClickListener(null);
    view2131297481 = null;
    view2131297489.setOnClickListener(null);
    view2131297489 = null;

    this.target = null;
  }
}
