/*
 * Butter Knife binding for HowToOpenWhiteListTipActivity: the constructor assigns the title bar
 * and help image from source, and unbind nulls them. No listeners are attached, so no views are
 * kept here.
 */
package com.zenribex.nas.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class HowToOpenWhiteListTipActivity_ViewBinding<T extends HowToOpenWhiteListTipActivity>
        implements Unbinder {
  protected T target;

  @UiThread
  public HowToOpenWhiteListTipActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.ivWhiteListHelpPhoto = Utils.findRequiredViewAsType(source, R.id.iv_white_list_help_photo, "field 'ivWhiteListHelpPhoto'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.ivWhiteListHelpPhoto = null;

    this.target = null;
  }
}
