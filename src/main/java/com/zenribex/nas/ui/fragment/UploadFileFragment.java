/*
 * Lets the user browse local phone folders, select files and send them to the presenter as upload
 * tasks to a chosen AirDisk folder. The initial destination arrives as a serialized DMFile under
 * "PATH" and can be replaced through PathSelectFragment. UploadDirView drives the state: its
 * callbacks update the breadcrumb, toggle selection in mode 3, and navigate in mode 1, and the
 * title bar and bottom bar are kept in step with those modes. Tags chosen in TagFragmentDialog and
 * the network type decide the arguments of getP().addTask.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.zenribex.nas.model.PassingTagList;
import com.zenribex.nas.present.UploadFilePresent;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FolderSelector;
import com.zenribex.nas.ui.widget.UploadDirView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.tagview.Tag;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

public class UploadFileFragment extends SupportFragment<UploadFilePresent> {

    @BindView(R.id.dirView)
    UploadDirView dirView;
    @BindView(R.id.upload_select_num)
    TextView text_num;
    @BindView(R.id.upload_path_text)
    TextView text_path;
    @BindView(R.id.et_navigate)
    FolderSelector mPathView;
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.layout_search)
    RelativeLayout mRlSearch;
    @BindView(R.id.titleBottom)
    RelativeLayout titleBottom;
    @BindView(R.id.text_tag_count)
    TextView text_tag_count;



    /**
     * The upload destination. It can be null when no argument was given, and then updateUploadPath
     * shows the private-space root label.
     */
    private DMFile mPath;

    private String mRootName;
    /**
     * Folder names below the root for the current directory, or null at the root. The breadcrumb
     * click handler uses it to compute how far to go up.
     */
    private String[] mFolderArray;

    /**
     * Replaced as a whole by each tag dialog result. It stays null until a tag is chosen, and
     * getTags turns null into an empty list.
     */
    private List<Tag> mTags;

    /**
     * Shown before every addTask call and dismissed only in onAddTaskSuccess.
     */
    CircularProgressDialog loadingDialog;

    @Override
    public void initData(Bundle savedInstanceState) {

        loadingDialog = new CircularProgressDialog(_mActivity);
        mRlSearch.setVisibility(View.GONE);
        // getArguments is read directly, so this fragment expects to be created through
        // newInstance.
        mPath = (DMFile) getArguments().getSerializable("PATH");
        updateUploadPath();
        // Keyboard hiding runs only when the reported phone model equals this exact string.
        if (AndroidConfig.getPhoneModel().equals("SM-N9500")) {
            hideKeyboard();
        }
        titleBar.setTitle(getString(R.string.DM_Nav_Upload_File)).setUploadLayoutVisible(View.GONE).showBackLayout().hideTaskLayout();
        titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
            @Override
            public void onClickTask(View v) {

            }

            @Override
            public void onClickBack(View v) {
                _mActivity.onBackPressedSupport();
            }

            @Override
            public void onClickCancel(View v) {
                // 退出编辑模式
                dirView.switchMode(1);
                // Mode 1 is the browse mode: back button visible, and item clicks navigate into
                // folders.
                titleBar.switchMode(1);
                titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);
                if (titleBottom.getVisibility() == View.VISIBLE) {
                    titleBottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClickUserChange(View v) {

            }

            @Override
            public void onClickSelectAll(View v, boolean isAll) {
                // Select-all changes the selection count, so the bottom bar and title count are
                // recalculated.
                if (isAll)
                    dirView.selectAll();
                else
                    dirView.unselectAll();

                updateBottomBar();
            }

            @Override
            public void onClickEdit(View v) {
                // Mode 3 is the edit mode, in which item clicks toggle selection. The back button
                // is hidden while it lasts.
                dirView.switchMode(3);
                titleBar.switchMode(3);
                titleBar.hideBackLayout();
            }

            @Override
            public void onClickTitle(View v) {

            }

            @Override
            public void onClickUpload(View v) {
            }

            @Override
            public void onClickAdmin(View v) {

            }
        });
        dirView.addDirViewStateChangeListener(new UploadDirView.DirViewStateChangeListener() {
            @Override
            public void begin() {
                layout_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onItemClick(int position, DMFile model, RecyclerView.ViewHolder viewHolder) {
                //编辑模式下切换选中状态；否则点击文件夹向内导航
                if (dirView.getMode() == 3) {
                    // In edit mode a click toggles the file's selected flag, and the whole list is
                    // redrawn so its check state shows.
                    model.selected = !model.selected;
                    dirView.notifyDataSetChanged();
                    updateBottomBar();
                } else {
                    // In browse mode only folders react to a click. Clicking a file does nothing.
                    if (model.isDir) {
                        dirView.gotoSubPage(model);
                        return;
                    }
                }
            }

            @Override
            public void onItemLongClick(int position, DMFile model, RecyclerView.ViewHolder viewHolder) {

                //编辑栏隐藏时，长按无效
                if (titleBar.getEditLayoutVisibility() == View.GONE) {
                    // onDirStateChange hides the edit layout at the root, so a long press at the
                    // top level never enters edit mode.
                    return;
                }

                // 如果处于编辑模式，长按无效
                if (dirView.getMode() != 1)  return;

                // 非编辑模式，长按进入编辑模式
                dirView.switchMode(3);
                // The long-pressed item becomes the first selection, so the bottom bar shows a
                // count of 1.
                model.selected = !model.selected;
                dirView.notifyDataSetChanged();
                titleBar.switchMode(3);
                titleBar.hideBackLayout();
                updateBottomBar();
            }

            @Override
            public void onDirStateChange(int mode, String path, List<DMFile> list) {
                // A null list leaves the breadcrumb and edit layout as they were.
                if (list == null)
                    return;

                // Example: a relative path "/a/b" splits into ["", "a", "b"], and copying from
                // index 1 gives ["a", "b"]. The leading empty piece comes from the leading slash.
                String rPath = dirView.getRelativePath(path);

                XLog.p("rrr rpath:" + rPath);

                //根目录下不显示路径层级
                if (rPath.equals("") || rPath.equals("/")) {
                    mFolderArray = null;
                    titleBar.hideEditLayout();
                }else {
                    String[] array = rPath.split("/");
                    mFolderArray = Arrays.copyOfRange(array, 1, array.length);
                    titleBar.showEditLayout();
                }


                // The root label is always the phone-storage string, whatever folder is open, and
                // the relative folders follow it.
                mRootName = getString(R.string.DM_Upload_Phone);
                mPathView.setFoder(mRootName, mFolderArray);

            }
        });

        mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {
            @Override
            public void onClick(int idx) {
                if (mFolderArray == null)
                    return;

                // Example: with folders ["a", "b", "c"], clicking index 0 gives a step of 2 and
                // goes up to "a". Clicking index 2, the current folder, gives 0 and does nothing.
                int step = mFolderArray.length - idx - 1;
                if (step > 0)
                    dirView.toUpperPathByStep(step);
            }
        });

        StatusBarUtil.translucentBar(getActivity(), Color.parseColor("#3a97f6"), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the directory on every resume, so files changed while the screen was away
        // appear.
        dirView.reloadItems();
    }

    private void updateUploadPath() {

        // A null destination and the "/" root both show the bare space name. Null always takes the
        // private-space label because the bucket check needs a non-null mPath.
        if (mPath == null || mPath.mPath.equals("/")) {
            if (mPath != null && mPath.mBucketId == App.getInstance().getPublicUid()) {
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), "AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Public)));
            } else {
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), "AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Myspace)));
            }
        } else {
            if (mPath.mBucketId == App.getInstance().getPublicUid()) {
                // Example: mPath "/docs" builds "AirDisk/<public>/" + "/docs", and replacing "//"
                // gives "AirDisk/<public>/docs".
                String path = ("AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Public) + File.separator + mPath.mPath).replace("//", "/");
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), path));
            } else {
                String path = ("AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Myspace) + File.separator + mPath.mPath).replace("//", "/");
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), path));
            }
        }
    }


    private void updateBottomBar() {
        // The title shows the count as a string, and the bottom bar with the upload row is shown
        // only when at least one item is selected.
        int count = dirView.getSelectedFiles().size();

        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), count + ""));
        text_num.setText("(" + count + ")");
        if (count > 0) {
            if (titleBottom.getVisibility() == View.GONE) titleBottom.setVisibility(View.VISIBLE);
        } else {
            titleBottom.setVisibility(View.GONE);
        }

    }


    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // The focused view's window token is used when there is one, otherwise the decor view's,
        // so the call still has a window to target.
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_upload_file;
    }

    @OnClick(R.id.upload_path_text)
    public void selectPath() {

        // Request code 1000. The chosen folder comes back in onFragmentResult under "PATH".
        startForResult(PathSelectFragment.newInstance(mPath), 1000);
    }

    @OnClick(R.id.upload_text_tag)
    public void onClickTag() {

        //如果有文件夹在选中队列则提示不支持添加标签
        List<DMFile> list = dirView.getSelectedFiles();
        // A single selected folder cancels tagging for the whole selection.
        for (DMFile file : list) {
            if (file.isDir) {
                Toast.makeText(_mActivity, "不支持给文件夹标签", Toast.LENGTH_SHORT).show();
                return;
            }

        }

        // The current tags are passed in so the dialog opens with them preselected.
        TagFragmentDialog dialog = TagFragmentDialog.newInstance(new PassingTagList(mTags));
        dialog.show(getFragmentManager(), "SortFragmentDialog");

        dialog.setTagChangerListener(new TagFragmentDialog.OnTagSelectChangeListener() {
            @Override
            public void onTagSelectChange(List<Tag> tags) {
                // The dialog's list replaces the previous tags instead of being merged, and the
                // counter shows its size.
                mTags = tags;
                text_tag_count.setText("" + tags.size());
            }
        });
    }


    @OnClick(R.id.upload_row)
    public void startUpload() {

        // On Wi-Fi the task is added at once with the last argument true. Any other network first
        // asks through showMobileNetworkWarnDialog.
        if (Kits.NetWork.isWifiNetWork(App.getInstance())) {
            //wifi下直接开始
            loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
            loadingDialog.show();
            getP().addTask(_mActivity, dirView.getSelectedFiles(), mPath, getTags(), true);
        } else {
            // 移动网络情况下提示
            showMobileNetworkWarnDialog();
        }
    }


    /**
     * 移动网络提示对话框
     */
    private void showMobileNetworkWarnDialog() {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessage(getString(R.string.DM_Remind_Add_Task_UnWifi));
        // The button labelled with the "Later" string passes false as the last addTask argument,
        // and the "Now" button passes true, the same value the Wi-Fi path uses.
        dialog.setLeftBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity, dirView.getSelectedFiles(), mPath, getTags(), false);
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity, dirView.getSelectedFiles(), mPath, getTags(), true);
            }
        });
        dialog.show();
    }


    /**
     * Dismisses the scan dialog opened before addTask, posts TaskCountChangeEvent so task counters
     * refresh, then navigates back.
     */
    public void onAddTaskSuccess() {
        loadingDialog.dismiss();
        BusProvider.getBus().post(new TaskCountChangeEvent());
        Toast.makeText(_mActivity, R.string.DM_Toast_Add_Uploadlist, Toast.LENGTH_SHORT).show();
        _mActivity.onBackPressedSupport();
    }

    /**
     * Only tag titles are sent to the presenter; other Tag data is dropped.
     */
    private List<String> getTags() {
        List<String> tags = new ArrayList<>();
        if (mTags != null) {
            for (Tag tag : mTags) {
                tags.add(tag.getTitle());
            }
        }

        return tags;
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // Only RESULT_OK replaces the destination, and data is read without a null check in that
        // case.
        if (resultCode == RESULT_OK) {
            mPath = (DMFile) data.getSerializable("PATH");
            updateUploadPath();
        }

    }


    /**
     * Back is handled in order: first leave edit mode, then go up one folder, and only at the top
     * let the default back handling run.
     */
    @Override
    public boolean onBackPressedSupport() {

        // 如果处于编辑模式，取消编辑
        if (dirView.getMode() == 3) {
            // 退出编辑模式
            dirView.switchMode(1);
            titleBar.switchMode(1);
            titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);
            if (titleBottom.getVisibility() == View.VISIBLE) {
                titleBottom.setVisibility(View.GONE);
            }
            titleBottom.setVisibility(View.GONE);
            return true;

        } else if (dirView.isCanToUpper()) {
            // 否则向上返回
            dirView.toUpperPath();
            return true;

        } else {

            return super.onBackPressedSupport();
        }
    }


    /**
     * Stores the destination under "PATH", the key initData and onFragmentResult read.
     */
    public static UploadFileFragment newInstance(DMFile dmFile) {

        Bundle args = new Bundle();
        args.putSerializable("PATH", dmFile);
        UploadFileFragment fragment = new UploadFileFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public UploadFilePresent newP() {
        // The presenter returned here is the one getP() hands back for addTask.
        return new UploadFilePresent();
    }
}
