/*
 * Connects a TimerSetFragment to its inflated layout. The constructor looks up each required view
 * by id, assigns it to the fragment's fields and routes taps on the three timer rows to clickEvent
 * through debouncing listeners. unbind reverses this, clearing the fields and listeners, and may
 * be called only once.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.suke.widget.SwitchButton;

public class TimerSetFragment_ViewBinding<T extends TimerSetFragment> implements Unbinder {
  protected T target;

  /**
   * The row views are kept so unbind can detach their click listeners.
   */
  private View view2131296841;

  private View view2131296840;

  private View view2131296842;

  @UiThread
  public TimerSetFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.baseTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'baseTitleBar'", BaseTitleBar.class);
    target.btn_switch = Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'btn_switch'", SwitchButton.class);
    target.layout_detail = Utils.findRequiredViewAsType(source, R.id.layout_detail, "field 'layout_detail'", LinearLayout.class);
    target.tx_on = Utils.findRequiredViewAsType(source, R.id.tv_timer_on, "field 'tx_on'", TextView.class);
    target.tx_off = Utils.findRequiredViewAsType(source, R.id.tv_timer_off, "field 'tx_off'", TextView.class);
    target.tx_repeat = Utils.findRequiredViewAsType(source, R.id.timer_repeat, "field 'tx_repeat'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layout_timer_on, "method 'clickEvent'");
    view2131296841 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_timer_off, "method 'clickEvent'");
    view2131296840 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_timer_repeat, "method 'clickEvent'");
    view2131296842 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.baseTitleBar = null;
    target.btn_switch = null;
    target.layout_detail = null;
    target.tx_on = null;
    target.tx_off = null;
    target.tx_repeat = null;

    // Removing the listeners drops their references to the fragment.
    view2131296841.setOnClickListener(null);
    view2131296841 = null;
    view2131296840.setOnClickListener(null);
    view2131296840 = null;
    view2131296842.setOnClickListener(null);
    view2131296842 = null;

    this.target = null;
  }
}
