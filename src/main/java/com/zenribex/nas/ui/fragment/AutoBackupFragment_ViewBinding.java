/*
 * Connects an AutoBackupFragment to its layout. The constructor looks up each view field by id in
 * the given root, casts it to the field's type and fails if a required view is missing. It also
 * gives the three toggles debounced click listeners that call clickToogle. unbind reverses this by
 * nulling the fields and removing those listeners, and it can run only once.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.ToggleLayout;

public class AutoBackupFragment_ViewBinding<T extends AutoBackupFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled. It becomes null after unbind, which is how a second
   * unbind is detected.
   */
  protected T target;

  /**
   * Kept so unbind can remove the click listener from the media toggle; the next two fields hold
   * the Wi-Fi-only and low-power toggles in the same way.
   */
  private View view2131297183;

  private View view2131297185;

  private View view2131297182;

  @UiThread
  public AutoBackupFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    View view;
    // Looked up once as a plain View so the same reference can be cast into the field and also
    // given a listener.
    view = Utils.findRequiredView(source, R.id.toggle_media, "field 'toggle_media' and method 'clickToogle'");
    target.toggle_media = Utils.castView(view, R.id.toggle_media, "field 'toggle_media'", ToggleLayout.class);
    view2131297183 = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickToogle();
      }
    });
    target.toggle_contacts = Utils.findRequiredViewAsType(source, R.id.toggle_contacts, "field 'toggle_contacts'", ToggleLayout.class);
    view = Utils.findRequiredView(source, R.id.toggle_wifi_only, "field 'toggle_wifi_only' and method 'clickToogle'");
    target.toggle_wifi_only = Utils.castView(view, R.id.toggle_wifi_only, "field 'toggle_wifi_only'", ToggleLayout.class);
    view2131297185 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickToogle();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_low_power, "field 'toggle_low_power' and method 'clickToogle'");
    target.toggle_low_power = Utils.castView(view, R.id.toggle_low_power, "field 'toggle_low_power'", ToggleLayout.class);
    view2131297182 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickToogle();
      }
    });
    target.toggle_select_album = Utils.findRequiredViewAsType(source, R.id.toggle_select_album, "field 'toggle_select_album'", ToggleLayout.class);
    target.tx_backPath = Utils.findRequiredViewAsType(source, R.id.tx_backPath, "field 'tx_backPath'", TextView.class);
    target.txWhiteList = Utils.findRequiredViewAsType(source, R.id.tx_whitelist_tip, "field 'txWhiteList'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.toggle_media = null;
    target.toggle_contacts = null;
    target.toggle_wifi_only = null;
    target.toggle_low_power = null;
    target.toggle_select_album = null;
    target.tx_backPath = null;
    target.txWhiteList = null;

    // Clearing the listeners stops the views from keeping the fragment reachable after unbinding.
    view2131297183.setOnClickListener(null);
    view2131297183 = null;
    view2131297185.setOnClickListener(null);
    view2131297185 = null;
    view2131297182.setOnClickListener(null);
    view2131297182 = null;

    this.target = null;
  }
}
