/*
 * Shows the pictures and videos of one album, passed in as the "album" argument, in a grid, and
 * lets the user select items and run file tasks on them. Tapping an item does not open it; it
 * posts an EvenAlbumPoPEvent carrying the file. The edit button switches both the grid and the
 * title bar to mode 3, and cancel, back or a finished task returns them to mode 1 through
 * onBackPressedSupport. Each selection change goes through updateSelect, which keeps the title
 * count and the bottom task bar in step with pictureView. FileChangeEvent bus events are matched
 * against the grid on an io thread, and the old/new file pairs are handed back to pictureView on
 * the main thread. The backFromOtherApp flag and the static isFragmentShown tie this fragment to
 * activity resumes and to other classes.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.R;
import com.zenribex.nas.event.EvenAlbumPoPEvent;
import com.zenribex.nas.event.FileAlbumChangeEvent;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.event.TaskCountChangeEvent;
import com.zenribex.nas.filemanager.DeleteTask;
import com.zenribex.nas.filemanager.DetailTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.MoveToHideSpaceTask;
import com.zenribex.nas.filemanager.RenameTask;
import com.zenribex.nas.filemanager.ShareTask;
import com.zenribex.nas.filemanager.TagTask;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.model.PicGroup;
import com.zenribex.nas.present.FilePicturePresent;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.DMPopup;
import com.zenribex.nas.ui.widget.FilePictureRecycleView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.util.AndroidConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Uses FilePicturePresent as its presenter; getP() is used for adding download tasks.
 */
