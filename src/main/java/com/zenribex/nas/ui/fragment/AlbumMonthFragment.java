/*
 * Shows the pictures and videos of one month in a grid and lets the user select items and run file
 * tasks on them. initData reads MONTH and YEAR from the arguments and wires the title bar, the
 * grid listener and the task bar buttons. It then loads the grid and subscribes to two bus events
 * for the fragment's lifecycle. The grid keeps the selection and the mode: mode 3 shows the task
 * bar, every selection change recounts through updateSelect, and each task reads
 * pictureView.getSelectedFiles when it runs. Most tasks end with onBackPressedSupport, which in
 * mode 3 only returns to mode 1 and does not leave the fragment.
 */
package com.zenribex.nas.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;

import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.model.DMFaceImage;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.R;
import com.zenribex.nas.event.CreatEvenAlbumEvent;
import com.zenribex.nas.event.FileAlbumChangeEvent;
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
import com.zenribex.nas.present.AlbumMonthPresent;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.DMPopup;
import com.zenribex.nas.ui.widget.FilePictureRecycleView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.dialog.MsgWidthCheckBoxDialog;
import com.zenribex.nas.util.AndroidConfig;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
  当月图片列表
 */

public class AlbumMonthFragment extends SupportFragment<AlbumMonthPresent> {
    /**
     * Switched between mode 1 and mode 3 together with pictureView; it shows the month title
     * outside selection and the selected count inside it.
     */
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    /**
     * Holds the items, the selection and the current mode; every task reads its files from
     * getSelectedFiles here.
     */
    @BindView(R.id.pictureView)
    FilePictureRecycleView pictureView;
    @BindView(R.id.layout_content)
    FrameLayout layout_content;
    /**
     * The order of these ids fixes the index used by the click handler and the visibility setup: 0
     * download, 1 copy, 2 move, 3 delete, 4 more, 5 share, 6 moveOut.
     */
    @BindViews({R.id.task_download, R.id.task_copy, R.id.task_move, R.id.task_delete
            , R.id.task_more, R.id.task_share, R.id.task_moveOut})
    List<RelativeLayout> taskList;
    /**
     * Visible only while the grid is in mode 3; it is also the anchor for the more-tasks popup.
     */
    @BindView(R.id.taskBar)
    View taskBar;

    /**
     * Shown by the grid listener's begin and hidden by its end.
     */
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;

    /**
     * Created once in initData. The download paths show it before getP().addTask, and
     * onAddTaskSuccess dismisses it.
     */
    private CircularProgressDialog loadingDialog;

    /**
     * Replaced by a new DMPopup each time showMoreTaskPop runs; the popup listener dismisses
     * whichever one is current.
     */
    private DMPopup mTaskPop;
    /**
     * Static, so it is shared by every instance; the shown code only clears it, when the view is
     * destroyed.
     */
    public static boolean isFragmentShown;
    /**
     * Used only to size the more-tasks popup to half the display width.
     */
    private WindowManager mWindowManager;
    private int month;
    private int year;
    /**
     * Set before handing the user to another app (share or third-party open) so that onResume
     * leaves selection mode on return.
     */
    private boolean backFromOtherApp;
    /**
     * Looked up once in initData and read again in setupPopView; null when no MainFragment is
     * found, in which case the share-dependent visibility is left untouched.
     */
    private MainFragment main;

