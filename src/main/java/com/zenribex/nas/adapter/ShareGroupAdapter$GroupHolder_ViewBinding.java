/*
 * Binds the seven view fields of a share-group row holder to the views in its row and releases
 * them again. The constructor looks up each view by resource id and assigns it straight into the
 * holder's package-private fields. unbind nulls every field and then the stored target, so the
 * holder no longer references the row's views.
 */
package com.zenribex.nas.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.TribeAvatar;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShareGroupAdapter$GroupHolder_ViewBinding<T extends ShareGroupAdapter.GroupHolder> implements Unbinder {
  /**
   * Holder whose fields are filled; it becomes null after unbind, which is how a repeated unbind
   * is detected.
   */
  protected T target;

  @UiThread
  public ShareGroupAdapter$GroupHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, if the id is absent from the row or
    // the view is not of the given class, so a mismatched layout fails when the holder is created
    // rather than on first use.
    target.mFileExpect = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'mFileExpect'", CircleImageView.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'mGroupName'", TextView.class);
    target.mGroupCreater = Utils.findRequiredViewAsType(source, R.id.tv_group_creater, "field 'mGroupCreater'", TextView.class);
    target.mGroupDate = Utils.findRequiredViewAsType(source, R.id.tv_group_date, "field 'mGroupDate'", TextView.class);
    target.mGroupNew = Utils.findRequiredViewAsType(source, R.id.share_group_new, "field 'mGroupNew'", ImageView.class);
    // The overlay field is a plain View, so it is looked up without a type check.
    target.obscurationView = Utils.findRequiredView(source, R.id.obscuration_view, "field 'obscurationView'");
    target.nine_patch_avatar = Utils.findRequiredViewAsType(source, R.id.nine_patch_avatar, "field 'nine_patch_avatar'", TribeAvatar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFileExpect = null;
    target.mGroupName = null;
    target.mGroupCreater = null;
    target.mGroupDate = null;
    target.mGroupNew = null;
    target.obscurationView = null;
    target.nine_patch_avatar = null;

    this.target = null;
  }
}
