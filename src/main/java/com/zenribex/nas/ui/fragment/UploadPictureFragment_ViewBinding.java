/*
 * Wires an UploadPictureFragment to its inflated layout. The constructor looks up thirteen views
 * by id and stores them in the fragment's fields. It then attaches click listeners that forward
 * three controls to the fragment's onClickTag, selectPath and startUpload methods. The three
 * clickable views are kept in private fields because unbind must reach them later to detach their
 * listeners. unbind undoes the whole binding and may run only once, after the constructor; a
 * second call throws.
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
import com.zenribex.nas.ui.widget.FilePictureRecycleView;

public class UploadPictureFragment_ViewBinding<T extends UploadPictureFragment> implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null and treats null as the already-cleared
   * marker.
   */
  protected T target;

  /**
   * Held only so unbind can remove the listener set on this view; the two fields below serve the
   * same purpose for their views.
   */
  private View view2131297488;

  private View view2131297481;

  private View view2131297489;

  @UiThread
  public UploadPictureFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.picView = Utils.findRequiredViewAsType(source, R.id.picView, "field 'picView'", FilePictureRecycleView.class);
    target.albumView = Utils.findRequiredViewAsType(source, R.id.albumView, "field 'albumView'", RecyclerView.class);
    target.itemView = Utils.findRequiredViewAsType(source, R.id.itemView, "field 'itemView'", FilePictureRecycleView.class);
    target.titleBottom = Utils.findRequiredViewAsType(source, R.id.titleBottom, "field 'titleBottom'", RelativeLayout.class);
    target.text_path = Utils.findRequiredViewAsType(source, R.id.upload_path_text, "field 'text_path'", TextView.class);
    target.text_num = Utils.findRequiredViewAsType(source, R.id.upload_select_num, "field 'text_num'", TextView.class);
    target.text_tag_count = Utils.findRequiredViewAsType(source, R.id.text_tag_count, "field 'text_tag_count'", TextView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'emptyLayout'", LinearLayout.class);
    target.tvTitleAlbum = Utils.findRequiredViewAsType(source, R.id.upload_pic_title_album, "field 'tvTitleAlbum'", TextView.class);
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.upload_pic_title_text, "field 'tvTitleText'", TextView.class);
    target.tvTitleCancle = Utils.findRequiredViewAsType(source, R.id.upload_pic_tv_title_cancle, "field 'tvTitleCancle'", TextView.class);
    target.tvTitleBack = Utils.findRequiredViewAsType(source, R.id.upload_pic_title_back, "field 'tvTitleBack'", ImageView.class);
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
    // The three click targets are fetched as plain Views because the fragment has no field for
    // them; only the listener and unbind use them.
    View view = Utils.findRequiredView(source, R.id.upload_tag, "method 'onClickTag'");
    view2131297488 = view;
    // The debouncing listener drops a click that arrives right after one it has already passed on,
    // so a double tap does not run onClickTag twice.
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

  /**
   * Copies target to a local first so the null check and the field clears act on one reference;
   * calling unbind again throws IllegalStateException instead of touching the views.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.picView = null;
    target.albumView = null;
    target.itemView = null;
    target.titleBottom = null;
    target.text_path = null;
    target.text_num = null;
    target.text_tag_count = null;
    target.emptyLayout = null;
    target.tvTitleAlbum = null;
    target.tvTitleText = null;
    target.tvTitleCancle = null;
    target.tvTitleBack = null;
    target.layout_loading = null;

    // Removing each listener releases an anonymous callback that holds the fragment, so the views
    // no longer keep it reachable.
    view2131297488.setOnClickListener(null);
    view2131297488 = null;
    view2131297481.setOnClickListener(null);
    view2131297481 = null;
    view2131297489.setOnClickListener(null);
    view2131297489 = null;

    // Setting target to null is what makes a later unbind call throw.
    this.target = null;
  }
}