    /**
     * The arguments carry only the OFFLINE flag.
     */
    public static AlbumMonthFragment newInstance(boolean offLine) {
        Bundle args = new Bundle();
        args.putBoolean("OFFLINE", offLine);
        AlbumMonthFragment fragment = new AlbumMonthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * initData builds both the title and the album date from these two values; with month between
     * 1 and 12, year*100+month keeps the yyyyMM shape, e.g. month 3 adds 3 to the year times 100.
     */
    public static AlbumMonthFragment newInstance(int month, int year) {
        Bundle args = new Bundle();
        args.putInt("MONTH", month);
        args.putInt("YEAR", year);
        AlbumMonthFragment fragment = new AlbumMonthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_month;
    }

    @Override
    public AlbumMonthPresent newP() {
        return new AlbumMonthPresent();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both the dialog and the window manager come from the host activity, so initData must run
        // while _mActivity is set.
        loadingDialog = new CircularProgressDialog(_mActivity);
        mWindowManager = _mActivity.getWindowManager();

        month = getArguments().getInt("MONTH");
        year = getArguments().getInt("YEAR");
        titleBar.setTitle(year + "年" + month + "月");
        // The screen starts in browse state: back button shown, upload hidden, task layout hidden.
        titleBar.showBackLayout().setUploadLayoutVisible(View.GONE).hideTaskLayout();

        titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
            @Override
            public void onClickUpload(View v) {

            }

            @Override
            public void onClickBack(View v) {
                _mActivity.onBackPressedSupport();
            }

            @Override
            public void onClickCancel(View v) {
                // Mirrors the mode 3 branch of onBackPressedSupport so Cancel leaves selection
                // without calling the super back handling.
                pictureView.switchMode(1);
                titleBar.switchMode(1);
                titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);
                if (taskBar.getVisibility() == View.VISIBLE) {
                    taskBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClickSelectAll(View v, boolean isSelectAll) {
                // After the grid changes every item, the title count is refreshed from the new
                // selection.
                if (isSelectAll) {
                    pictureView.selectAll();
                } else {
                    pictureView.unselectAll();
                }
                updateSelect();
            }

            @Override
            public void onClickEdit(View v) {
                // Entering mode 3 switches grid and title together and replaces the back button
                // with the task bar.
                pictureView.switchMode(3);
                titleBar.switchMode(3);
                titleBar.hideBackLayout();
                taskBar.setVisibility(View.VISIBLE);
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
        });
        // The album path is a new DMFile carrying only the name PART_PIC; the month is given to
        // the grid separately by setAlbumDate.
        DMFile part_pic = new DMFile();
        part_pic.setName("PART_PIC");
        pictureView.setAlbumPath(part_pic);
        // 日期格式为 yyyyMM
        pictureView.setAlbumDate(year*100+month);
        // This screen has neither a tab layout nor a bottom bar around the grid.
        pictureView.setIsHadTabLayout(false);
        pictureView.setIsHadBottomBar(false);
        pictureView.setPictureViewListener(new FilePictureRecycleView.OnPictureViewListener() {
            @Override
            public void begin() {
                layout_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                // end may arrive after the fragment is detached, so the loading view is only
                // touched while it is added.
                if(isAdded()) {
                    layout_loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemChecked(DMFile photo, int listPosition, int gridPosition, List<DMFile> photos) {
                // Item, drag and group selection changes all funnel into updateSelect, which
                // recounts the whole selection each time.
                updateSelect();
            }

            @Override
            public void onDragSelectChange() {
                updateSelect();
            }

            @Override
            public void onGroupChecked(PicGroup group) {
                updateSelect();
            }

            @Override
            public void onItemClick(DMFile photo, int listPosition, int gridPosition, List<DMFile> photos) {
                // In mode 3 a tap only toggles selection (handled by the grid), so only the count
                // is refreshed.
                if (pictureView.getMode() == 3)
                    updateSelect();
                else {
                    if (photo.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                        // Builds a list of pictures only and maps gridPosition into it. For photos
                        // = [pic, video, pic, pic] and gridPosition 2, fileList holds the three
                        // pictures and index becomes 1; index stays -1 if gridPosition is not a
                        // picture entry.
                        int index = -1;
                        ArrayList<DMFile> fileList = new ArrayList<>();
                        for (int i = 0; i < photos.size(); i++) {
                            DMFile tmp = photos.get(i);
                            if (tmp.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                                fileList.add(tmp);
                                if (i == gridPosition)
                                    index = fileList.size() - 1;
                            }
                        }
                        XLog.p("index:" + index);
                        // The static helper fields are reset and pointed at this grid's view just
                        // before openPicture is called.
                        FileOperationHelper.imageDataRect = null;
                        FileOperationHelper.recyclerView = pictureView.getPicView();
                        FileOperationHelper.getInstance().openPicture(_mActivity, fileList, index);
                    } else if (photo.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                        // Subtitles are gathered from the same list the tapped video came from.
                        ArrayList<String> subtitles = FileOperationHelper.getInstance().getSubtilesInCurrentPath(photos);
                        FileOperationHelper.getInstance().openVideo(_mActivity, photo, subtitles);
                    }
                }
            }

            @Override
            public void onItemLongClick(DMFile photo, int listPosition, int gridPosition, int clickPosition) {
                // A long press is ignored in mode 3; otherwise it enters mode 3 and marks the
                // pressed item selected before the count is shown.
                if (pictureView.getMode() != 3) {
                    pictureView.switchMode(3);
                    titleBar.switchMode(3);
                    titleBar.hideBackLayout();
                    taskBar.setVisibility(View.VISIBLE);
                    photo.selected = true;
                    updateSelect();
                }
            }
        });

        // One listener per task button; it finds its own index in taskList to pick the action.
        for (RelativeLayout task : taskList) {
            task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<DMFile> files = pictureView.getSelectedFiles();
                    // An empty selection stops here with a Snackbar, so no branch below ever sees
                    // an empty list.
                    if (files.size() == 0) {
                        Snackbar.make(v, R.string.DM_FileOP_Warn_Select_File, Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    int pos = taskList.indexOf(task);
                    if (pos == 0) {//下载
                        // Download starts at once on Wi-Fi; on any other network the warning
                        // dialog asks first.
                        if (Kits.NetWork.isWifiNetWork(_mActivity)) {
                            loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                            loadingDialog.show();
                            getP().addTask(_mActivity, pictureView.getSelectedFiles(), true);
                        } else {
                            showMobileNetworkWarnDialog();
                        }
                    } else if (pos == 1) {

                        // The boolean picks copy (false) or move (true); request 1000 returns
                        // through onFragmentResult, which leaves selection mode.
                        startForResult(CopyToFragment.newInstance(false,
                                new PassingFileList(pictureView.getSelectedFiles())), 1000);
                    } else if (pos == 2) {
                        startForResult(CopyToFragment.newInstance(true,
                                new PassingFileList(pictureView.getSelectedFiles())), 1000);
                    } else if (pos == 3) {
                        // After a delete finishes: leave selection mode, tell other screens the
                        // album changed, then reload this grid.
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
                        // The flag makes onResume leave selection mode when the user comes back
                        // from the share target; the cast requires the host to be MainActivity.
                        backFromOtherApp = true;
                        ((MainActivity) _mActivity).setSharing(true);
                        new ShareTask(_mActivity, files).execute();
                    } else if (pos == 6) {
                        // Asks for confirmation first; deleteGroupPic only runs on the confirm
                        // button.
                        showDeleteGroupPicDialog(files);
                    }
                }
            });
        }


        // Share and move are exclusive: with share support the move button hides and share shows,
        // otherwise the reverse.
        main = findFragment(MainFragment.class);
        if (main != null) {
            if (main.isSupportShare) {
                taskList.get(2).setVisibility(View.GONE);
                taskList.get(5).setVisibility(View.VISIBLE);
            } else {
                taskList.get(2).setVisibility(View.VISIBLE);
                taskList.get(5).setVisibility(View.GONE);
            }
        }
        // Set regardless of main: copy is always shown and moveOut always hidden on this screen.
        taskList.get(1).setVisibility(View.VISIBLE);
        taskList.get(6).setVisibility(View.GONE);

        // Loads the month once the listener and album date are in place, so begin and end reach
        // the loading view.
        pictureView.reloadItems();

        // Fires after the CreatEvenAlbumFragment started from the popup finishes. bindToLifecycle
        // ends the subscription with the fragment, and observeOn keeps view access on the main
        // thread.
        BusProvider.getBus().toObservable(CreatEvenAlbumEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CreatEvenAlbumEvent>() {
                    @Override
                    public void call(CreatEvenAlbumEvent event) {
                        List<DMFile> files = pictureView.getSelectedFiles();
                        // With nothing selected it only leaves selection mode; otherwise it shares
                        // the selection with the event's title and path and then leaves.
                        if (files.size() == 0) {
                            onBackPressedSupport();
                        } else {
                            new ShareTask(_mActivity, files, event.getTitle(), event.getPath()).execute();
                            onBackPressedSupport();
                        }
                    }
                });

        BusProvider.getBus().toObservable(CacheCallBackEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CacheCallBackEvent>() {
                    @Override
                    public void call(CacheCallBackEvent event) {
                        // Every cache event is logged, but it is forwarded to the grid only while
                        // the fragment is added.
                        Log.i("onCacheCallBack", event.getType() + "-----" + event.getFlag());
                        if (isAdded()) {
                            pictureView.callInside(event);
                        }
                    }
                });

    }

    /**
     * Confirmation for the moveOut task; Cancel just dismisses, Confirm passes the captured files
     * on.
     */
    private void showDeleteGroupPicDialog(final List<DMFile> files) {
        final MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dialog.setMessage(getString(R.string.DM_People_Remove_Remind));
        dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteGroupPic(files);
            }
        });
        dialog.show();
    }
    private void deleteGroupPic(List<DMFile> files){
        // Shows the shared loading dialog first. Each file is then cast to DMFaceImage, so a
        // selected file of another runtime type throws ClassCastException.
        loadingDialog.show();
        List<DMFaceImage> images = new ArrayList<>();
        for (DMFile file : files){
            images.add((DMFaceImage) file);
        }

    }

    /**
     * Both buttons queue the download with the current selection; they differ only in the boolean
     * passed to addTask (false for the left button, true for the right).
     */
    private void showMobileNetworkWarnDialog() {
        final MessageDialog dialog = new MessageDialog(_mActivity);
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs when returning from a share or third-party app. onBackPressedSupport leaves mode 3,
        // or falls through to the super back handling if the grid is not in mode 3. The flag is
        // then cleared so later resumes do nothing.
        if (backFromOtherApp) {
            onBackPressedSupport();
            backFromOtherApp = false;
        }
    }

    private void updateSelect() {
        // Recounts from the grid each time rather than tracking a running total; the count is
        // formatted into the title string resource.
        int size = pictureView.getSelectedFiles().size();
        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), size + ""));
    }

    private void showMoreTaskPop(View view) {
        final List<DMFile> files = pictureView.getSelectedFiles();
        // Repeats the empty check because showMoreTaskPop reads the selection again itself.
        if (files.size() == 0) {
            Snackbar.make(view, R.string.DM_FileOP_Warn_Select_File, Snackbar.LENGTH_SHORT).show();
            return;
        }
        mTaskPop = new DMPopup(_mActivity, 1);
        LayoutInflater mInflater = LayoutInflater.from(_mActivity);
        View contentView = mInflater.inflate(R.layout.popup_content_task, null);
        setupPopView(contentView, files);
        // The popup content is half the display width and as tall as its items, and the popup is
        // shown against the task bar.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                mWindowManager.getDefaultDisplay().getWidth() / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        mTaskPop.addView(contentView);
        mTaskPop.show(taskBar);
    }

    /**
     * Wires every popup item to one listener and then hides items that do not fit the selection or
     * the device's features.
     */
    private void setupPopView(View contentView, final List<DMFile> files) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before any action, so it never stays open behind a dialog
                // or a new fragment.
                mTaskPop.dismiss();
                switch (view.getId()) {
                    case R.id.tx_third:
                        backFromOtherApp = true;
                        // Uses only the first selected file; this item is hidden whenever more
                        // than one file is selected.
                        FileOperationHelper.getInstance().thirdPartOpen(_mActivity, pictureView.getSelectedFiles().get(0));
                        break;
                    case R.id.tx_join_group:
                        // The preference defaults to true, so the tip shows until the user ticks
                        // its checkbox once.
                        boolean isShowTip = PreferenceManager.getDefaultSharedPreferences(_mActivity)
                                .getBoolean("NO_MIND_SHARE_GROUP", true);
                        if (isShowTip) {
                            showShareGroupTipDialog();
                        } else {

                            startForResult(ShareGoupFragment.newInstance(new PassingFileList(pictureView.getSelectedFiles())), 1000);
                        }
                        break;
                    case R.id.tx_even_album:
                        // The result comes back as a CreatEvenAlbumEvent, handled by the
                        // subscription in initData.
                        AlbumMonthFragment.this.start(new CreatEvenAlbumFragment());
                        break;
                    case R.id.tx_send:
                        // Single file only: the send item is hidden for more than one file and for
                        // a single folder.
                        FileOperationHelper.getInstance().shareFile(_mActivity, pictureView.getSelectedFiles().get(0));
                        break;
                    case R.id.tx_move:
                        startForResult(CopyToFragment.newInstance(true,
                                new PassingFileList(pictureView.getSelectedFiles())), 1000);
                        break;
                    case R.id.tx_share://获的分享连接
                        backFromOtherApp = true;
                        ((MainActivity) _mActivity).setSharing(true);
                        new ShareTask(_mActivity, files).execute();
                        break;
                    case R.id.tx_hidespace://移动到加密空间
                        // Selection mode is left only when the task reports 0; any other result
                        // keeps the selection.
                        new MoveToHideSpaceTask(_mActivity, pictureView.getSelectedFiles()).execute(new MoveToHideSpaceTask.OnCopyFinishListener() {
                            @Override
                            public void onCopyFinish(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    case R.id.tx_rename://重命名
                        // Rename is hidden for multi-selection, so the first file is the only one.
                        // On result 0 it leaves selection mode, and if the soft keyboard is still
                        // up, toggleSoftInput hides it.
                        new RenameTask(_mActivity, pictureView.getSelectedFiles().get(0)).execute(new RenameTask.OnRenameFinishListener() {
                            @Override
                            public void OnRenameFinished(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                    if (AndroidConfig.isSoftShowing(_mActivity)) {
                                        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(_mActivity.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                    }
                                }
                            }
                        });
                        break;
                    case R.id.tx_tag://设置标签
                        // As with the hide-space task, only result 0 leaves selection mode.
                        new TagTask(_mActivity, pictureView.getSelectedFiles()).execute(new TagTask.OnTagFinishListener() {
                            @Override
                            public void onSetTagFinished(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    case R.id.tx_detail://详细信息查询
                        // The detail task is started and selection mode is left at once, without
                        // waiting for it.
                        new DetailTask(_mActivity, getChildFragmentManager(), pictureView.getSelectedFiles()).execute();
                        onBackPressedSupport();
                        break;
                    case R.id.tx_export_usb:
                        // Request 1004 is started and selection mode is left immediately; when the
                        // USB fragment returns, onFragmentResult calls onBackPressedSupport again.
                        startForResult(CopyToUSBFragment.newInstance(false,
                                new PassingFileList(pictureView.getSelectedFiles()),"/"), 1004);
                        onBackPressedSupport();
                        break;
                    default:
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
        TextView tx_even_album = (TextView) contentView.findViewById(R.id.tx_even_album);
        TextView tx_export_usb = (TextView) contentView.findViewById(R.id.tx_export_usb);

        tx_third.setOnClickListener(listener);
        tx_share.setOnClickListener(listener);
        tx_like.setOnClickListener(listener);
        tx_hidespace.setOnClickListener(listener);
        tx_rename.setOnClickListener(listener);
        tx_tag.setOnClickListener(listener);
        tx_detail.setOnClickListener(listener);
        tx_move.setOnClickListener(listener);
        tx_send.setOnClickListener(listener);
        tx_join_group.setOnClickListener(listener);
        tx_even_album.setOnClickListener(listener);
        tx_export_usb.setOnClickListener(listener);

        // One folder hides third-party open, tag and send; one plain file shows send.
        if (files.size() == 1) {

            if (files.get(0).isDir) {
                tx_third.setVisibility(View.GONE);
                tx_tag.setVisibility(View.GONE);
                tx_send.setVisibility(View.GONE);
            } else {

                tx_send.setVisibility(View.VISIBLE);
            }

        } else if (files.size() > 1) {
            // With several files, send, rename and third-party open are hidden, since their
            // actions use only the first file.
            tx_send.setVisibility(View.GONE);
            tx_rename.setVisibility(View.GONE);
            tx_third.setVisibility(View.GONE);
            // Tag is hidden as soon as any selected item is a folder; one folder is enough, so the
            // loop stops there.
            for (DMFile file : files) {
                if (file.isDir) {
                    tx_tag.setVisibility(View.GONE);
                    break;
                }
            }
        }

        // The share item ends hidden in both branches; move is shown only when main exists and
        // supports share.
        if (main != null && main.isSupportShare) {
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.VISIBLE);
        } else {
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.GONE);
        }

        // Share-group, event-album and USB export items follow static flags on MainFragment; USB
        // export is shown for any usbNum other than 0.
        if (MainFragment.isSupportShareGroup) {
            tx_join_group.setVisibility(View.VISIBLE);
        } else {
            tx_join_group.setVisibility(View.GONE);
        }

        if (MainFragment.isSupportEventAlbum) {
            tx_even_album.setVisibility(View.VISIBLE);
        } else {
            tx_even_album.setVisibility(View.GONE);
        }

        if (MainFragment.usbNum == 0) {
            tx_export_usb.setVisibility(View.GONE);
        } else {
            tx_export_usb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the scan dialog opened before addTask, tells listeners the task count changed, leaves
     * selection mode and confirms with a toast.
     */
    public void onAddTaskSuccess() {
        loadingDialog.dismiss();
        BusProvider.getBus().post(new TaskCountChangeEvent());
        onBackPressedSupport();
        Toast.makeText(_mActivity, R.string.DM_Toast_Add_Downloadlist, Toast.LENGTH_SHORT).show();
    }

    private void showShareGroupTipDialog() {
        // The checkbox starts unchecked; ticking it is the only way the NO_MIND_SHARE_GROUP
        // preference becomes false.
        MsgWidthCheckBoxDialog dialog = new MsgWidthCheckBoxDialog(_mActivity, 1);
        dialog.setTitleContent(_mActivity.getString(R.string.DM_Remind_Tips));
        dialog.setMessage(_mActivity.getString(R.string.DM_shareGroup_addFileToShareGroupTip));
        dialog.setCheckText(_mActivity.getString(R.string.DM_shareGroup_No_nolongerTip));
        dialog.setChecked(false);
        dialog.setLeftBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog passed back is the MsgWidthCheckBoxDialog itself, so the cast reads
                // its checkbox state. The share-group fragment opens whether or not the box was
                // ticked.
                MsgWidthCheckBoxDialog tipDialog = (MsgWidthCheckBoxDialog) dialog;
                if (tipDialog.getChecked())
                    PreferenceManager.getDefaultSharedPreferences(_mActivity)
                            .edit()
                            .putBoolean("NO_MIND_SHARE_GROUP", false).apply();

                startForResult(ShareGoupFragment.newInstance(new PassingFileList(pictureView.getSelectedFiles())), 1000);
            }
        });
        dialog.show();
    }


    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // The super call runs first so the base class handles the result before this fragment
        // reacts to it.
        super.onFragmentResult(requestCode, resultCode, data);
        // Only request 2000 with RESULT_OK reloads the list. Every
        // other result, including requests 1000 and 1004 started here, goes through
        // onBackPressedSupport and leaves selection mode.
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            pictureView.reloadItems();
        } else {
            onBackPressedSupport();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        boolean isBack = true;
        // In mode 3 the back press is consumed (returns true) and only resets grid, title and task
        // bar to mode 1. The super handling runs only outside mode 3. This is why the task
        // callbacks call it to end a selection.
        if (pictureView.getMode() == 3) {
            pictureView.switchMode(1);
            titleBar.switchMode(1);
            titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);
            if (taskBar.getVisibility() == View.VISIBLE) {
                taskBar.setVisibility(View.GONE);
            }
        } else
            isBack = super.onBackPressedSupport();
        return isBack;
    }

    @Override
    public void onDestroyView() {
        // Clears the shared static flag once this fragment's view is gone.
        super.onDestroyView();
        isFragmentShown = false;
    }
}
