/*
 * Binds the six views of CreatEvenAlbumFragment's layout to its fields and clears them again. The
 * constructor must run on the inflated layout before the fragment uses those fields, and unbind
 * undoes the binding exactly once.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class CreatEvenAlbumFragment_ViewBinding<T extends CreatEvenAlbumFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CreatEvenAlbumFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the given type, and
    // the quoted field name goes into that error message.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.coverView = Utils.findRequiredViewAsType(source, R.id.img_even_album_cover, "field 'coverView'", ImageView.class);
    target.coverAdd = Utils.findRequiredViewAsType(source, R.id.tv_even_add_album_cover, "field 'coverAdd'", TextView.class);
    target.evenTitle = Utils.findRequiredViewAsType(source, R.id.edit_even_album_title, "field 'evenTitle'", EditText.class);
    target.creatEven = Utils.findRequiredViewAsType(source, R.id.btn_create_even_album, "field 'creatEven'", Button.class);
    target.coverFrameLayout = Utils.findRequiredViewAsType(source, R.id.rl_even_album_cover, "field 'coverFrameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.coverView = null;
    target.coverAdd = null;
    target.evenTitle = null;
    target.creatEven = null;
    target.coverFrameLayout = null;

    this.target = null;
  }
}
