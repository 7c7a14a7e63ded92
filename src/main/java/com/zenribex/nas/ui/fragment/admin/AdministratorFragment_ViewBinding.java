/*
 * Wires an AdministratorFragment's layout: three plain views plus eight RelativeLayout rows, each
 * of which is also a click target. The constructor looks up every row and stores it both in the
 * fragment field and in a private field here. It then attaches a debouncing listener that forwards
 * the tapped view to the fragment's single clickEvent handler. unbind undoes this in order: it
 * nulls the fragment fields, detaches and forgets each stored row view, and finally drops the
 * fragment, after which another unbind throws.
 */
package com.zenribex.nas.ui.fragment.admin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class AdministratorFragment_ViewBinding<T extends AdministratorFragment> implements Unbinder {
  protected T target;

  /**
   * The eight private View fields keep the clickable rows so unbind can remove their listeners
   * even after the fragment's own fields are nulled.
   */
  private View layoutDatabaseBackupRestoreView;

  private View layoutUserManagementView;

  private View layoutModifyAdministratorPasswordView;

  private View layoutDiskStatusView;

  private View layoutDiskReplaceDilatationView;

  private View layoutInviteFriendsView;

  private View layoutDeviceSetttingView;

  private View layoutUsbBackupSetttingView;

  @UiThread
  public AdministratorFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.baseTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'baseTitleBar'", BaseTitleBar.class);
    target.mllContainer = Utils.findRequiredViewAsType(source, R.id.layout_manager_container, "field 'mllContainer'", LinearLayout.class);
    target.tvModifyText = Utils.findRequiredViewAsType(source, R.id.tv_modify_text, "field 'tvModifyText'", TextView.class);
    // The row is fetched as a plain View first, then cast. The same object is needed untyped for
    // the listener and the private field, and typed for the fragment.
    view = Utils.findRequiredView(source, R.id.layout_database_backup_restore, "field 'rlDatabase' and method 'clickEvent'");
    target.rlDatabase = Utils.castView(view, R.id.layout_database_backup_restore, "field 'rlDatabase'", RelativeLayout.class);
    layoutDatabaseBackupRestoreView = view;
    // Butter Knife's DebouncingOnClickListener ignores a click that arrives before the previous
    // debounced click has been re-enabled on the main thread. A rapid double tap therefore reaches
    // clickEvent once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All eight rows share this one handler and pass the clicked view, so clickEvent has to
        // tell them apart, for example by the view's id.
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_user_management, "field 'rlUserManagement' and method 'clickEvent'");
    target.rlUserManagement = Utils.castView(view, R.id.layout_user_management, "field 'rlUserManagement'", RelativeLayout.class);
    layoutUserManagementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_modify_administrator_password, "field 'rlModifyPassword' and method 'clickEvent'");
    target.rlModifyPassword = Utils.castView(view, R.id.layout_modify_administrator_password, "field 'rlModifyPassword'", RelativeLayout.class);
    layoutModifyAdministratorPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_disk_status, "field 'rlDiskStatus' and method 'clickEvent'");
    target.rlDiskStatus = Utils.castView(view, R.id.layout_disk_status, "field 'rlDiskStatus'", RelativeLayout.class);
    layoutDiskStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    // The field name rlDiskReplacceDilatation is used exactly as the fragment declares it.
    // Renaming it on one side breaks the assignment here and in unbind.
    view = Utils.findRequiredView(source, R.id.layout_disk_replace_dilatation, "field 'rlDiskReplacceDilatation' and method 'clickEvent'");
    target.rlDiskReplacceDilatation = Utils.castView(view, R.id.layout_disk_replace_dilatation, "field 'rlDiskReplacceDilatation'", RelativeLayout.class);
    layoutDiskReplaceDilatationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_invite_friends, "field 'rlInviteDevice' and method 'clickEvent'");
    target.rlInviteDevice = Utils.castView(view, R.id.layout_invite_friends, "field 'rlInviteDevice'", RelativeLayout.class);
    layoutInviteFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_device_settting, "field 'rlDeviceSetting' and method 'clickEvent'");
    target.rlDeviceSetting = Utils.castView(view, R.id.layout_device_settting, "field 'rlDeviceSetting'", RelativeLayout.class);
    layoutDeviceSetttingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    // For this row the fragment field has the same name as the resource id,
    // layout_usb_backup_settting, unlike the rl-prefixed fields above.
    view = Utils.findRequiredView(source, R.id.layout_usb_backup_settting, "field 'layout_usb_backup_settting' and method 'clickEvent'");
    target.layout_usb_backup_settting = Utils.castView(view, R.id.layout_usb_backup_settting, "field 'layout_usb_backup_settting'", RelativeLayout.class);
    layoutUsbBackupSetttingView = view;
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
    // The constructor fills all eight private views as required lookups. If it completed, the
    // setOnClickListener calls below never meet null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.baseTitleBar = null;
    target.mllContainer = null;
    target.tvModifyText = null;
    target.rlDatabase = null;
    target.rlUserManagement = null;
    target.rlModifyPassword = null;
    target.rlDiskStatus = null;
    target.rlDiskReplacceDilatation = null;
    target.rlInviteDevice = null;
    target.rlDeviceSetting = null;
    target.layout_usb_backup_settting = null;

    // Removing the listeners releases the anonymous classes, which capture target. Without this a
    // view that outlives the fragment would keep it reachable.
    layoutDatabaseBackupRestoreView.setOnClickListener(null);
    layoutDatabaseBackupRestoreView = null;
    layoutUserManagementView.setOnClickListener(null);
    layoutUserManagementView = null;
    layoutModifyAdministratorPasswordView.setOnClickListener(null);
    layoutModifyAdministratorPasswordView = null;
    layoutDiskStatusView.setOnClickListener(null);
    layoutDiskStatusView = null;
    layoutDiskReplaceDilatationView.setOnClickListener(null);
    layoutDiskReplaceDilatationView = null;
    layoutInviteFriendsView.setOnClickListener(null);
    layoutInviteFriendsView = null;
    layoutDeviceSetttingView.setOnClickListener(null);
    layoutDeviceSetttingView = null;
    layoutUsbBackupSetttingView.setOnClickListener(null);
    layoutUsbBackupSetttingView = null;

    this.target = null;
  }
}
