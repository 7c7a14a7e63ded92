/*
 * Connects BackupFileFragment's annotated fields to views found in its layout and routes clicks on
 * the upload_to_dir view to startUpload. The constructor fills every field from the source view,
 * throwing if a required view is missing or has the wrong type. It keeps the click view so unbind
 * can detach that view's listener. unbind nulls the same fields, clears the listener and drops the
 * target, and a second call throws IllegalStateException.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.FilePictureRecycleView;

public class BackupFileFragment_ViewBinding<T extends BackupFileFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener installed in the constructor.
   */
  private View view2131297489;

  @UiThread
  public BackupFileFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class; the quoted
    // text names the field in that error.
    target.picView = Utils.findRequiredViewAsType(source, R.id.picView, "field 'picView'", FilePictureRecycleView.class);
    target.titleBottom = Utils.findRequiredViewAsType(source, R.id.titleBottom, "field 'titleBottom'", RelativeLayout.class);
    target.upload_path = Utils.findRequiredViewAsType(source, R.id.upload_path, "field 'upload_path'", RelativeLayout.class);
    target.upload_tag = Utils.findRequiredViewAsType(source, R.id.upload_tag, "field 'upload_tag'", RelativeLayout.class);
    target.text_tag_count = Utils.findRequiredViewAsType(source, R.id.text_tag_count, "field 'text_tag_count'", TextView.class);
    target.upload_to_dir_text = Utils.findRequiredViewAsType(source, R.id.upload_to_dir_text, "field 'upload_to_dir_text'", TextView.class);
    target.text_num = Utils.findRequiredViewAsType(source, R.id.upload_select_num, "field 'text_num'", TextView.class);
    target.tvTitleBack = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'tvTitleBack'", ImageView.class);
    target.tvSelectBtn = Utils.findRequiredViewAsType(source, R.id.fw_edit_btn_select_all, "field 'tvSelectBtn'", TextView.class);
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'tvTitleText'", TextView.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    // The description names the method, so a missing view reports which handler could not be
    // wired.
    View view = Utils.findRequiredView(source, R.id.upload_to_dir, "method 'startUpload'");
    view2131297489 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap does not run
    // startUpload twice.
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
    // target doubles as the bound flag, becoming null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.picView = null;
    target.titleBottom = null;
    target.upload_path = null;
    target.upload_tag = null;
    target.text_tag_count = null;
    target.upload_to_dir_text = null;
    target.text_num = null;
    target.tvTitleBack = null;
    target.tvSelectBtn = null;
    target.tvTitleText = null;
    target.layout_loading = null;

    // Removing the listener stops the view from holding the anonymous class that captures the
    // fragment.
    view2131297489.setOnClickListener(null);
    view2131297489 = null;

    this.target = null;
  }
}
