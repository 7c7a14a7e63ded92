/*
 * Binds the four child views of a member row into a GroupHolder's fields by resource id and nulls
 * them on unbind, so the fields hold views only between construction and unbind.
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

public class MemberofDetailAdapter$GroupHolder_ViewBinding<T extends MemberofDetailAdapter.GroupHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MemberofDetailAdapter$GroupHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view has another type, and the quoted field
    // name appears in that error.
    target.cbMem = Utils.findRequiredViewAsType(source, R.id.cb_mem, "field 'cbMem'", ImageView.class);
    target.mFileExpect = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'mFileExpect'", CircleImageView.class);
    target.mMemName = Utils.findRequiredViewAsType(source, R.id.tv_mem_name, "field 'mMemName'", TextView.class);
    target.tvAllowModify = Utils.findRequiredViewAsType(source, R.id.tv_allowModify, "field 'tvAllowModify'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, since the first one set target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cbMem = null;
    target.mFileExpect = null;
    target.mMemName = null;
    target.tvAllowModify = null;

    this.target = null;
  }
}
