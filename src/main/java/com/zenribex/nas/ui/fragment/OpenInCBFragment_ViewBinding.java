/*
 * Connects the fragment's layout views to its fields and click methods. The constructor looks up
 * each required view by id and casts it to the field's type. It keeps the three clickable views so
 * that unbind can detach their listeners. unbind clears every field and listener and may run only
 * once per binding.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class OpenInCBFragment_ViewBinding<T extends OpenInCBFragment> implements Unbinder {
  protected T target;

  /**
   * These hold the clicked views only so that unbind can remove their listeners.
   */
  private View view2131297488;

  private View view2131297481;

  private View view2131297489;

  @UiThread
  public OpenInCBFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.icon_file = Utils.findRequiredViewAsType(source, R.id.show_files_icon, "field 'icon_file'", ImageView.class);
    target.tx_file_name = Utils.findRequiredViewAsType(source, R.id.tx_file_name, "field 'tx_file_name'", TextView.class);
    target.tx_file_size = Utils.findRequiredViewAsType(source, R.id.tx_file_size, "field 'tx_file_size'", TextView.class);
    target.text_path = Utils.findRequiredViewAsType(source, R.id.upload_path_text, "field 'text_path'", TextView.class);
    target.text_num = Utils.findRequiredViewAsType(source, R.id.upload_select_num, "field 'text_num'", TextView.class);
    target.text_tag_count = Utils.findRequiredViewAsType(source, R.id.text_tag_count, "field 'text_tag_count'", TextView.class);
    // One lookup serves both the upload_tag field and its onClickTag handler.
    view = Utils.findRequiredView(source, R.id.upload_tag, "field 'upload_tag' and method 'onClickTag'");
    target.upload_tag = Utils.castView(view, R.id.upload_tag, "field 'upload_tag'", RelativeLayout.class);
    view2131297488 = view;
    // The debouncing listener filters rapid repeated taps, so one tap reaches the handler once.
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
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.icon_file = null;
    target.tx_file_name = null;
    target.tx_file_size = null;
    target.text_path = null;
    target.text_num = null;
    target.text_tag_count = null;
    target.upload_tag = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the fragment.
    view2131297488.setOnClickListener(null);
    view2131297488 = null;
    view2131297481.setOnClickListener(null);
    view2131297481 = null;
    view2131297489.setOnClickListener(null);
    view2131297489 = null;

    this.target = null;
  }
}
