/*
 * Fills the four view fields of a MemberAdapter.GroupHolder from an item view by resource id, and
 * clears them again on unbind.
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

import de.hdodenhof.circleimageview.CircleImageView;

public class MemberAdapter$GroupHolder_ViewBinding<T extends MemberAdapter.GroupHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MemberAdapter$GroupHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, and names the
    // field in the message.
    target.cbMem = Utils.findRequiredViewAsType(source, R.id.cb_mem, "field 'cbMem'", ImageView.class);
    target.mFileExpect = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'mFileExpect'", CircleImageView.class);
    target.mMemName = Utils.findRequiredViewAsType(source, R.id.tv_mem_name, "field 'mMemName'", TextView.class);
    target.tvAllowModify = Utils.findRequiredViewAsType(source, R.id.tv_allowModify, "field 'tvAllowModify'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // unbind works only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cbMem = null;
    target.mFileExpect = null;
    target.mMemName = null;
    target.tvAllowModify = null;

    this.target = null;
  }
}