public class EvenFilePictureFragment extends SupportFragment<FilePicturePresent> {
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.pictureView)
    FilePictureRecycleView pictureView;
    @BindView(R.id.bottomBar)
    View bottomBar;
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;
    /**
     * The order of these ids is relied on: the click handler picks the action by index (0
     * download, 1 copy, 2 move, 3 delete, 4 more, 5 share), and initData toggles the visibility of
     * indices 2 and 5.
     */
    @BindViews({R.id.task_download, R.id.task_copy, R.id.task_move, R.id.task_delete, R.id.task_more, R.id.task_share})
    List<RelativeLayout> taskList;

    /**
     * Set just before handing files to another app (share or third-party open); onResume consumes
     * it once to leave edit mode on return.
     */
    private boolean backFromOtherApp;
    /**
     * Looked up in initData and may be null; its isSupportShare flag decides which of move and
     * share is offered, both in the bottom bar and in the popup.
     */
    private MainFragment main;
    private DMPopup mTaskPop;
    private WindowManager mWindowManager;
    private CircularProgressDialog loadingDialog;

    /**
     * Static, so it is shared by every instance: it becomes true as soon as newInstance builds a
     * fragment, even before it is attached, and false in onDestroyView.
     */
    public static boolean isFragmentShown;

    /**
     * The album is stored as a Serializable under "album", and initData reads it back under the
     * same key.
     */
    public static EvenFilePictureFragment newInstance(DMFile album) {
        Bundle args = new Bundle();
        args.putSerializable("album", album);
        EvenFilePictureFragment fragment = new EvenFilePictureFragment();
        isFragmentShown = true;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture_file;
    }

    @Override
    public FilePicturePresent newP() {
        return new FilePicturePresent();
    }

    /**
     * The loading dialog and window manager are created first because the task listeners and the
     * popup use them later; reloadItems is called last, after the grid listener and the button
     * visibility are set.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        loadingDialog = new CircularProgressDialog(_mActivity);
        mWindowManager = _mActivity.getWindowManager();
        final DMFile album = (DMFile) getArguments().getSerializable("album");

        // Starts the title bar in browse state, with only the back layout shown.
        titleBar.setTitle(getString(R.string.DM_Share_Even_Album_Cover_Remind))
                .showBackLayout().setUploadLayoutVisible(View.GONE).hideTaskLayout().hideEditLayout().setUploadLayoutVisible(View.GONE);

        titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
            @Override
            public void onClickBack(View v) {
                _mActivity.onBackPressedSupport();
            }

            @Override
            public void onClickUpload(View v) {

            }

            @Override
            public void onClickTitle(View v) {
            }

            @Override
            public void onClickTask(View v) {
            }

            @Override
            public void onClickAdmin(View v) {
            }

            @Override
            public void onClickUserChange(View v) {
            }

            // Repeats the mode-1 reset done in onBackPressedSupport; the two need to stay in sync.
            @Override
            public void onClickCancel(View v) {
                pictureView.switchMode(1);
                titleBar.switchMode(1);
                titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                }
            }

            // The checkbox state decides whether to select or clear the whole grid; updateSelect
            // then refreshes the count and the bottom bar.
            @Override
            public void onClickSelectAll(View v, boolean isAllChecked) {
                if (isAllChecked) {
                    pictureView.selectAll();
                } else {
                    pictureView.unselectAll();
                }
                updateSelect();
            }


            // The back layout is hidden while editing, so cancel becomes the way out; the bottom
            // bar only appears once updateSelect sees at least one selected file.
            @Override
            public void onClickEdit(View v) {
                pictureView.switchMode(3);
                titleBar.switchMode(3);
                titleBar.hideBackLayout();
            }
        });

        pictureView.setAlbumPath(album);
        pictureView.setIsHadTabLayout(false);
        pictureView.setIsHadBottomBar(false);
        pictureView.setPictureViewListener(new FilePictureRecycleView.OnPictureViewListener() {

            @Override
            public void onItemClick(DMFile item, int listPosition, int gridPosition, List<DMFile> picItems) {
                // Only the tapped file is posted; the position arguments and the item list are not
                // used.
                BusProvider.getBus().post(new EvenAlbumPoPEvent(item));
            }

            @Override
            public void onItemLongClick(DMFile item, int listPosition, int gridPosition, int mode) {
            }

            @Override
            public void onGroupChecked(PicGroup groupItem) {
                updateSelect();
            }

            @Override
            public void onDragSelectChange() {
                updateSelect();
            }

            // begin/end bracket a grid load and toggle the inline loading layout, not
            // loadingDialog.
            @Override
            public void begin() {
                layout_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onItemChecked(DMFile item, int itemPosition, int itemStartPosition, List<DMFile> items) {
                updateSelect();
            }
        });

        // One listener per task button; the button's index in taskList picks the action.
        for (RelativeLayout task : taskList) {
            task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final List<DMFile> selectedFiles = pictureView.getSelectedFiles();
                    // With nothing selected, a snackbar is shown and no task runs.
                    if (selectedFiles.size() == 0) {
                        Snackbar.make(v, R.string.DM_FileOP_Warn_Select_File, Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // The enhanced-for variable is effectively final, so each listener captures
                    // its own button and finds its index here.
                    final int pos = taskList.indexOf(task);
                    if (pos == 0) {
                        // Download needs both storage permissions. On Wi-Fi it adds the task at
                        // once with true; on any other network the user picks in
                        // showMobileNetworkWarnDialog. The selection is read again when the
                        // permission result arrives rather than taken from selectedFiles. The only
                        // dismissal of loadingDialog in this class is in onAddTaskSuccess.
                        getRxPermissions().request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        if (aBoolean) {
                                            if (Kits.NetWork.isWifiNetWork(_mActivity)) {
                                                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                                                loadingDialog.show();
                                                getP().addTask(_mActivity, pictureView.getSelectedFiles(), true);
                                            } else {
                                                showMobileNetworkWarnDialog();
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else if (pos == 1) {
                        // Copy and move both open CopyToFragment and differ only in the boolean;
                        // request code 1000 comes back through onFragmentResult.
                        startForResult(CopyToFragment.newInstance(false, new PassingFileList(pictureView.getSelectedFiles())), 1000);
                    } else if (pos == 2) {
                        startForResult(CopyToFragment.newInstance(true, new PassingFileList(pictureView.getSelectedFiles())), 1000);
                    } else if (pos == 3) {
                        // The delete result code is not checked: on any finish the fragment leaves
                        // edit mode (or pops), notifies album listeners and reloads the grid.
                        new DeleteTask(_mActivity, pictureView.getSelectedFiles()).execute(new DeleteTask.OnDeleteFinishListener() {
                            @Override
                            public void onDeleteFinish(int result) {
                                onBackPressedSupport();
                                BusProvider.getBus().post(new FileAlbumChangeEvent());
                                pictureView.reloadItems();
                            }
                        });
                    } else if (pos == 4) {
                        showMoreTaskPop(v);
                    } else if (pos == 5) {
                        // The flag is set before the share starts so that onResume leaves edit
                        // mode when the user returns; the activity is also marked as sharing.
                        backFromOtherApp = true;
                        ((MainActivity) _mActivity).setSharing(true);
                        new ShareTask(_mActivity, selectedFiles).execute();
                    }
                }
            });
        }
        // The subscription is bound to the lifecycle, delivered on the main thread and buffered
        // under backpressure. Null and ADD events are skipped and DELETE changes nothing. UPDATE
        // of a picture or video replaces one item by exact path, UPDATE of a folder remaps every
        // item under it, and MOVE remaps the source and destination lists.
        BusProvider.getBus().toObservable(FileChangeEvent.class)
                .compose(this.<FileChangeEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureBuffer()
                .subscribe(new Action1<FileChangeEvent>() {
                    @Override
                    public void call(FileChangeEvent event) {
                        // Events can still arrive while the fragment is detached, and the grid
                        // views must not be touched then.
                        if (!isAdded()) {
                            return;
                        }
                        if (event == null || event.getType() == FileChangeEvent.ADD)
                            return;
                        if (event.getType() == FileChangeEvent.DELETE && pictureView.getAllFiles() != null) {
                            // deleted items are not handled here
                        } else if (event.getType() == FileChangeEvent.UPDATE && pictureView.getAllFiles() != null) {
                            // Picture/video categories are checked before isDir, so a source in
                            // one of those categories takes the single-file path.
                            if (event.getSrcPath().mType == DMFileCategoryType.E_PICTURE_CATEGORY || event.getSrcPath().mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                                updateItemInType(event.getSrcPath(), event.getDesPath());
                            } else if (event.getSrcPath().isDir && pictureView.getAllFiles() != null) {
                                updateItemsInType(event.getSrcPath(), event.getDesPath());
                            }
                        } else if (event.getType() == FileChangeEvent.MOVE && pictureView.getAllFiles() != null) {
                            updateListInType(event.getSrcFiles(), event.getDesFiles());
                        }
                    }
                });
        // When MainFragment is not found, neither branch runs and both buttons keep their layout
        // visibility.
        main = findFragment(MainFragment.class);
        if (main != null) {
            // Share-capable setups show share (index 5) in place of move (index 2); move is still
            // reachable from the popup in that case.
            if (main.isSupportShare) {
                taskList.get(2).setVisibility(View.GONE);
                taskList.get(5).setVisibility(View.VISIBLE);
            } else {
                taskList.get(2).setVisibility(View.VISIBLE);
                taskList.get(5).setVisibility(View.GONE);
            }
        }
        pictureView.reloadItems();
    }

    /**
     * Both buttons start the same add-task flow and differ only in the flag passed to addTask:
     * false for the left button, true for the right. Dismissing the dialog by other means adds
     * nothing.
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
                getP().addTask(_mActivity, pictureView.getSelectedFiles(), false);
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity, pictureView.getSelectedFiles(), true);
            }
        });
        dialog.show();
    }

    /**
     * The flag is checked only in onResume, so it takes effect on the first resume after another
     * app was launched.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set when sharing or third-party open starts. On return, back leaves edit
        // mode (or pops if not in edit mode), and the flag is cleared so this happens only once.
        if (backFromOtherApp) {
            onBackPressedSupport();
            backFromOtherApp = false;
        }
    }

    /**
     * The title becomes the count formatted into DM_Navigation_Upload_Num, e.g. three selected
     * files pass "3". The bottom bar shows for a count above zero and hides at zero.
     */
    private void updateSelect() {
        int selected = pictureView.getSelectedFiles().size();
        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), selected + ""));
        if (selected > 0) {
            if (bottomBar.getVisibility() == View.GONE) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new popup on each call from the current selection. Its content is half the display
     * width with wrapped height, and it is anchored to the bottom bar.
     */
    private void showMoreTaskPop(View parent) {
        final List<DMFile> selectedFiles = pictureView.getSelectedFiles();
        if (selectedFiles.size() == 0) {
            Snackbar.make(parent, R.string.DM_FileOP_Warn_Select_File, Snackbar.LENGTH_SHORT).show();
        } else {
            mTaskPop = new DMPopup(_mActivity, 1);
            View view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_content_task, null);
            setupPopView(view, selectedFiles);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mWindowManager.getDefaultDisplay().getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            mTaskPop.addView(view);
            mTaskPop.show(bottomBar);
        }
    }

    /**
     * Every handler first dismisses the popup and then acts on pictureView's current selection.
     * Send, third-party open and rename use only the first selected file, and the visibility rules
     * below show those entries only for a single selection.
     */
    private void setupPopView(View popView, final List<DMFile> selectedFiles) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTaskPop.dismiss();
                switch (v.getId()) {
                    case R.id.tx_share:
                        // Same share flow as the bottom bar's share button, including the flag
                        // that onResume consumes.
                        backFromOtherApp = true;
                        ((MainActivity) _mActivity).setSharing(true);
                        new ShareTask(_mActivity, selectedFiles).execute();
                        break;
                    case R.id.tx_send:
                        FileOperationHelper.getInstance().shareFile(_mActivity, pictureView.getSelectedFiles().get(0));
                        break;
                    case R.id.tx_move:
                        startForResult(CopyToFragment.newInstance(true, new PassingFileList(pictureView.getSelectedFiles())), 1000);
                        break;
                    case R.id.tx_third:
                        // Unlike share, this only sets the return flag and does not mark the
                        // activity as sharing.
                        backFromOtherApp = true;
                        FileOperationHelper.getInstance().thirdPartOpen(_mActivity, pictureView.getSelectedFiles().get(0));
                        break;
                    case R.id.tx_rename://重命名
                        // A result of 0 leaves edit mode. The keyboard is toggled only when it is
                        // showing, because toggling while it is hidden would bring it up.
                        new RenameTask(_mActivity, pictureView.getSelectedFiles().get(0)).execute(new RenameTask.OnRenameFinishListener() {
                            @Override
                            public void OnRenameFinished(int result) {
                                // Any result other than 0 leaves the fragment in edit mode.
                                if (result == 0) {
                                    onBackPressedSupport();
                                    // hide the soft keyboard if it is still showing
                                    if (AndroidConfig.isSoftShowing(_mActivity)) {
                                        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                    }
                                }
                            }
                        });
                        break;
                    case R.id.tx_tag://智能分类
                        new TagTask(_mActivity, pictureView.getSelectedFiles()).execute(new TagTask.OnTagFinishListener() {
                            @Override
                            public void onSetTagFinished(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    case R.id.tx_detail://详情
                        // Leaves edit mode right after starting the detail task, without waiting
                        // for it to finish.
                        new DetailTask(_mActivity, getChildFragmentManager(), pictureView.getSelectedFiles()).execute();
                        onBackPressedSupport();
                        break;
                    case R.id.tx_hidespace:
                        // On a result of 0, edit mode is left as with tag and rename.
                        new MoveToHideSpaceTask(_mActivity, pictureView.getSelectedFiles()).execute(new MoveToHideSpaceTask.OnCopyFinishListener() {
                            @Override
                            public void onCopyFinish(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };
        TextView tx_third = (TextView) popView.findViewById(R.id.tx_third);
        TextView tx_send = (TextView) popView.findViewById(R.id.tx_send);
        TextView tx_move = (TextView) popView.findViewById(R.id.tx_move);
        TextView tx_share = (TextView) popView.findViewById(R.id.tx_share);
        TextView tx_like = (TextView) popView.findViewById(R.id.tx_like);
        TextView tx_hidespace = (TextView) popView.findViewById(R.id.tx_hidespace);
        TextView tx_rename = (TextView) popView.findViewById(R.id.tx_rename);
        TextView tx_tag = (TextView) popView.findViewById(R.id.tx_tag);
        TextView tx_detail = (TextView) popView.findViewById(R.id.tx_detail);
        tx_third.setOnClickListener(listener);
        tx_share.setOnClickListener(listener);
        tx_like.setOnClickListener(listener);
        tx_hidespace.setOnClickListener(listener);
        tx_rename.setOnClickListener(listener);
        tx_tag.setOnClickListener(listener);
        tx_detail.setOnClickListener(listener);
        tx_move.setOnClickListener(listener);
        tx_send.setOnClickListener(listener);
        // For one item, a folder hides third-party open, tag and send, and a file shows send. With
        // several items, rename, send and third-party open are hidden, and tag is hidden when any
        // of the items is a folder. An empty selection changes nothing, though showMoreTaskPop
        // never builds the popup in that case.
        if (selectedFiles.size() == 1) {
            if (selectedFiles.get(0).isDir) {
                tx_third.setVisibility(View.GONE);
                tx_tag.setVisibility(View.GONE);
                tx_send.setVisibility(View.GONE);
            } else {
                tx_send.setVisibility(View.VISIBLE);
            }
        } else if (selectedFiles.size() > 1) {
            tx_rename.setVisibility(View.GONE);
            tx_send.setVisibility(View.GONE);
            tx_third.setVisibility(View.GONE);
            for (DMFile picItem : selectedFiles) {
                if (picItem.isDir) {
                    tx_tag.setVisibility(View.GONE);
                    break;
                }
            }
        }
        // Move appears in the popup only when main supports share, which mirrors the bottom bar
        // hiding move in that case. The popup's share entry is hidden in both branches, so sharing
        // goes through the bottom bar's share button.
        if (main != null && main.isSupportShare) {
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.VISIBLE);
        } else {
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the download flow: it dismisses the dialog shown when the task was requested, posts a
     * TaskCountChangeEvent, leaves edit mode and shows a toast.
     */
    public void onAddTaskSuccess() {
        loadingDialog.dismiss();
        BusProvider.getBus().post(new TaskCountChangeEvent());
        onBackPressedSupport();
        Toast.makeText(_mActivity, R.string.DM_Toast_Add_Downloadlist, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles a single renamed or updated picture/video. On an io thread it scans a copy of the
     * grid's list for the first item in the same bucket with an equal path. Before comparing, the
     * source and each scanned item get a leading "/" in place, so "DCIM/a.jpg" and "/DCIM/a.jpg"
     * match. It emits null when nothing matches, and the main thread only calls updateFile for a
     * found item.
     */
    private void updateItemInType(final DMFile srcFile, final DMFile desFile) {
        Observable.create(new Observable.OnSubscribe<DMFile>() {
            @Override
            public void call(Subscriber<? super DMFile> subscriber) {
                DMFile update = null;
                // The grid's list is copied into a CopyOnWriteArrayList so the io-thread loop
                // works on a snapshot.
                List<DMFile> list = new CopyOnWriteArrayList<DMFile>(pictureView.getAllFiles());
                if (!srcFile.mPath.startsWith("/")) {
                    srcFile.mPath = "/" + srcFile.mPath;
                }
                for (DMFile dmFile : list) {
                    if (!dmFile.mPath.startsWith("/")) {
                        dmFile.mPath = "/" + dmFile.mPath;
                    }
                    if ((srcFile.mType == DMFileCategoryType.E_PICTURE_CATEGORY || srcFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY)
                            && dmFile.mBucketId == srcFile.mBucketId && dmFile.mPath.equals(srcFile.mPath)) {
                        update = dmFile;
                        break;
                    }
                }
                subscriber.onNext(update);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFile>() {
                    @Override
                    public void call(DMFile update) {
                        if (update != null) {
                            pictureView.updateFile(update, desFile);
                        }
                    }
                });
    }

    /**
     * Handles an updated folder: every grid item in the same bucket under the old folder path is
     * paired with a new DMFile whose path has the old prefix replaced. The new object keeps the
     * item's own bucket and copies its name, type, uri, time, location, size and isDir.
     */
    private void updateItemsInType(final DMFile srcFile, final DMFile desFile) {
        Observable.create(new Observable.OnSubscribe<List<List<DMFile>>>() {
            @Override
            public void call(Subscriber<? super List<List<DMFile>>> subscriber) {
                List<DMFile> updateList = new ArrayList<>();
                List<DMFile> list = new CopyOnWriteArrayList<DMFile>(pictureView.getAllFiles());
                // Both sides are normalized to a leading "/" before the prefix test so that
                // relative and absolute forms compare equal.
                if (!srcFile.mPath.startsWith("/")) {
                    srcFile.mPath = "/" + srcFile.mPath;
                }
                for (DMFile dmFile : list) {
                    if (!dmFile.mPath.startsWith("/")) {
                        dmFile.mPath = "/" + dmFile.mPath;
                    }
                    // The path must start with the source folder and a separator, so items in
                    // nested subfolders match as well, e.g. source "/photos" matches an item whose
                    // parent is "/photos/2020".
                    if (dmFile.mBucketId == srcFile.mBucketId && dmFile.mPath.startsWith(srcFile.mPath + "/")) {
                        updateList.add(dmFile);
                    }
                }
                List<DMFile> desList = new ArrayList<>();
                for (DMFile dmFile : updateList) {
                    // Swaps the prefix: with source "/photos" and destination "/pics", the item
                    // "/photos/2020/a.jpg" keeps the suffix "/2020/a.jpg" and becomes
                    // "/pics/2020/a.jpg".
                    String path = desFile.mPath + dmFile.mPath.substring(srcFile.mPath.length());
                    XLog.p("update path:" + path);
                    DMFile desPath = new DMFile(path, dmFile.mBucketId);
                    desPath.mName = dmFile.mName;
                    desPath.mType = dmFile.mType;
                    desPath.mUri = dmFile.mUri;
                    XLog.p("update uri:" + desPath.mUri);
                    desPath.mLastModify = dmFile.mLastModify;
                    desPath.mLocation = dmFile.mLocation;
                    desPath.mSize = dmFile.mSize;
                    desPath.isDir = dmFile.isDir;
                    desList.add(desPath);
                }
                // Index 0 holds the existing items and index 1 their replacements, in matching
                // order, which is how updateFile takes them.
                List<List<DMFile>> ret = new ArrayList<>();
                ret.add(0, updateList);
                ret.add(desList);
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<DMFile>>>() {
                    @Override
                    public void call(List<List<DMFile>> ret) {
                        pictureView.updateFile(ret.get(0), ret.get(1));
                    }
                });
    }

    /**
     * Handles a move event by building the old/new pairs in getUpdateList on an io thread and
     * applying them on the main thread.
     */
    private void updateListInType(final List<DMFile> srcFiles, final List<DMFile> desFiles) {
        Observable.create(new Observable.OnSubscribe<List<List<DMFile>>>() {
            @Override
            public void call(Subscriber<? super List<List<DMFile>>> subscriber) {
                XLog.p("updateListInType");
                List<List<DMFile>> updateList = getUpdateList(srcFiles, desFiles);
                subscriber.onNext(updateList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<DMFile>>>() {
                    @Override
                    public void call(List<List<DMFile>> ret) {
                        pictureView.updateFile(ret.get(0), ret.get(1));
                    }
                });
    }

    /**
     * Pairs moved sources with grid items. A picture or video source matches at most one item, the
     * first in the same bucket with an equal path, and is paired with the destination at the
     * source's index. A folder source matches every item under it, and each item gets a new DMFile
     * at the destination path with the destination's bucket. Sources of other kinds add nothing.
     * desFiles is expected to run parallel to srcFiles. indexOf returns the first equal element,
     * so a repeated source pairs with the first destination.
     */
    private List<List<DMFile>> getUpdateList(List<DMFile> srcFiles, List<DMFile> desFiles) {
        List<List<DMFile>> ret = new ArrayList<>();
        List<DMFile> updateList = new ArrayList<>();
        List<DMFile> desList = new ArrayList<>();
        List<DMFile> list = new CopyOnWriteArrayList<DMFile>(pictureView.getAllFiles());
        for (DMFile file : srcFiles) {
            // The leading "/" is added to the event's own objects in place, before the type checks
            // and the comparisons.
            if (!file.mPath.startsWith("/")) {
                file.mPath = "/" + file.mPath;
            }
            if (file.mType == DMFileCategoryType.E_PICTURE_CATEGORY || file.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                for (DMFile dmFile : list) {
                    if (!dmFile.mPath.startsWith("/")) {
                        dmFile.mPath = "/" + dmFile.mPath;
                    }
                    if (dmFile.mBucketId == file.mBucketId && dmFile.mPath.equals(file.mPath)) {
                        updateList.add(dmFile);
                        desList.add(desFiles.get(srcFiles.indexOf(file)));
                        break;
                    }
                }
            } else if (file.isDir) {
                for (DMFile dmFile : list) {
                    if (!dmFile.mPath.startsWith("/")) {
                        dmFile.mPath = "/" + dmFile.mPath;
                    }
                    if (dmFile.mBucketId == file.mBucketId && dmFile.mPath.startsWith(file.mPath + "/")) {
                        updateList.add(dmFile);
                        DMFile des = desFiles.get(srcFiles.indexOf(file));
                        // Example: moving "/a" to "/b/a" turns the item "/a/x.jpg" into
                        // "/b/a/x.jpg".
                        String path = des.mPath + dmFile.mPath.substring(file.mPath.length());
                        XLog.p("update path:" + path);
                        DMFile desPath = new DMFile(path, des.mBucketId);
                        desPath.mName = dmFile.mName;
                        desPath.mType = dmFile.mType;
                        desPath.mUri = dmFile.mUri;
                        XLog.p("update uri:" + desPath.mUri);
                        desPath.mLastModify = dmFile.mLastModify;
                        desPath.mLocation = dmFile.mLocation;
                        desPath.mSize = dmFile.mSize;
                        desPath.isDir = dmFile.isDir;
                        desList.add(desPath);
                    }
                }
            }
        }
        ret.add(0, updateList);
        XLog.p("pic getupdatelist:" + updateList.size());
        ret.add(desList);
        return ret;
    }

    /**
     * Any fragment result, whatever its code, goes through onBackPressedSupport, which leaves edit
     * mode after copy or move returns.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        onBackPressedSupport();
    }

    /**
     * Callers use this to leave edit mode: in mode 3 it resets the grid, title bar and bottom bar
     * and consumes the back press. In any other mode it falls through to the default back
     * handling, which can pop this fragment, so calling it outside edit mode leaves the screen.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (pictureView.getMode() == 3) {
            pictureView.switchMode(1);
            titleBar.switchMode(1);
            titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
            }
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    /**
     * Clears the static flag that newInstance set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFragmentShown = false;
    }
}
