/*
 * Connects BackupMediaSettingFragment's fields to layout views and routes clicks on the picture
 * row, video row and confirm row to onSelectPicture, onSelectVideo and onConfirm. For those three
 * views, one lookup serves both the field (through castView) and the listener. Each of them is
 * kept so unbind can detach it. unbind clears all bound fields, removes the three listeners and
 * drops the target, and calling it again throws.
 */
package com.zenribex.nas.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

public class BackupMediaSettingFragment_ViewBinding<T extends BackupMediaSettingFragment> implements Unbinder {
  protected T target;

  /**
   * The three stored views are, in declaration order, the picture row, the video row and the
   * confirm row, kept for unbind.
   */
  private View view2131296749;

  private View view2131296751;

  private View view2131296748;

  @UiThread
  public BackupMediaSettingFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", BaseTitleBar.class);
    target.albumView = Utils.findRequiredViewAsType(source, R.id.albumView, "field 'albumView'", RecyclerView.class);
    target.titleBottom = Utils.findRequiredViewAsType(source, R.id.titleBottom, "field 'titleBottom'", RelativeLayout.class);
    // The description names both the field and the method, so a missing view reports each use.
    View view = Utils.findRequiredView(source, R.id.layout_backup_picture, "field 'layout_backup_picture' and method 'onSelectPicture'");
    // castView checks the view already found against LinearLayout and throws if it is another
    // type.
    target.layout_backup_picture = Utils.castView(view, R.id.layout_backup_picture, "field 'layout_backup_picture'", LinearLayout.class);
    view2131296749 = view;
    // Rapid repeat taps are suppressed, so a double tap does not flip the picture toggle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectPicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_backup_video, "field 'layout_backup_video' and method 'onSelectVideo'");
    target.layout_backup_video = Utils.castView(view, R.id.layout_backup_video, "field 'layout_backup_video'", LinearLayout.class);
    view2131296751 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectVideo();
      }
    });
    target.iv_picture_backup_choose = Utils.findRequiredViewAsType(source, R.id.iv_picture_backup_choose, "field 'iv_picture_backup_choose'", ImageView.class);
    target.iv_video_backup_choose = Utils.findRequiredViewAsType(source, R.id.iv_video_backup_choose, "field 'iv_video_backup_choose'", ImageView.class);
    target.text_num = Utils.findRequiredViewAsType(source, R.id.backup_select_num, "field 'text_num'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_backup_confirm, "field 'layout_backup_confirm' and method 'onConfirm'");
    target.layout_backup_confirm = Utils.castView(view, R.id.layout_backup_confirm, "field 'layout_backup_confirm'", LinearLayout.class);
    view2131296748 = view;
    // Debouncing keeps a double tap from calling onConfirm, and with it addTask, twice in quick
    // succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
    target.layout_loading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layout_loading'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target marks an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBar = null;
    target.albumView = null;
    target.titleBottom = null;
    target.layout_backup_picture = null;
    target.layout_backup_video = null;
    target.iv_picture_backup_choose = null;
    target.iv_video_backup_choose = null;
    target.text_num = null;
    target.layout_backup_confirm = null;
    target.layout_loading = null;

    // Each listener is removed so the views stop holding anonymous classes that capture the
    // fragment.
    view2131296749.setOnClickListener(null);
    view2131296749 = null;
    view2131296751.setOnClickListener(null);
    view2131296751 = null;
    view2131296748.setOnClickListener(null);
    view2131296748 = null;

    this.target = null;
  }
}
