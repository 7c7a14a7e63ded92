/*
 * Binds the views of a MeFragment layout to its fields and routes nine clickable views to the
 * fragment's click handlers; unbind reverses every binding. Six of the clickable views are also
 * stored in fragment fields. layout_download, layout_lab and layout_settings get only a listener,
 * so the private View fields here are their only references. layout_debug and the text views are
 * bound without listeners. The constructor runs on the UI thread after inflation, and unbind may
 * be called once.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeFragment_ViewBinding<T extends MeFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; when it is null, the bindings count as cleared.
   */
  protected T target;

  /**
   * One field per clickable view, kept so unbind can remove each listener after the fragment's own
   * fields are nulled.
   */
  private View imgUserView;
  private View layoutBackupView;
  private View layoutShareView;
  private View layoutHidespaceView;
  private View layoutRecycleView;
  private View layoutSharegroupView;
  private View layoutDownloadView;
  private View layoutLabView;
  private View layoutSettingsView;

  @UiThread
  public MeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // The local view is reused for each clickable view, so the copy into a field right after it is
    // what keeps it for unbind. A missing id throws, with a message naming both the field and the
    // handler.
    View view = Utils.findRequiredView(source, R.id.img_user, "field 'img_user' and method 'onClickInfo'");
    target.img_user = Utils.castView(view, R.id.img_user, "field 'img_user'", CircleImageView.class);
    imgUserView = view;
    // Each anonymous listener captures target and calls one handler; the debouncing base class
    // filters rapid repeat clicks before doClick is reached.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickInfo();
      }
    });
    target.tx_phone = Utils.findRequiredViewAsType(source, R.id.tx_phone, "field 'tx_phone'", TextView.class);
    target.tx_device_name = Utils.findRequiredViewAsType(source, R.id.tx_device_name, "field 'tx_device_name'", TextView.class);
    target.tx_storage = Utils.findRequiredViewAsType(source, R.id.tx_storage, "field 'tx_storage'", TextView.class);
    target.tx_count_red_dot = Utils.findRequiredViewAsType(source, R.id.tx_count_red_dot, "field 'tx_count_red_dot'", TextView.class);
    target.more_red_dot = Utils.findRequiredViewAsType(source, R.id.more_red_dot, "field 'more_red_dot'", ImageView.class);
    target.device_storage_info = Utils.findRequiredViewAsType(source, R.id.device_storage_info, "field 'device_storage_info'", TextView.class);
    target.app_ver = Utils.findRequiredViewAsType(source, R.id.app_ver, "field 'app_ver'", TextView.class);
    target.fw_ver = Utils.findRequiredViewAsType(source, R.id.fw_ver, "field 'fw_ver'", TextView.class);
    // Reassigning view does not change earlier listeners, because they capture target rather than
    // view.
    view = Utils.findRequiredView(source, R.id.layout_backup, "field 'layout_backup' and method 'onClickBackup'");
    target.layout_backup = Utils.castView(view, R.id.layout_backup, "field 'layout_backup'", RelativeLayout.class);
    layoutBackupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBackup();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_share, "field 'layout_share' and method 'onClickMyShare'");
    target.layout_share = Utils.castView(view, R.id.layout_share, "field 'layout_share'", RelativeLayout.class);
    layoutShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMyShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_hidespace, "field 'layout_hidespace' and method 'onClickHideSpace'");
    target.layout_hidespace = Utils.castView(view, R.id.layout_hidespace, "field 'layout_hidespace'", RelativeLayout.class);
    layoutHidespaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHideSpace();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_recycle, "field 'layout_recycle' and method 'onClickRecycle'");
    target.layout_recycle = Utils.castView(view, R.id.layout_recycle, "field 'layout_recycle'", RelativeLayout.class);
    layoutRecycleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRecycle();
      }
    });
    // Bound for the fragment to read but given no click handler, so unbind has no listener to
    // clear for it.
    target.layout_debug = Utils.findRequiredViewAsType(source, R.id.layout_debug, "field 'layout_debug'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_sharegroup, "field 'layout_sharegroup' and method 'onClickShareGroup'");
    target.layout_sharegroup = Utils.castView(view, R.id.layout_sharegroup, "field 'layout_sharegroup'", RelativeLayout.class);
    layoutSharegroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShareGroup();
      }
    });
    // No fragment field is set for this view; the message names only the method, and
    // layoutDownloadView is its only reference here.
    view = Utils.findRequiredView(source, R.id.layout_download, "method 'onClickDownload'");
    layoutDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDownload();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_lab, "method 'onClickLab'");
    layoutLabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLab();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_settings, "method 'onClickSettings'");
    layoutSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSettings();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, since the first call sets this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img_user = null;
    target.tx_phone = null;
    target.tx_device_name = null;
    target.tx_storage = null;
    target.tx_count_red_dot = null;
    target.more_red_dot = null;
    target.device_storage_info = null;
    target.app_ver = null;
    target.fw_ver = null;
    target.layout_backup = null;
    target.layout_share = null;
    target.layout_hidespace = null;
    target.layout_recycle = null;
    target.layout_debug = null;
    target.layout_sharegroup = null;

    // Listeners are cleared one by one so that no view keeps the fragment reachable through a
    // captured target; their order among themselves does not matter.
    imgUserView.setOnClickListener(null);
    imgUserView = null;
    layoutBackupView.setOnClickListener(null);
    layoutBackupView = null;
    layoutShareView.setOnClickListener(null);
    layoutShareView = null;
    layoutHidespaceView.setOnClickListener(null);
    layoutHidespaceView = null;
    layoutRecycleView.setOnClickListener(null);
    layoutRecycleView = null;
    layoutSharegroupView.setOnClickListener(null);
    layoutSharegroupView = null;
    layoutDownloadView.setOnClickListener(null);
    layoutDownloadView = null;
    layoutLabView.setOnClickListener(null);
    layoutLabView = null;
    layoutSettingsView.setOnClickListener(null);
    layoutSettingsView = null;

    this.target = null;
  }
}
