/*
 * Finds the gesture screen's title bar, gesture lock and tip text in a layout root and stores them
 * on a GestureInfoFragment; unbind nulls them and can run only once per binding.
 */
package com.zenribex.nas.ui.fragment.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.gesturelock.GestureLock;

public class GestureInfoFragment_ViewBinding<T extends GestureInfoFragment> implements Unbinder {
  protected T target;

  @UiThread
  public GestureInfoFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view type differs, so a layout without these
    // views fails at bind time.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.gestureLock = Utils.findRequiredViewAsType(source, R.id.gesture_lock, "field 'gestureLock'", GestureLock.class);
    target.tvGestureTip = Utils.findRequiredViewAsType(source, R.id.tv_gesture_tip, "field 'tvGestureTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a repeated call is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.gestureLock = null;
    target.tvGestureTip = null;

    this.target = null;
  }
}
