/*
 * Wires an UploadPicturePreviewFragment to its layout. The constructor stores fourteen views in
 * the fragment's fields and attaches listeners that forward five of them to onClickBack,
 * onClickSelect, selectPath, onClickTag and startUpload. A view that is both a field and a click
 * target is looked up once as a plain View, kept in a private field for unbind, and cast
 * separately to the field's type. unbind clears the fields and detaches the listeners, and may run
 * only once.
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
import com.zenribex.nas.ui.widget.ImageViewPager;

public class UploadPicturePreviewFragment_ViewBinding<T extends UploadPicturePreviewFragment> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null marks the binding as cleared.
   */
  protected T target;

  /**
   * Each of these five view fields keeps one click target so unbind can remove its listener.
   */
  private View view2131296652;

  private View view2131296629;

  private View view2131297481;

  private View view2131297488;

  private View view2131297489;

  /**
   * A missing id or wrong view type makes the helper throw with the quoted field or method text in
   * the message. The layout and the fragment's annotations must therefore stay in step.
   */
  @UiThread
  public UploadPicturePreviewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.titlebar_parent = Utils.findRequiredViewAsType(source, R.id.titlebar_parent, "field 'titlebar_parent'", LinearLayout.class);
    View view;
    // The message names both uses because this one view serves the field and the click handler;
    // castView then checks its type.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClickBack'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    view2131296652 = view;
    // Debouncing drops a click that arrives right after one already passed on, so a double tap
    // cannot run onClickBack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_select, "field 'img_select' and method 'onClickSelect'");
    target.img_select = Utils.castView(view, R.id.img_select, "field 'img_select'", ImageView.class);
    view2131296629 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelect();
      }
    });
    target.tvImageName = Utils.findRequiredViewAsType(source, R.id.tvImageName, "field 'tvImageName'", TextView.class);
    target.tvImageTime = Utils.findRequiredViewAsType(source, R.id.tvImageTime, "field 'tvImageTime'", TextView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ImageViewPager.class);
    target.titleBottom = Utils.findRequiredViewAsType(source, R.id.titleBottom, "field 'titleBottom'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.upload_path, "field 'upload_path' and method 'selectPath'");
    target.upload_path = Utils.castView(view, R.id.upload_path, "field 'upload_path'", RelativeLayout.class);
    view2131297481 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPath();
      }
    });
    target.text_path = Utils.findRequiredViewAsType(source, R.id.upload_path_text, "field 'text_path'", TextView.class);
    target.text_num = Utils.findRequiredViewAsType(source, R.id.upload_select_num, "field 'text_num'", TextView.class);
    view = Utils.findRequiredView(source, R.id.upload_tag, "field 'upload_tag' and method 'onClickTag'");
    target.upload_tag = Utils.castView(view, R.id.upload_tag, "field 'upload_tag'", RelativeLayout.class);
    view2131297488 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTag();
      }
    });
    target.text_tag_count = Utils.findRequiredViewAsType(source, R.id.text_tag_count, "field 'text_tag_count'", TextView.class);
    // The layout id upload_to_dir is stored under the field name uploadBtn; the id, not the name,
    // decides which view is found.
    view = Utils.findRequiredView(source, R.id.upload_to_dir, "field 'uploadBtn' and method 'startUpload'");
    target.uploadBtn = Utils.castView(view, R.id.upload_to_dir, "field 'uploadBtn'", LinearLayout.class);
    view2131297489 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startUpload();
      }
    });
    target.upload_to_dir_text = Utils.findRequiredViewAsType(source, R.id.upload_to_dir_text, "field 'upload_to_dir_text'", TextView.class);
  }

  /**
   * A second call throws IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlebar_parent = null;
    target.ivBack = null;
    target.img_select = null;
    target.tvImageName = null;
    target.tvImageTime = null;
    target.pager = null;
    target.titleBottom = null;
    target.upload_path = null;
    target.text_path = null;
    target.text_num = null;
    target.upload_tag = null;
    target.text_tag_count = null;
    target.uploadBtn = null;
    target.upload_to_dir_text = null;

    // Detaching each listener releases an anonymous callback that holds the fragment, so the views
    // stop keeping it reachable.
    view2131296652.setOnClickListener(null);
    view2131296652 = null;
    view2131296629.setOnClickListener(null);
    view2131296629 = null;
    view2131297481.setOnClickListener(null);
    view2131297481 = null;
    view2131297488.setOnClickListener(null);
    view2131297488 = null;
    view2131297489.setOnClickListener(null);
    view2131297489 = null;

    this.target = null;
  }
}
