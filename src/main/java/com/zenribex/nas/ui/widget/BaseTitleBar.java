/*
 * A toolbar that inflates its own layout, binds its child views and sends each tap on its wired
 * buttons through one shared click handler to whatever callbacks are registered. Callers configure
 * it with chained setters that change text, icons and visibility and return the bar itself. Two
 * listener styles coexist: one TitleListener that receives every kind of event, and per-button
 * View.OnClickListeners. For the back, title, upload, edit and select-all buttons both styles
 * fire, with the TitleListener first. switchMode flips the bar between a selection layout and the
 * normal layout, saving the title on entry and restoring it on exit, while setTaskCount,
 * setTaskError and setTaskComplete drive a small task indicator.
 */
package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenribex.nas.R;
import com.zenribex.nas.util.StatusBarUtil;

public class BaseTitleBar extends Toolbar {

  /**
   * Each annotated view field is filled by ButterKnife.bind in the constructor and stays non-null
   * until the binding's unbind is called; the fields must not be private because the binding
   * assigns them directly.
   */
  @BindView(R.id.left_buttons)
  RelativeLayout left_buttons;

  @BindView(R.id.right_buttons)
  RelativeLayout right_buttons;

  @BindView(R.id.fw_title_back)
  ImageView fw_title_back;

  @BindView(R.id.fw_task_layout)
  View fw_task_layout;

  @BindView(R.id.fw_edit_btn_select_all)
  TextView fw_select_all;

  @BindView(R.id.fw_title_text)
  TextView fw_title_text;

  @BindView(R.id.fw_title_sub_text)
  TextView fw_sub_title_text;

  @BindView(R.id.tx_count_red_dot)
  TextView tx_count_red_dot;

  @BindView(R.id.fw_btn_plus)
  ImageView fw_btn_plus;

  @BindView(R.id.fw_btn_edit)
  ImageView fw_btn_edit;

  @BindView(R.id.fw_edit_btn_cancel)
  ImageView fw_cancel;
  @BindView(R.id.task_bar_state)
  ImageView task_bar_state;

  @BindView(R.id.task_bar_count)
  TextView task_bar_count;

  @BindView(R.id.task_bar_failed)
  ImageView task_bar_failed;

  @BindView(R.id.fw_txt_left)
  TextView fw_txt_left;

  @BindView(R.id.fw_txt_right)
  TextView fw_txt_right;

  @BindView(R.id.fw_btn_admin)
  ImageView fw_btn_admin;

  @BindView(R.id.fw_change_user)
  ImageView fw_btn_userchange;

  /**
   * Title saved when selection mode starts; null means nothing is saved, so switchMode knows
   * whether there is a title to restore.
   */
  private String mTitleContent;

  /**
   * Single receiver for all bar events; addTitleListener replaces it rather than adding another.
   */
  private TitleListener mListener;
  /**
   * Each per-button listener is stored by one setter and run by clickListener after the matching
   * TitleListener callback; null means that button only reports to mListener.
   */
  private View.OnClickListener uploadListener;
  private View.OnClickListener listener;
  private View.OnClickListener editListener;
  private View.OnClickListener backListener;
  private View.OnClickListener selectAllListener;
  private View.OnClickListener newShareGroupListener;
  private View.OnClickListener titleListener;

  private Context mContext;

  public BaseTitleBar(Context context) {
    this(context, null);
  }

