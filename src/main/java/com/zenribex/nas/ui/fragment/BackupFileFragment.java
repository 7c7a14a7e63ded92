/*
 * Shows local photos in a selectable grid and queues the selected ones as backup upload tasks
 * through the presenter. initData sets up the picture view, the select-all toggle, the back button
 * and the picture listener, then reloads items. Every selection change goes through
 * updateBottomBar, which shows the count and shows or hides the bottom bar. An upload starts from
 * the bottom button, or when the preview returns RESULT_OK for request 1001. Both paths check for
 * Wi‑Fi first and otherwise ask through a dialog. onAddTaskSuccess ends the flow by dismissing the
 * loading dialog, posting a task-count event and going back.
 */
package com.zenribex.nas.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.TaskCountChangeEvent;
import com.zenribex.nas.model.PicGroup;
import com.zenribex.nas.present.BackupFilePresent;
import com.zenribex.nas.ui.widget.FilePictureRecycleView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.util.GlideUtil;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;

public class BackupFileFragment extends SupportFragment<BackupFilePresent> {

    @BindView(R.id.picView)
    FilePictureRecycleView picView;
    @BindView(R.id.titleBottom)
    RelativeLayout titleBottom;
    @BindView(R.id.upload_path)
    RelativeLayout upload_path;
    @BindView(R.id.upload_tag)
    RelativeLayout upload_tag;
    @BindView(R.id.text_tag_count)
    TextView text_tag_count;
    @BindView(R.id.upload_to_dir_text)
    TextView upload_to_dir_text;
    @BindView(R.id.upload_select_num)
    TextView text_num;
    @BindView(R.id.title_back)
    ImageView tvTitleBack;
    @BindView(R.id.fw_edit_btn_select_all)
    TextView tvSelectBtn;
    @BindView(R.id.title_text)
    TextView tvTitleText;
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;
    /**
     * Created in initData and shown before every addTask call in this class; only onAddTaskSuccess
     * dismisses it, so it stays up until that method runs.
     */
    CircularProgressDialog loadingDialog;


    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments back.
     */
    public static BackupFileFragment newInstance() {
        Bundle args = new Bundle();
        BackupFileFragment fragment = new BackupFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_backup_file;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadingDialog = new CircularProgressDialog(_mActivity);

        // A DMFile carrying only the name BACKUP_PIC is handed to the picture view as its album,
        // and mode 3 and the upload-page flag are set before reloadItems runs at the end of this
        // method.
        DMFile backup_local_pic = new DMFile();
        backup_local_pic.setName("BACKUP_PIC");
        picView.setAlbumPath(backup_local_pic);
        picView.switchMode(3);
        picView.setIsUploadPage(true);

        tvTitleText.setText(getString(R.string.DM_Photos_Backup_Title));
        tvSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's label is the toggle state: while it reads the Select string, a
                // click selects all and relabels it Cancel; otherwise it unselects all and returns
                // to Select. The exact text comparison means the label must match the activity's
                // Select string for select-all to happen.
                if (tvSelectBtn.getText().equals(_mActivity.getString(R.string.DM_Control_Select))) {
                    tvSelectBtn.setText(getString(R.string.DM_Control_Cancel));
                    picView.selectAll();
                } else {
                    tvSelectBtn.setText(R.string.DM_Control_Select);
                    picView.unselectAll();
                }
                // Refreshes the count and bottom bar after the bulk change.
                updateBottomBar();
            }
        });
        tvTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });
        //隐藏上传至下的tag和path
        upload_path.setVisibility(View.GONE);
        upload_tag.setVisibility(View.GONE);
        text_tag_count.setVisibility(View.GONE);
        upload_to_dir_text.setText(R.string.DM_Backup_USB_Choose_Yes);
        // The loading layout follows the view's begin and end callbacks; item, group and
        // drag-selection changes all refresh the bottom bar, and a long press does nothing.
        picView.setPictureViewListener(new FilePictureRecycleView.OnPictureViewListener() {
            @Override
            public void begin() {
                layout_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onItemChecked(DMFile photo, int listPosition, int gridPosition, List<DMFile> photos) {
                updateBottomBar();
            }

            @Override
            public void onDragSelectChange() {
                updateBottomBar();
            }

            @Override
            public void onGroupChecked(PicGroup group) {
                updateBottomBar();
            }

            @Override
            public void onItemClick(DMFile photo, int listPosition, int gridPosition, List<DMFile> photos) {
                // Opens the preview with the tapped photo, the full list and the current
                // selection; its result comes back to onFragmentResult under request code 1001.
                startForResult(UploadPicturePreviewFragment.newInstance(photo, photos, picView.getSelectedFiles()), 1001);
            }

            @Override
            public void onItemLongClick(DMFile photo, int listPosition, int gridPosition, int clickPosition) {
            }
        });
        picView.reloadItems();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only the preview's request code is handled. On RESULT_OK the selection is uploaded at
        // once on Wi‑Fi, or through the mobile-network dialog. Any other result redraws the grid
        // and bar so they match the selection as it now stands.
        if (requestCode == 1001) {
            // Read only to guard the refresh against a null list; the upload branch re-reads the
            // selection itself.
            List<DMFile> mSelectedFiles = picView.getSelectedFiles();
            if (resultCode == Activity.RESULT_OK) {
                //选择完成返回后执行上传
                if (Kits.NetWork.isWifiNetWork(App.getInstance())) {
                    loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                    loadingDialog.show();
                    // The third argument is true on this Wi‑Fi path and for the dialog's right
                    // button, and false only for the dialog's left button.
                    getP().addTask(_mActivity, picView.getSelectedFiles(), true);
                } else {
                    showMobileNetworkWarnDialog();
                }
            } else {
                //选择取消后刷新界面
                if (mSelectedFiles != null) {
                    picView.notifyDataSetChanged();
                    updateBottomBar();
                }
            }
        }
    }

    @OnClick(R.id.upload_to_dir)
    public void startUpload() {
        if (Kits.NetWork.isWifiNetWork(App.getInstance())) {
            loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
            loadingDialog.show();
            getP().addTask(_mActivity, picView.getSelectedFiles(), true);
            // Unlike the preview-result path, this button path also hands the selection to
            // GlideUtil.cacheImage after queuing the tasks.
            GlideUtil.cacheImage(picView.getSelectedFiles(),_mActivity,null);
        } else {
            showMobileNetworkWarnDialog();
        }
    }

    /**
     * Both buttons show the loading dialog and queue the current selection; they differ only in
     * the boolean passed to addTask, false for the left (Later) button and true for the right
     * (Now) button.
     */
    private void showMobileNetworkWarnDialog() {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dialog.setMessage(getString(R.string.DM_Remind_Add_Task_UnWifi));
        dialog.setLeftBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity, picView.getSelectedFiles(), false);
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity, picView.getSelectedFiles(), true);
            }
        });
        dialog.show();
    }

    public void onAddTaskSuccess() {
        loadingDialog.dismiss();
        //发送消息，更新Tab上task数量
        BusProvider.getBus().post(new TaskCountChangeEvent());
        Toast.makeText(_mActivity, R.string.DM_Toast_Add_Backuplist, Toast.LENGTH_SHORT).show();
        //上传成功后退出界面并清空选择状态
        _mActivity.onBackPressedSupport();
        // Runs after the back navigation has been requested, while this fragment still holds the
        // picture view.
        picView.unselectAll();
    }

    @Override
    public BackupFilePresent newP() {
        return new BackupFilePresent();
    }

    /**
     * getSelectedFiles is read twice. With 3 files selected the label shows "(3)" and the bar
     * becomes visible; with 0 it shows "(0)" and the bar is set to GONE. Visibility changes to
     * VISIBLE only from GONE, so an INVISIBLE bar stays invisible.
     */
    private void updateBottomBar() {
        text_num.setText("(" + picView.getSelectedFiles().size() + ")");
        if (picView.getSelectedFiles().size() > 0) {
            if (titleBottom.getVisibility() == View.GONE) {
                titleBottom.setVisibility(View.VISIBLE);
            }
        } else {
            titleBottom.setVisibility(View.GONE);
        }
    }
}
