/*
 * Binds AutoBackupWhiteListActivity's three view fields to their views in source by resource id.
 * unbind clears them again and may run only once.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class AutoBackupWhiteListActivity_ViewBinding<T extends AutoBackupWhiteListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AutoBackupWhiteListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The description strings name the field for the error that findRequiredViewAsType raises when
    // a view is missing or has another type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.btnSetting = Utils.findRequiredViewAsType(source, R.id.btn_setting, "field 'btnSetting'", Button.class);
    target.ivWhiteListPhoto = Utils.findRequiredViewAsType(source, R.id.iv_white_list_photo, "field 'ivWhiteListPhoto'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.btnSetting = null;
    target.ivWhiteListPhoto = null;

    this.target = null;
  }
}
