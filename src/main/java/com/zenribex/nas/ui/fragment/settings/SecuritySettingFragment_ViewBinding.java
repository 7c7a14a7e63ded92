/*
 * Finds the security screen's title bar, both switches and both rows in a layout root, stores them
 * on a SecuritySettingFragment, and makes the modify-gesture row call gotoModifyGesture when
 * clicked. unbind nulls the fields and detaches that listener, and it can run only once per
 * binding.
 */
package com.zenribex.nas.ui.fragment.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.suke.widget.SwitchButton;

public class SecuritySettingFragment_ViewBinding<T extends SecuritySettingFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the modify-gesture row so unbind can remove its click listener.
   */
  private View view2131296802;

  @UiThread
  public SecuritySettingFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.gestureSwitch = Utils.findRequiredViewAsType(source, R.id.btn_gesture_allow_switch, "field 'gestureSwitch'", SwitchButton.class);
    // The row is both a field and a click target, so one lookup serves the cast and the listener.
    view = Utils.findRequiredView(source, R.id.layout_modify_gesture, "field 'rlModifyGesture' and method 'gotoModifyGesture'");
    target.rlModifyGesture = Utils.castView(view, R.id.layout_modify_gesture, "field 'rlModifyGesture'", RelativeLayout.class);
    view2131296802 = view;
    // Debounced, so a quick double tap starts only one GestureInfoFragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoModifyGesture();
      }
    });
    target.rlFingerprint = Utils.findRequiredViewAsType(source, R.id.layout_allow_fingerprint, "field 'rlFingerprint'", RelativeLayout.class);
    target.fingerprintSwitch = Utils.findRequiredViewAsType(source, R.id.btn_fingerprint_allow_switch, "field 'fingerprintSwitch'", SwitchButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.gestureSwitch = null;
    target.rlModifyGesture = null;
    target.rlFingerprint = null;
    target.fingerprintSwitch = null;

    // Detaching the listener drops its reference to target held through the view.
    view2131296802.setOnClickListener(null);
    view2131296802 = null;

    this.target = null;
  }
}
