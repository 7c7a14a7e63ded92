/*
 * Shows the files of one share group and lets the user browse folders, open files by category, and
 * act on a selection. initData reads the fragment arguments, wires the title bar, the directory
 * view's listener, the task-bar buttons and three bus subscriptions, then loads the first listing.
 * Selection is dirView mode 3: items toggle their selected flag, and a task bar plus a "more"
 * popup dispatch download, copy, move, delete, share, rename and similar operations. Most
 * operations finish by calling onBackPressedSupport, which leaves selection mode. Downloads are
 * written to the database on an io thread and then handed to DownloadTaskManager. Screens started
 * for a result come back through request codes handled in onFragmentResult.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.FileAlbumChangeEvent;
import com.zenribex.nas.event.FileSelectedEvent;
import com.zenribex.nas.event.MemberNumEvent;
import com.zenribex.nas.event.ShareGroupNameEvent;
import com.zenribex.nas.event.TaskCountChangeEvent;
import com.zenribex.nas.filemanager.DeleteTask;
import com.zenribex.nas.filemanager.DetailTask;
import com.zenribex.nas.filemanager.DownloadTaskManager;
import com.zenribex.nas.filemanager.FileDownloadTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.filemanager.MoveToHideSpaceTask;
import com.zenribex.nas.filemanager.RenameTask;
import com.zenribex.nas.filemanager.ShareTask;
import com.zenribex.nas.filemanager.TagTask;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.DMPopup;
import com.zenribex.nas.ui.widget.ShareGroupFileExploreView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShareGroupFilesFragment extends SupportFragment implements IFileExplorer {

    /**
     * The order of these ids matters: the click handler in initData picks an action by the index
     * of the clicked view in this list, so 0 is download, 3 is delete, 9 is detail and so on.
     * Index 6 is hidden in initData and has no branch.
     */
    @BindViews({R.id.task_download, R.id.task_copy, R.id.task_move, R.id.task_delete, R.id.task_more, R.id.task_share, R.id.task_moveOut, R.id.task_download2, R.id.task_copy2, R.id.rl_detail2, R.id.task_share2})
    List<RelativeLayout> taskList;

    /**
     * Built anew each time the more popup opens. Each popup click dismisses it before running the
     * action.
     */
    private DMPopup mTaskPop;
    private WindowManager mWindowManager;
    @BindView(R.id.layout_loading)
    LinearLayout mLoadingView;
    /**
     * Handle returned by dirView.attachAodListener. onDestroyView passes it to
     * AodPlayer.removeListener so the listener is removed with the view.
     */
    private long cookie_aodStatus;
    @BindView(R.id.dirView)
    ShareGroupFileExploreView dirView;
    @BindView(R.id.taskBar)
    View taskBar;
    @BindView(R.id.taskBar2)
    View taskBar2;
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.layout_file)
    RelativeLayout layout_file;
    @BindView(R.id.layout_offline)
    View layout_offline;
    @BindView(R.id.rl_mem_count)
    View rlMemCout;
    @BindView(R.id.tx_help)
    TextView tx_help;
    @BindView(R.id.tv_mem_count)
    TextView tvMember;

    /**
     * Read from the "OFFLINE" argument. When true, only the offline help layout is shown, and no
     * listeners or subscriptions are set up.
     */
    private boolean mOffLine;

    /**
     * Set before handing the user to a share sheet or a third-party app. onResume sees it on
     * return, leaves selection mode and clears it.
     */
    private boolean backFromOtherApp;
    /**
     * Looked up in initData and may be null. Its isSupportShare flag decides whether the move or
     * the share entries are shown.
     */
    private MainFragment main;

    /**
     * The group name. It is the title at the group's root, is passed to the copy and move screens,
     * and is replaced when a ShareGroupNameEvent arrives.
     */
    private String groupPath;

    /**
     * Compared only with 3 in this code. With 3 the upload button is hidden, the second task bar
     * (taskBar2) is used, and pictures open with the true flag. Any other value shows upload and
     * uses taskBar.
     */
    private int authority;

    private int memCout;
    private int groupId;

    private boolean isVisibleToUser;
    @BindView(R.id.layout_private_empty)
    LinearLayout layout_private_empty;

    /**
     * Shown while download tasks are being built. It is dismissed in onAddTaskSuccess.
     */
    private CircularProgressDialog loadingDialog;

    /**
     * Stores only the offline flag. The other arguments are absent, so initData reads them through
     * Bundle defaults: 0 for the ints and null for PATH.
     */
    public static ShareGroupFilesFragment newInstance(boolean isOffline) {
        Bundle args = new Bundle();
        args.putBoolean("OFFLINE", isOffline);
        ShareGroupFilesFragment fragment = new ShareGroupFilesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves "OFFLINE" unset, so initData reads false and builds the online view for this group.
     */
    public static ShareGroupFilesFragment newInstance(String groupPath, int authority,int count,int groupId) {
        Bundle args = new Bundle();
        args.putString("PATH", groupPath);
        args.putInt("AUTHORITY", authority);
        args.putInt("MEMCOUNT", count);
        args.putInt("GROUPID", groupId);
        ShareGroupFilesFragment fragment = new ShareGroupFilesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_group_file;
    }

    @Override
    public Objects newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Created before anything else so that any later path can show it.
        loadingDialog = new CircularProgressDialog(_mActivity);
        mOffLine = getArguments().getBoolean("OFFLINE");
        authority = getArguments().getInt("AUTHORITY");
        memCout = getArguments().getInt("MEMCOUNT");
        groupId = getArguments().getInt("GROUPID");
        // The empty-string concatenation turns the int into text. setText(int) would treat it as a
        // resource id.
        tvMember.setText(""+memCout);
        groupPath = getArguments().getString("PATH");
        mWindowManager = _mActivity.getWindowManager();
        // The directory view expects a rooted path, so "Photos" becomes "/Photos".
        dirView.setGroupPath("/" + groupPath);
        titleBar.setTitle(groupPath);
        // Back in the title bar: in selection mode it only leaves selection. Otherwise it goes up
        // one folder, and at the group root it backs out of the activity. This mirrors
        // onBackPressedSupport, except the last step goes to the activity, not to the superclass.
        titleBar.hideTaskLayout().showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dirView.getMode() == 3) {
                    dirView.switchMode(1);
                    titleBar.switchMode(1);
                    titleBar.showBackLayout().hideTaskLayout();
                    if (authority == 3) {
                        titleBar.setUploadLayoutVisible(View.GONE);
                    } else {
                        titleBar.setUploadLayoutVisible(View.VISIBLE);
                    }
                    // Both bars are hidden together, because which one was shown depends on
                    // authority.
                    if (taskBar.getVisibility() == View.VISIBLE || taskBar2.getVisibility() == View.VISIBLE) {
                        taskBar.setVisibility(View.GONE);
                        taskBar2.setVisibility(View.GONE);
                    }
                } else {
                    if (dirView.isCanToUpper()) {
                        dirView.toUpperPath();
                    } else {
                        _mActivity.onBackPressedSupport();
                    }
                }
            }
        });
        if (authority == 3) {
            titleBar.setUploadLayoutVisible(View.GONE);
        } else {
            titleBar.setUploadLayoutVisible(View.VISIBLE);
        }
        titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
            @Override
            public void onClickBack(View view) {

            }

            // Cancel restores the same browsing state as leaving selection through back, but never
            // navigates up.
            @Override
            public void onClickCancel(View view) {
                dirView.switchMode(1);
                titleBar.switchMode(1);
                titleBar.showBackLayout().hideTaskLayout();
                if (authority == 3) {
                    titleBar.setUploadLayoutVisible(View.GONE);
                } else {
                    titleBar.setUploadLayoutVisible(View.VISIBLE);
                }
                if (taskBar.getVisibility() == View.VISIBLE || taskBar2.getVisibility() == View.VISIBLE) {
                    taskBar.setVisibility(View.GONE);
                    taskBar2.setVisibility(View.GONE);
                }

            }

            // Select-all refreshes the title count through updateSelect. The interface selectAll
            // further down posts a FileSelectedEvent instead.
            @Override
            public void onClickSelectAll(View view, boolean selected) {
                if (selected) {
                    dirView.selectAll();
                } else {
                    dirView.unselectAll();
                }
                updateSelect();

            }

            // Enters selection mode without selecting anything. The title bar's back area is
            // hidden, so cancel is the way out.
            @Override
            public void onClickEdit(View view) {
                dirView.switchMode(3);
                titleBar.switchMode(3);
                titleBar.hideBackLayout();
                if (authority == 3) {
                    taskBar2.setVisibility(View.VISIBLE);
                } else {
                    taskBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClickTitle(View view) {

            }

            @Override
            public void onClickUpload(View view) {
                // Upload targets the folder currently open, not the group root. Request code 1001
                // makes onFragmentResult reload the list on success.
                startForResult(AddFileToSGFragment.newInstance(dirView.getCurrentPath().getPath()), 1001);
            }

            @Override
            public void onClickTask(View view) {

            }

            @Override
            public void onClickAdmin(View view) {

            }

            @Override
            public void onClickUserChange(View view) {

            }
        });

        rlMemCout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group detail screen returns with 1002. onFragmentResult then backs out of
                // the activity.
                startForResult(ShareGroupDetailFragment.newInstance(groupId), 1002);
            }
        });
        if (mOffLine) {
            layout_offline.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            layout_file.setVisibility(View.GONE);
            String helpTx = getString(R.string.DM_Error_Help);
            tx_help.setText(Html.fromHtml(helpTx));

        } else {
            layout_offline.setVisibility(View.GONE);
            layout_file.setVisibility(View.VISIBLE);
            // The attach and the remove in onDestroyView happen only on this online path.
            cookie_aodStatus = dirView.attachAodListener();
            dirView.addDirViewStateChangeListener(new ShareGroupFileExploreView.DirViewStateChangeListener() {
                @Override
                public void begin() {
                    mLoadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void end() {
                    mLoadingView.setVisibility(View.GONE);
                }

                @Override
                public void onItemClick(int position, DMFile item, RecyclerView.ViewHolder holder) {
                    // In selection mode a tap toggles the item instead of opening it. The entry
                    // whose name equals the public-folder string can never be selected.
                    if (getMode() == 3) {
                        if (item.mName.equals(getString(R.string.DM_All_Folder_Public))) {
                            return;
                        }

                        item.selected = !item.selected;
                        dirView.notifyDataSetChanged();
                        updateSelect();
                        return;
                    }
                    // No listing yet means no file list to build viewers from, so the tap is
                    // ignored.
                    if (dirView.getAllFiles() == null) {
                        return;
                    }

                    if (!item.isDir()) {
                        if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                            //get subtitles
                            ArrayList<String> subtitles = FileOperationHelper.getInstance().getSubtilesInCurrentPath(dirView.getAllFiles());
                            FileOperationHelper.getInstance().openVideo(_mActivity, item, subtitles);
                        } else if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                            // position indexes the full listing, but the viewer gets only the
                            // pictures. For example, with [folder, A.jpg, clip.mp4, B.jpg] and
                            // position 3, fileList is [A.jpg, B.jpg] and index becomes 1.
                            int index = -1;
                            ArrayList<DMFile> fileList = new ArrayList<>();
                            for (int i = 0; i < dirView.getAllFiles().size(); i++) {
                                DMFile tmp = dirView.getAllFiles().get(i);
                                if (tmp.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                                    fileList.add(tmp);
                                    if (i == position) {
                                        index = fileList.size() - 1;
                                    }
                                }
                            }
                            XLog.p("index:" + index);
                            if (authority == 3) {
                                FileOperationHelper.getInstance().openPicture(_mActivity, fileList, index, true);
                            }else{
                                FileOperationHelper.getInstance().openPicture(_mActivity, fileList, index, false);
                            }

                        } else if (item.mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                            // Gives the player every music file in the current folder as full
                            // paths, together with the tapped item.
                            List<String> paths = getCurrentMusicFiles(dirView.getAllFiles());
                            FileOperationHelper.getInstance().openMusic(_mActivity, item, paths);
                        } else if (item.mType == DMFileCategoryType.E_BOOK_CATEGORY || item.mType == DMFileCategoryType.E_SOFTWARE_CATEGORY || item.mType == DMFileCategoryType.E_ZIP_CATEGORY) {
                            // Book, software and archive categories are split by extension,
                            // ignoring case. txt and pdf get their own viewers, and any other
                            // extension goes to openOthers.
                            String fileType = Kits.File.getFileExtension(item.getName());
                            if (fileType.equalsIgnoreCase("txt")) {
                                FileOperationHelper.getInstance().openTxt(_mActivity, item);
                            } else if (fileType.equalsIgnoreCase("pdf")) {
                                FileOperationHelper.getInstance().openPDF(_mActivity, item);
                            } else {
                                FileOperationHelper.getInstance().openOthers(_mActivity, item);
                            }
                        } else {
                            FileOperationHelper.getInstance().openUnknown(_mActivity, item);
                        }
                    } else {
                        // Folders are opened inside the view. The listener later receives
                        // onDirStateChange for the new folder.
                        dirView.gotoSubPage(item);
                    }
                }

                @Override
                public void onItemLongClick(int position, DMFile item, RecyclerView.ViewHolder holder) {
                    // A long press starts selection and selects the pressed item only when not
                    // already in selection mode. In selection mode it does nothing.
                    if (dirView.getMode() != 3) {
                        dirView.switchMode(3);
                        titleBar.switchMode(3);
                        titleBar.hideBackLayout();

                        if (authority == 3) {
                            taskBar2.setVisibility(View.VISIBLE);
                        } else {
                            taskBar.setVisibility(View.VISIBLE);
                        }

                        item.selected = !item.selected;
                        updateSelect();
                        dirView.notifyDataSetChanged();
                    }
                }

                @Override
                public void onDirStateChange(int state, DMFile path, List<DMFile> files) {
                    // A listing made only of the public-folder entry counts as empty. The list
                    // shrinks to wrap its content and the empty layout is shown below it.
                    if ((files != null) && (files.size() == 1) && (files.get(0).mName.equals(_mActivity.getString(R.string.DM_All_Folder_Public)))) {
                        ViewGroup.LayoutParams params = dirView.getLayoutParams();
                        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        dirView.setLayoutParams(params);
                        layout_private_empty.setVisibility(View.VISIBLE);
                    } else {
                        ViewGroup.LayoutParams params = dirView.getLayoutParams();
                        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        dirView.setLayoutParams(params);
                        layout_private_empty.setVisibility(View.GONE);
                    }

                    // path is dereferenced without a check, so the view must always report a
                    // non-null current directory.
                    String name = path.getName();
                    if (name != null) {
                        XLog.p("onDirStateChange name:" + name);
                    } else {
                        XLog.p("onDirStateChange name null");
                    }
                    // Below the root the title is the folder name. At the root it is the group
                    // name.
                    if (dirView.isCanToUpper()) {
                        titleBar.setTitle(name);
                    } else {
                        titleBar.setTitle(groupPath);
                    }

                }
            });

            for (final RelativeLayout task : taskList) {
                task.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every task button needs at least one selected file. Otherwise a snackbar
                        // asks for a selection and nothing runs.
                        final List<DMFile> files = dirView.getSelectedFiles();
                        if (files.size() == 0) {
                            Snackbar.make(view, R.string.DM_FileOP_Warn_Select_File, Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        int pos = taskList.indexOf(task);
                        if (pos == 0) {
                            // On Wi-Fi download tasks start at once. On another network the user
                            // first chooses between now and later in showMobileNetworkWarnDialog.
                            if (Kits.NetWork.isWifiNetWork(_mActivity)) {
                                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                                loadingDialog.show();
                                addTask(_mActivity, dirView.getSelectedFiles(), true);
                            } else {
                                showMobileNetworkWarnDialog();
                            }
                        } else if (pos == 1) {
                            startForResult(CopyToMySpaceFragment.newInstance(new PassingFileList(dirView.getSelectedFiles())), 1005);
                        } else if (pos == 2) {
                            startForResult(CopyToFragment.newInstance(true, new PassingFileList(dirView.getSelectedFiles())), 1000);
                        } else if (pos == 3) {
                            // On completion the screen leaves selection mode, tells album views
                            // that files changed, and reloads the listing.
                            new DeleteTask(_mActivity, dirView.getSelectedFiles(), true).execute(new DeleteTask.OnDeleteFinishListener() {
                                @Override
                                public void onDeleteFinish(int result) {
                                    onBackPressedSupport();
                                    BusProvider.getBus().post(new FileAlbumChangeEvent());
                                    dirView.reloadItems();
                                }
                            });
                        } else if (pos == 4) {
                            showMoreTaskPop(view);
                        } else if (pos == 5) {
                            // Marks the handoff so onResume can leave selection mode when the user
                            // comes back from the share target.
                            backFromOtherApp = true;
                            ((MainActivity) _mActivity).setSharing(true);
                            new ShareTask(_mActivity, files).execute();
                        } else if (pos == 7) {
                            if (Kits.NetWork.isWifiNetWork(_mActivity)) {
                                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                                loadingDialog.show();
                                addTask(_mActivity, dirView.getSelectedFiles(), true);
                            } else {
                                showMobileNetworkWarnDialog();
                            }
                        } else if (pos == 8) {
                            //copy to my space
                            startForResult(CopyToMySpaceFragment.newInstance(new PassingFileList(dirView.getSelectedFiles())), 1005);
                        } else if (pos == 9) {
                            // Detail runs as its own task. Selection mode is left at once, without
                            // waiting for it.
                            new DetailTask(_mActivity, getChildFragmentManager(), dirView.getSelectedFiles()).execute();
                            onBackPressedSupport();
                        } else if (pos == 10) {
                            backFromOtherApp = true;
                            ((MainActivity) _mActivity).setSharing(true);
                            new ShareTask(_mActivity, files).execute();
                        }
                    }
                });
            }

            // Share support decides which of move (2) and share (5) is offered. If MainFragment is
            // not found, both keep their layout visibility.
            main = (MainFragment) findFragment(MainFragment.class);
            if (main != null) {
                if (main.isSupportShare) {
                    taskList.get(2).setVisibility(View.GONE);
                    taskList.get(5).setVisibility(View.VISIBLE);
                } else {
                    taskList.get(2).setVisibility(View.VISIBLE);
                    taskList.get(5).setVisibility(View.GONE);
                }
            }
            taskList.get(1).setVisibility(View.VISIBLE);

            taskList.get(6).setVisibility(View.GONE);

            // Each subscription is tied to the fragment lifecycle through bindToLifecycle and
            // delivered on the main thread, because each one touches views.
            BusProvider.getBus().toObservable(MemberNumEvent.class)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<MemberNumEvent>() {
                        @Override
                        public void call(MemberNumEvent memberNumEvent) {
                            tvMember.setText("" + memberNumEvent.getCount());
                        }
                    });

            BusProvider.getBus().toObservable(ShareGroupNameEvent.class)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ShareGroupNameEvent>() {
                        @Override
                        public void call(ShareGroupNameEvent groupName) {
                            // The new name is kept for later titles and copy screens. The title
                            // changes right away only at the root, where it shows the group name.
                            groupPath = groupName.getGroupName();
                            if (!dirView.isCanToUpper()) {
                                titleBar.setTitle(groupPath);
                            }
                        }
                    });

            BusProvider.getBus().toObservable(CacheCallBackEvent.class)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CacheCallBackEvent>() {
                        @Override
                        public void call(CacheCallBackEvent cacheCallBackEvent) {
                            Log.i("onCacheCallBack", cacheCallBackEvent.getType() + "-----" + cacheCallBackEvent.getFlag());
                            // Cache callbacks can arrive while the fragment is detached. They are
                            // forwarded to the view only while it is added.
                            if (isAdded()) {
                                dirView.callInside(cacheCallBackEvent);
                            }
                        }
                    });

            if (!mOffLine) {
                dirView.reloadItems();
            }

        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // 1000, 1001, 1003 and 1004 change the group's contents, so the list is reloaded after leaving
        // selection mode. 1005 copies out of the group, so no reload is needed there.
        if (resultCode == RESULT_OK && (requestCode == 1000 || requestCode == 1001 || requestCode == 1003 || requestCode == 1004)) {
            onBackPressedSupport();
            dirView.reloadItems();
        } else if (resultCode == RESULT_OK && requestCode == 1002) {
            _mActivity.onBackPressedSupport();
        } else if (resultCode == RESULT_OK && requestCode == 1005) {
            // Copying out of the group leaves its contents unchanged, so this only leaves
            // selection mode.
            onBackPressedSupport();

        }
    }

    /**
     * Keeps the listing order and skips non-music files. An empty list gives an empty result.
     */
    List<String> getCurrentMusicFiles(List<DMFile> files) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                list.add(FileOperationHelper.getInstance().getFullPath(files.get(i)));
            }
        }
        return list;
    }

    /**
     * Later creates paused tasks that wait for Wi-Fi. Now creates waiting tasks that start even on
     * the current network. Both show the scanning dialog first.
     */
    private void showMobileNetworkWarnDialog() {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessage(getString(R.string.DM_Remind_Add_Task_UnWifi));
        dialog.setLeftBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                addTask(_mActivity, dirView.getSelectedFiles(), false);
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                addTask(_mActivity, dirView.getSelectedFiles(), true);
            }
        });
        dialog.show();
    }

    /**
     * The popup is half the display width and is anchored to whichever task bar is visible for
     * this authority.
     */
    private void showMoreTaskPop(View view) {
        final List<DMFile> files = dirView.getSelectedFiles();
        if (files.size() == 0) {
            Snackbar.make(view, R.string.DM_FileOP_Warn_Select_File, Snackbar.LENGTH_SHORT).show();
        } else {
            mTaskPop = new DMPopup(_mActivity, 1);
            View contentView = LayoutInflater.from(_mActivity).inflate(R.layout.popup_content_task, null);
            setupPopView(contentView, files);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWindowManager.getDefaultDisplay().getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentView.setLayoutParams(layoutParams);
            mTaskPop.addView(contentView);
            if (authority == 3) {
                mTaskPop.show(taskBar2);
            } else {
                mTaskPop.show(taskBar);
            }
        }
    }

    /**
     * Writes the selected count into the title's format string. For example, two selected files
     * pass "2" as the single argument.
     */
    private void updateSelect() {
        int select = dirView.getSelectedFiles().size();
        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), "" + select));

    }

    private void setupPopView(View contentView, final List<DMFile> files) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first so that a screen or dialog opened by the action is not covered
                // by the popup.
                mTaskPop.dismiss();
                switch (view.getId()) {
                    case R.id.ct_copy:
                        // Copy within groups uses false and 1004, move uses true and 1003. Both
                        // pass groupPath and reload the list on success.
                        startForResult(CopyToSGFragment.newInstance(false, new PassingFileList(dirView.getSelectedFiles()), groupPath), 1004);
                        break;
                    case R.id.ct_delete:
                        new DeleteTask(_mActivity, dirView.getSelectedFiles(), true).execute(new DeleteTask.OnDeleteFinishListener() {
                            @Override
                            public void onDeleteFinish(int result) {
                                onBackPressedSupport();
                                BusProvider.getBus().post(new FileAlbumChangeEvent());
                                dirView.reloadItems();
                            }
                        });
                        break;
                    case R.id.tx_detail:
                        new DetailTask(_mActivity, getChildFragmentManager(), dirView.getSelectedFiles()).execute();
                        onBackPressedSupport();
                        break;
                    case R.id.tx_hidespace:
                        new MoveToHideSpaceTask(_mActivity, dirView.getSelectedFiles()).execute(new MoveToHideSpaceTask.OnCopyFinishListener() {
                            @Override
                            public void onCopyFinish(int result) {
                                // Result 0 is treated as success here and in the rename and tag
                                // callbacks. Any other result leaves the selection in place so the
                                // user can retry.
                                if (result == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    case R.id.tx_save_my_space:
                        startForResult(CopyToMySpaceFragment.newInstance(new PassingFileList(dirView.getSelectedFiles())), 1005);
                        break;
                    case R.id.tx_move:
                        startForResult(CopyToSGFragment.newInstance(true, new PassingFileList(dirView.getSelectedFiles()), groupPath), 1003);
                        break;
                    case R.id.tx_rename:
                        // Only the first selected file is renamed. The rename entry is hidden for
                        // multiple selections, so this runs with exactly one file.
                        new RenameTask(_mActivity, dirView.getSelectedFiles().get(0)).execute(new RenameTask.OnRenameFinishListener() {
                            @Override
                            public void OnRenameFinished(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                    dirView.reloadItems();
                                    // Hides the keyboard that the rename input left open, only if
                                    // it is still showing.
                                    if (AndroidConfig.isSoftShowing(_mActivity)) {
                                        ((InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                                    }
                                }
                            }
                        });
                        break;
                    case R.id.tx_tag:
                        new TagTask(_mActivity, dirView.getSelectedFiles()).execute(new TagTask.OnTagFinishListener() {
                            @Override
                            public void onSetTagFinished(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    case R.id.tx_send:
                        // Send and third-party open also act on the first file only. Both entries
                        // are hidden unless the selection is a single file.
                        FileOperationHelper.getInstance().shareFile(_mActivity, dirView.getSelectedFiles().get(0));
                        break;
                    case R.id.tx_share:
                        backFromOtherApp = true;
                        ((MainActivity) _mActivity).setSharing(true);
                        new ShareTask(_mActivity, files).execute();
                        break;
                    case R.id.tx_third:
                        backFromOtherApp = true;
                        FileOperationHelper.getInstance().thirdPartOpen(_mActivity, dirView.getSelectedFiles().get(0));
                        break;
                }
            }
        };

        TextView tx_third = (TextView) contentView.findViewById(R.id.tx_third);
        TextView tx_send = (TextView) contentView.findViewById(R.id.tx_send);
        TextView tx_move = (TextView) contentView.findViewById(R.id.tx_move);
        TextView tx_share = (TextView) contentView.findViewById(R.id.tx_share);
        TextView tx_like = (TextView) contentView.findViewById(R.id.tx_like);
        TextView tx_hidespace = (TextView) contentView.findViewById(R.id.tx_hidespace);
        TextView tx_rename = (TextView) contentView.findViewById(R.id.tx_rename);
        TextView tx_tag = (TextView) contentView.findViewById(R.id.tx_tag);
        TextView tx_detail = (TextView) contentView.findViewById(R.id.tx_detail);
        TextView tx_join_group = (TextView) contentView.findViewById(R.id.tx_join_group);
        TextView tx_save_my_space = (TextView) contentView.findViewById(R.id.tx_save_my_space);

        TextView ct_copy = (TextView) contentView.findViewById(R.id.ct_copy);
        TextView ct_delete = (TextView) contentView.findViewById(R.id.ct_delete);

        tx_third.setOnClickListener(onClickListener);
        tx_share.setOnClickListener(onClickListener);
        tx_like.setOnClickListener(onClickListener);
        tx_hidespace.setOnClickListener(onClickListener);
        tx_rename.setOnClickListener(onClickListener);
        tx_tag.setOnClickListener(onClickListener);
        tx_detail.setOnClickListener(onClickListener);
        tx_move.setOnClickListener(onClickListener);
        tx_send.setOnClickListener(onClickListener);
        tx_save_my_space.setOnClickListener(onClickListener);

        ct_copy.setOnClickListener(onClickListener);
        ct_delete.setOnClickListener(onClickListener);

        // Per-selection rules: a single folder cannot be opened elsewhere, tagged or sent, and a
        // single file can be sent. Multiple files cannot be sent, renamed or opened elsewhere.
        if (files.size() == 1) {
            if (files.get(0).isDir) {
                tx_third.setVisibility(View.GONE);
                tx_tag.setVisibility(View.GONE);
                tx_send.setVisibility(View.GONE);
            } else {
                tx_send.setVisibility(View.VISIBLE);
            }
        } else if (files.size() > 1) {
            tx_send.setVisibility(View.GONE);
            tx_rename.setVisibility(View.GONE);
            tx_third.setVisibility(View.GONE);
            for (DMFile file : files) {
                if (file.isDir) {
                    tx_tag.setVisibility(View.GONE);
                    break;
                }
            }
        }

        // These lines run after the rules above and override them. Share, like, hide space, tag
        // and join group are hidden in every case, and copy and delete are always shown.
        ct_copy.setVisibility(View.VISIBLE);
        ct_delete.setVisibility(View.VISIBLE);
        tx_share.setVisibility(View.GONE);
        tx_like.setVisibility(View.GONE);
        tx_hidespace.setVisibility(View.GONE);
        tx_tag.setVisibility(View.GONE);
        tx_join_group.setVisibility(View.GONE);

        // Move within groups is offered only when MainFragment exists and supports sharing. The
        // share entry stays hidden either way.
        if (main != null && main.isSupportShare) {
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.VISIBLE);
        } else {
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the io scheduler. For each selected file it saves one download task and, for a
     * folder, one sub-task per file found under it. It then queues them all and reports on the
     * main thread.
     */
    public void addTask(final Context context, final List<DMFile> files, final boolean immediately) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                XLog.p("task save start :" + new Date(System.currentTimeMillis()));
                XLog.p("task size :" + files.size());

                List<DMTask> tasks = new ArrayList<>();
                DMFile des;
                for (DMFile file : files) {
                    des = new DMFile();
                    des.mPath = FileOperationHelper.getInstance().getDownloadPath();
                    // Files whose bucket id equals the public uid are recorded as user 0, all
                    // others as user 1.
                    int taskUser = file.mBucketId == App.getInstance().getPublicUid() ? 0 : 1;
                    int taskFileType = 0;
                    int taskErrorCode = 0;

                    if (file.isDir) {
                        taskFileType = 1;
                    }

                    List<DMSubTask> subTasks = new ArrayList<>();
                    DMTask task = new DMTask(DMTask.DMTask_Download, taskFileType, taskUser,
                            DMTask.DMTask_Status_Wait, taskErrorCode, 0, file.mSize,
                            System.currentTimeMillis(), file.mPath, des.mPath, subTasks);
                    // Deferred tasks are stored paused with the Wi-Fi-only error code. Immediate
                    // tasks stay in the waiting status set by the constructor.
                    if (immediately) {
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    } else {

                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);

                    }
                    // The parent row is saved before its sub-tasks are built and linked with
                    // setDmTask, and the sub-tasks are then saved in one batch.
                    task.save();
                    if (taskFileType == 1) {
                        List<DMFile> subFiles = FileOperationHelper.getInstance().getAllSubFiles(file);
                        DMSubTask subTask;
                        for (DMFile sub : subFiles) {
                            // A sub-file keeps its position under the folder: destination, folder
                            // name, then the part of the parent path below the folder. The replace
                            // collapses the doubled separators this joining can produce.
                            String desPath = des.mPath + File.separator + file.mName + File.separator + FileUtil.pathBelow(sub.getParent(), file.mPath);
                            desPath = desPath.replace("//", "/");
                            subTask = new DMSubTask(DMTask.DMTask_Download, taskUser, DMTask.DMTask_Status_Wait, DMTask.DMTask_CODE_SUCCESS, 0, sub.mSize, System.currentTimeMillis(), sub.mPath, desPath);
                            subTask.setDmTask(task);
                            subTasks.add(subTask);
                        }
                        DataSupport.saveAll(subTasks);
                    }
                    tasks.add(task);

                }
                XLog.p("task save end :" + new Date(System.currentTimeMillis()));

                List<FileDownloadTask> downloadTasks = new ArrayList<>();
                for (DMTask task : tasks) {
                    // Created only after every row is saved, then queued in a single call to the
                    // manager.
                    downloadTasks.add(new FileDownloadTask(context, task, false));
                }
                DownloadTaskManager.getInstance().addTask(downloadTasks);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        XLog.p("task end :" + new Date(System.currentTimeMillis()));
                        // Records that the last transfer added was a download before updating the
                        // UI.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        prefs.edit().putString("TRANSMISSION_TYPE", "DOWNLOAD").apply();
                        onAddTaskSuccess();
                    }
                });
    }

    /**
     * Runs on the main thread after queuing. It closes the scanning dialog, signals the task
     * counter, leaves selection mode and confirms with a toast.
     */
    public void onAddTaskSuccess() {
        loadingDialog.dismiss();
        BusProvider.getBus().post(new TaskCountChangeEvent());
        onBackPressedSupport();
        Toast.makeText(_mActivity, R.string.DM_Toast_Add_Downloadlist, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared after use, so only the first resume after a share or an external open acts on
        // it.
        if (backFromOtherApp) {
            onBackPressedSupport();
            backFromOtherApp = false;
        }
    }

    @OnClick(R.id.tx_help)
    public void onPressHelp() {
        Intent intent = new Intent(_mActivity, WebActivity.class);
        intent.putExtra("URL", "https://docs.example/document/67.html?contentOnly");
        startActivity(intent);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back first leaves selection mode, then climbs folders, and only at the group root lets
        // the superclass handle it. Returning true consumes the press.
        if (dirView.getMode() == 3) {
            dirView.switchMode(1);
            titleBar.switchMode(1);
            titleBar.showBackLayout().hideTaskLayout();
            if (authority == 3) {
                titleBar.setUploadLayoutVisible(View.GONE);
            } else {
                titleBar.setUploadLayoutVisible(View.VISIBLE);
            }
            if (taskBar.getVisibility() == View.VISIBLE || taskBar2.getVisibility() == View.VISIBLE) {
                taskBar.setVisibility(View.GONE);
                taskBar2.setVisibility(View.GONE);
            }
            return true;
        } else {
            if (dirView.isCanToUpper()) {
                dirView.toUpperPath();
                return true;
            }
        }
        return super.onBackPressedSupport();

    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    public List<DMFile> getCurrentFiles() {
        return dirView.getAllFiles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AodPlayer.getInstance().removeListener(cookie_aodStatus);
    }


    @Override
    public int getMode() {
        // Before the view is bound this reports 3, the selection mode, rather than browsing.
        return dirView != null ? dirView.getMode() : 3;
    }

    @Override
    public void switchMode(int mode) {
        if (dirView != null) {
            dirView.switchMode(mode);
        }
    }

    /**
     * Unlike the title bar's select-all, these post a FileSelectedEvent so that other listeners
     * can refresh.
     */
    @Override
    public void selectAll() {
        dirView.selectAll();
        BusProvider.getBus().post(new FileSelectedEvent());
    }

    @Override
    public void unselectAll() {
        dirView.unselectAll();
        BusProvider.getBus().post(new FileSelectedEvent());
    }

    @Override
    public List<DMFile> getSelectedFiles() {
        return dirView.getSelectedFiles();
    }

    @Override
    public void reloadItems() {
        dirView.reloadItems();
    }

    @Override
    public DMFile getCurrentPath() {
        return dirView.getCurrentPath();
    }

    @Override
    public void reloadItemsSilently() {
        dirView.reloadItemsSilently();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored from the visibility hint. No code here reads it.
        this.isVisibleToUser = isVisibleToUser;
    }
}