  public BaseTitleBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Inflating with attachToRoot true makes the layout's views children of this bar; bind must
   * follow the inflate and the listener calls must follow bind, because before that the view
   * fields are null.
   */
  public BaseTitleBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    View view = LayoutInflater.from(context).inflate(R.layout.base_title_bar, this, true);
    ButterKnife.bind(this, view);
    // Every bar that is constructed re-tints the status bar through StatusBarUtil, using the
    // construction context and a fixed colour.
    StatusBarUtil.translucentBar(mContext, Color.parseColor("#3a97f6"), false);
    // clickListener is already assigned here because instance field initializers run after super()
    // and before the rest of the constructor body.
    fw_title_back.setOnClickListener(clickListener);
    fw_task_layout.setOnClickListener(clickListener);
    fw_select_all.setOnClickListener(clickListener);
    fw_title_text.setOnClickListener(clickListener);
    fw_btn_plus.setOnClickListener(clickListener);
    fw_txt_right.setOnClickListener(clickListener);
    fw_btn_edit.setOnClickListener(clickListener);
    fw_cancel.setOnClickListener(clickListener);
    fw_btn_admin.setOnClickListener(clickListener);
    fw_btn_userchange.setOnClickListener(clickListener);
  }

  /**
   * In selection mode this overwrites the count text; leaving selection mode then puts back the
   * title that was saved on entry, not this one.
   */
  public BaseTitleBar setTitle(String title) {
    fw_title_text.setText(title);
    return this;
  }

  public String getTitleText() {
    return fw_title_text.getText().toString();
  }

  public BaseTitleBar setBaseTitle(int id) {
    fw_title_text.setText(mContext.getString(id));
    return this;
  }

  public BaseTitleBar setSubTitle(String subTitle) {
    fw_sub_title_text.setText(subTitle);
    return this;
  }

  public BaseTitleBar setSubTitle(int id) {
    fw_sub_title_text.setText(mContext.getString(id));
    return this;
  }

  public BaseTitleBar showLeftButtons() {
    left_buttons.setVisibility(View.VISIBLE);
    return this;
  }

  public BaseTitleBar hideLeftButtons() {
    left_buttons.setVisibility(View.GONE);
    return this;
  }

  public BaseTitleBar showRightButtons() {
    right_buttons.setVisibility(View.VISIBLE);
    return this;
  }

  public BaseTitleBar hideRightButtons() {
    right_buttons.setVisibility(View.GONE);
    return this;
  }


  public BaseTitleBar showBackLayout() {
    fw_title_back.setVisibility(VISIBLE);
    return this;
  }

  public BaseTitleBar showBackLayout(View.OnClickListener listener) {
    // Passing null clears a previously stored back listener; the no-argument overload leaves any
    // stored one in place.
    this.backListener = listener;
    fw_title_back.setVisibility(VISIBLE);
    return this;
  }

  public BaseTitleBar hideBackLayout() {
    fw_title_back.setVisibility(GONE);
    return this;
  }

  /**
   * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE, which is passed
   * straight through.
   */
  public BaseTitleBar setCountRedDotLayoutVisible(int isVisible) {
    tx_count_red_dot.setVisibility(isVisible);
    return this;
  }

  public BaseTitleBar setCountRedDotLayoutText(String strText) {
    tx_count_red_dot.setText(strText);
    return this;
  }


  public BaseTitleBar showTaskLayout() {
    fw_task_layout.setVisibility(VISIBLE);
    return this;
  }

  public BaseTitleBar hideTaskLayout() {
    fw_task_layout.setVisibility(GONE);
    return this;
  }

  public BaseTitleBar showSelectAllLayout() {
    fw_select_all.setVisibility(VISIBLE);
    return this;
  }

  public BaseTitleBar hideSelectAllLayout() {
    fw_select_all.setVisibility(GONE);
    return this;
  }

  public TextView getLeftText() {
    return fw_txt_left;
  }

  /**
   * The click handler compares this label with the DM_Control_Select string: if resId is that
   * string, the first tap switches the label to DM_Control_Cancel and reports true; any other
   * label makes the first tap report false.
   */
  public BaseTitleBar setSelectAll(int resId, View.OnClickListener listener) {
    fw_select_all.setText(resId);
    this.selectAllListener = listener;
    return this;
  }

  public BaseTitleBar setEditLayout(int resId, View.OnClickListener listener) {
    fw_select_all.setText(resId);
    // editListener runs when the edit button is tapped, after TitleListener.onClickEdit.
    this.editListener = listener;
    return this;
  }

  public BaseTitleBar setUploadLayoutVisible(int iVisible) {
    fw_btn_plus.setVisibility(iVisible);
    return this;
  }

  /**
   * The one-argument overload below changes only the icon and keeps any upload listener already
   * stored.
   */
  public BaseTitleBar setUploadLaout(int resId, View.OnClickListener listener) {
    fw_btn_plus.setImageResource(resId);
    this.uploadListener = listener;
    return this;
  }

  public BaseTitleBar setUploadLaout(int resId) {
    fw_btn_plus.setImageResource(resId);
    return this;
  }

  public BaseTitleBar setNewShareGroup(int resId, View.OnClickListener listener) {
    fw_txt_right.setText(resId);
    this.newShareGroupListener = listener;
    return this;
  }

  public BaseTitleBar setTitleListener(View.OnClickListener listener) {
    this.titleListener = listener;
    return this;
  }

  public BaseTitleBar showEditLayout() {
    fw_btn_edit.setVisibility(VISIBLE);
    return this;
  }

  public BaseTitleBar hideEditLayout() {
    fw_btn_edit.setVisibility(GONE);
    return this;
  }

  public BaseTitleBar showAdminLayout() {
    fw_btn_admin.setVisibility(VISIBLE);
    return this;
  }

  public BaseTitleBar hideAdminLayout() {
    fw_btn_admin.setVisibility(GONE);
    return this;
  }

  public BaseTitleBar showUserChange() {
    fw_btn_userchange.setVisibility(VISIBLE);
    return this;
  }

  public BaseTitleBar hideUserChange() {
    fw_btn_userchange.setVisibility(GONE);
    return this;
  }

  public BaseTitleBar hidePlusBtn() {
    fw_btn_plus.setVisibility(GONE);
    return this;
  }

  public int getEditLayoutVisibility() {
    return fw_btn_edit.getVisibility();
  }

  public BaseTitleBar showCancelLayout() {
    fw_cancel.setVisibility(VISIBLE);
    return this;
  }

  public BaseTitleBar hideCancelLayout() {
    fw_cancel.setVisibility(GONE);
    return this;
  }

  public BaseTitleBar setTitileDrawable(Drawable drawable) {
    if (drawable != null) {
      // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set here
      // from its minimum size; null simply removes the right-hand drawable.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }
    fw_title_text.setCompoundDrawables(null, null, drawable, null);
    return this;
  }

  /**
   * Mode 3 switches the bar into selection mode; any other mode restores the normal bar.
   */
  public void switchMode(int mode) {
    if (mode == 3) {
      // 记录当前标题, 改变标题内容
      if (mTitleContent == null) {
        // Only the first entry saves the title; a repeated switchMode(3) would otherwise save the
        // count text and later restore that.
        mTitleContent = fw_title_text.getText().toString();
      }

      fw_task_layout.setVisibility(View.GONE);
      fw_select_all.setVisibility(View.VISIBLE);
      fw_cancel.setVisibility(View.VISIBLE);
      fw_btn_plus.setVisibility(View.GONE);
      fw_btn_edit.setVisibility(View.GONE);

      // The count shown starts at "0" because nothing is selected yet.
      fw_title_text.setText(String.format(mContext.getString(R.string.DM_Navigation_Upload_Num), "0"));
      hideBackLayout();
    } else {
      // Restores only when a title was saved, so calling this branch without a prior mode 3 keeps
      // the current title.
      if (mTitleContent != null) {
        fw_title_text.setText(mTitleContent);
        mTitleContent = null;
      }
      // If the restored title equals DM_All_Folder_Public, the back button is shown and the task
      // indicator is left as it was; otherwise the task indicator is shown and the back button
      // keeps whatever visibility it had, which is hidden after mode 3.
      if (fw_title_text.getText().toString().equals(mContext.getString(R.string.DM_All_Folder_Public))) {
        showBackLayout();
      } else {
        fw_task_layout.setVisibility(View.VISIBLE);
      }
      // Resetting the label means the first select-all tap of the next selection session reports
      // true again.
      fw_select_all.setText(R.string.DM_Control_Select);
      fw_select_all.setVisibility(View.GONE);
      fw_cancel.setVisibility(View.GONE);
      fw_btn_edit.setVisibility(View.VISIBLE);
      fw_btn_plus.setVisibility(View.VISIBLE);
    }
  }

  public TextView getSelectAllText() {
    return fw_select_all;
  }

  public ImageView getEditButton() {
    return fw_btn_edit;
  }

  public void setTaskCount(int count) {
    task_bar_count.setVisibility(VISIBLE);

    // Appending "" turns the int into its decimal text, for example 5 becomes "5"; the failed icon
    // is hidden so count and failure never show together.
    task_bar_count.setText(count + "");

    task_bar_failed.setVisibility(GONE);
  }

  /**
   * The count is hidden and reset to "0" while the failed icon shows; setTaskComplete below hides
   * both.
   */
  public void setTaskError() {
    task_bar_count.setVisibility(GONE);

    task_bar_count.setText("0");
    task_bar_failed.setVisibility(VISIBLE);
  }

  public void setTaskComplete() {
    task_bar_count.setVisibility(GONE);
    task_bar_failed.setVisibility(GONE);
    task_bar_count.setText("0");
  }

  /**
   * 添加标题点击事件
   */
  public void addTitleListener(TitleListener listener) {
    this.mListener = listener;
  }


  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Dispatches on the id of the tapped view, so only views that the constructor registered
      // with this listener can reach these cases.
      switch (v.getId()) {
        case R.id.fw_title_back:
          // 后退键
          if (mListener != null) {
            mListener.onClickBack(v);
          }
          if (backListener != null) {
            backListener.onClick(v);
          }
          break;
        case R.id.fw_task_layout:
          if (mListener != null) {
            mListener.onClickTask(v);
          }
          break;
        case R.id.fw_edit_btn_cancel:
          if (mListener != null) {
            mListener.onClickCancel(v);
          }
          break;
        case R.id.fw_edit_btn_select_all:
          // The label toggles and the boolean is reported only when mListener is set;
          // selectAllListener still runs without it, but the label then never changes.
          if (mListener != null) {
            // The boolean passed on is the new state: Select becomes Cancel and reports true,
            // Cancel becomes Select and reports false.
            if (fw_select_all.getText().equals(mContext.getString(R.string.DM_Control_Select))) {
              fw_select_all.setText(R.string.DM_Control_Cancel);
              mListener.onClickSelectAll(v, true);
            } else {
              fw_select_all.setText(R.string.DM_Control_Select);
              mListener.onClickSelectAll(v, false);
            }
          }

          if (selectAllListener != null) {
            selectAllListener.onClick(v);
          }
          break;
        case R.id.fw_title_text:
          if (mListener != null) {
            mListener.onClickTitle(v);
          }

          if (titleListener != null) {
            titleListener.onClick(v);
          }
          break;
        case R.id.fw_btn_plus:
          if (mListener != null) {
            mListener.onClickUpload(v);
          }

          if (uploadListener != null) {
            uploadListener.onClick(v);
          }
          break;
        case R.id.fw_txt_right:
          // This button notifies only its own listener; the TitleListener is not told about it.
          if (newShareGroupListener != null) {
            newShareGroupListener.onClick(v);
          }
          break;
        case R.id.fw_btn_edit:
          if (mListener != null) {
            mListener.onClickEdit(v);
          }
          if (editListener != null) {
            editListener.onClick(v);
          }
          break;
        case R.id.task_bar_failed:
          if (mListener != null) {
            mListener.onClickAdmin(v);
          }
          break;
        case R.id.fw_btn_admin:
          if (mListener != null) {
            mListener.onClickAdmin(v);
          }
          break;
        case R.id.fw_change_user:
          if (mListener != null) {
            mListener.onClickUserChange(v);
          }
          break;
      }
    }
  };

  /**
   * Implementers must supply all nine callbacks, and each is called only after the listener is
   * registered through addTitleListener.
   */
  public interface TitleListener {
    /**
     * 返回键按钮点击
     */
    void onClickBack(View v);

    /**
     * 任务条点击
     */

    void onClickTask(View v);

    /**
     * 取消按钮
     */

    void onClickCancel(View v);

    /**
     * 全选按钮
     */

    void onClickSelectAll(View v, boolean bSelectAll);

    /**
     * 标题
     */

    void onClickTitle(View v);

    /**
     * 上传按钮
     */
    void onClickUpload(View v);

    /**
     * 管理员
     */
    void onClickAdmin(View v);


    /**
     * Called on an edit button tap, before any listener stored by setEditLayout.
     */
    void onClickEdit(View v);

    /**
     * Called when the user-change button is tapped.
     */
    void onClickUserChange(View v);
  }
}
