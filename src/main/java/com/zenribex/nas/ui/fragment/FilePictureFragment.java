/*
 * Shows the pictures of the DMFile passed as the "album" argument in a FilePictureRecycleView, and
 * lets the user select items and run file operations on them. Taps, long presses and title-bar
 * buttons switch the view and the title bar between mode 1 and mode 3 together. In mode 3, each
 * selection change goes through updateSelect, which writes the count into the title and shows or
 * hides the bottom bar. The bottom-bar buttons and the "more" popup read
 * pictureView.getSelectedFiles() and pass it to task classes, CopyToFragment or the presenter, and
 * most of them finish by calling onBackPressedSupport. Bus events for renamed or moved files are
 * matched against a snapshot of the shown items on an io thread, and the resulting old/new pairs
 * are applied on the main thread.
 */
package com.zenribex.nas.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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

import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.R;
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
 * The generic parameter ties this fragment to FilePicturePresent, which newP builds and getP
 * returns for the addTask calls.
 */
public class FilePictureFragment extends SupportFragment<FilePicturePresent> {

    @BindView(R.id.titleBar) BaseTitleBar titleBar;
    @BindView(R.id.pictureView) FilePictureRecycleView pictureView;
    /**
     * The order of these ids sets the indexes that the click handler in initData switches on: 0
     * task_download, 1 task_copy, 2 task_move, 3 task_delete, 4 task_more, 5 task_share. Indexes 2
     * and 5 are also the entries toggled by MainFragment.isSupportShare.
     */
    @BindViews({R.id.task_download, R.id.task_copy, R.id.task_move, R.id.task_delete, R.id.task_more, R.id.task_share})
            List<RelativeLayout> taskList;
    @BindView(R.id.bottomBar) View bottomBar;
    @BindView(R.id.layout_loading) LinearLayout layout_loading;


    /**
     * newInstance sets this to true before the fragment is attached, and onDestroyView sets it
     * back to false. Because it is static, every instance shares it, so the last of these calls
     * decides its value.
     */
    public static boolean isFragmentShown = false;
    private WindowManager mWindowManager;
    private CircularProgressDialog loadingDialog;
    /**
     * Set just before share or third-party open hands control to another app. When this fragment
     * resumes afterwards, onResume steps back once and clears the flag.
     */
    private boolean backFromOtherApp = false;
    /**
     * Looked up once in initData. When it is null, the bottom bar keeps its layout defaults for
     * move and share, and the popup hides both its share and its move entries.
     */
    private MainFragment main;



    /**
     * Stores the DMFile under "album". initData reads it back with a cast, so the fragment must be
     * built here or given the same argument.
     */
    public static FilePictureFragment newInstance(DMFile album) {
        Bundle args = new Bundle();
        args.putSerializable("album", album);
        FilePictureFragment fragment = new FilePictureFragment();
        isFragmentShown = true;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // Created on each initData run. It is shown before every getP().addTask call and dismissed
        // in onAddTaskSuccess.
        loadingDialog = new CircularProgressDialog(_mActivity);
        mWindowManager = _mActivity.getWindowManager();

        // There is no null check here, so a missing "album" argument fails at the setTitle call
        // below.
        final DMFile file = (DMFile) getArguments().getSerializable("album");

        // Starts in browse state, with the back area shown and the task and upload areas hidden.
        // onClickCancel and onBackPressedSupport restore this same state.
        titleBar.setTitle(file.mName)
                .showBackLayout()
                .setUploadLayoutVisible(View.GONE)
                .hideTaskLayout();
        titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
            @Override
            public void onClickBack(View view) {
                _mActivity.onBackPressedSupport();
            }

            @Override
            public void onClickTitle(View view) {

            }

            @Override
            public void onClickUpload(View view) {

            }

            @Override
            public void onClickCancel(View view) {
                // Same reset as the mode 3 branch of onBackPressedSupport. The view and the title
                // bar are switched together so their modes stay in step.
                pictureView.switchMode(1);
                titleBar.switchMode(1);
                titleBar.showBackLayout()
                        .hideTaskLayout()
                        .setUploadLayoutVisible(View.GONE);
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClickSelectAll(View view, boolean isSelectAll) {
                if (isSelectAll) {
                    pictureView.selectAll();
                } else {
                    pictureView.unselectAll();
                }
                // Select all and unselect all change many items at once, so the count and the
                // bottom bar are refreshed afterwards.
                updateSelect();
            }

            @Override
            public void onClickEdit(View view) {
                // Enters mode 3 without selecting anything. The bottom bar therefore stays hidden
                // until a selection change runs updateSelect with a count above zero.
                pictureView.switchMode(3);
                titleBar.switchMode(3);
                titleBar.hideBackLayout();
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

        // The album and the two layout flags are set before the listener is attached and before
        // the first reloadItems call at the end of initData.
        pictureView.setAlbumPath(file);
        pictureView.setIsHadTabLayout(false);
        pictureView.setIsHadBottomBar(false);
        pictureView.setPictureViewListener(new FilePictureRecycleView.OnPictureViewListener() {
            @Override
            public void begin() {
                // begin and end bracket each load started by the view, so the loading layout is
                // visible only between them.
                layout_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onItemChecked(DMFile catalog, int itemPosition, int recyclerPosition, List<DMFile> data) {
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
            public void onItemClick(final DMFile pic, int itemPosition, int recyclerPosition, List<DMFile> data) {
                // In mode 3 a tap only refreshes the count and the bottom bar. Outside mode 3 the
                // tapped picture is opened with the full data list and its adapter position.
                if (pictureView.getMode() == 3) {
                    updateSelect();
                } else {
                    // The helper keeps static state, which is cleared and pointed at
                    // pictureView.getPicView() before every open from this fragment.
                    FileOperationHelper.imageDataRect = null;
                    FileOperationHelper.recyclerView = pictureView.getPicView();
                    FileOperationHelper.getInstance().openPicture(_mActivity, data, recyclerPosition);
                }

            }

            @Override
            public void onItemLongClick(DMFile pic, int itemPosition, int recyclerPosition, int g) {
                // A long press outside mode 3 enters that mode and selects the pressed item by
                // setting its flag directly. Inside mode 3, long presses do nothing.
                if (pictureView.getMode() != 3) {
                    pictureView.switchMode(3);
                    titleBar.switchMode(3);
                    titleBar.hideBackLayout();

                    pic.selected = true;
                    updateSelect();
                }
            }
        });

        for (final RelativeLayout task : taskList) {
            task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // An empty selection stops every button with a Snackbar, so the branches below
                    // can assume at least one file is selected.
                    List<DMFile> selectedList = pictureView.getSelectedFiles();
                    if (selectedList.size() == 0) {
                        Snackbar.make(v, R.string.DM_FileOP_Warn_Select_File, Snackbar.LENGTH_SHORT).show();
                        return;
                    }

                    // The index follows the @BindViews order, so reordering those ids changes
                    // which action each button runs.
                    final int index = taskList.indexOf(task);
                    if (index == 0) {
                        // The download path needs both storage permissions. After they are
                        // granted, Wi-Fi queues the selection at once, while other networks show a
                        // dialog first. The selection is read again inside the callback, after the
                        // permission prompt.
                        getRxPermissions().request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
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
                    } else if (index == 1) {
                        // Copy and move both open CopyToFragment and differ only in the boolean.
                        // The result returns through onFragmentResult, which steps back.
                        startForResult(CopyToFragment.newInstance(false,new PassingFileList(pictureView.getSelectedFiles())), 1000);
                    } else if (index == 2) {
                        startForResult(CopyToFragment.newInstance(true,new PassingFileList(pictureView.getSelectedFiles())), 1000);
                    } else if (index == 3) {
                        // The finish handler does not check errorCode: for any code it steps back,
                        // posts FileAlbumChangeEvent and reloads the items.
                        new DeleteTask(_mActivity,pictureView.getSelectedFiles()).execute(new DeleteTask.OnDeleteFinishListener() {
                            @Override
                            public void onDeleteFinish(int errorCode) {
                                onBackPressedSupport();
                                BusProvider.getBus().post(new FileAlbumChangeEvent());
                                pictureView.reloadItems();
                            }
                        });
                    } else if (index == 4) {
                        // Opens the popup of further actions above the bottom bar; its entries are
                        // wired in setupPopView.
                        showMoreTaskPop(v);
                    } else if (index == 5) {
                        // The flag makes onResume step back once the share flow returns. The cast
                        // on the next line throws ClassCastException if the host activity is not a
                        // MainActivity.
                        backFromOtherApp = true;
                        ((MainActivity) _mActivity).setSharing(true);
                        new ShareTask(_mActivity,selectedList).execute();
                    }
                }
            });
        }

        // This subscription is bound to the lifecycle, and the isAdded check still keeps events
        // from touching views before attach. Events are buffered if the main thread falls behind.
        BusProvider.getBus().toObservable(FileChangeEvent.class)
                .compose(this.<FileChangeEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureBuffer()
                .subscribe(new Action1<FileChangeEvent>() {
                    @Override
                    public void call(FileChangeEvent event) {
                        // Events are dropped while the fragment is detached, and those below are
                        // also skipped while getAllFiles is still null.
                        if(!isAdded())return;
                        if(event == null)return;
                        if(event.getType() == FileChangeEvent.UPDATE && pictureView.getAllFiles() != null){
                            // For an UPDATE, a picture or video source replaces one shown item,
                            // and a directory source rewrites every shown item beneath it. Any
                            // other UPDATE changes nothing.
                            if(event.getSrcPath().mType == DMFileCategoryType.E_PICTURE_CATEGORY
                                             || event.getSrcPath().mType == DMFileCategoryType.E_VIDEO_CATEGORY){
                                updateItemInType(event.getSrcPath(),event.getDesPath());

                            }else if(event.getSrcPath().isDir && pictureView.getAllFiles() != null){
                                updateItemsInType(event.getSrcPath(),event.getDesPath());

                            }

                        }else if(event.getType() == FileChangeEvent.MOVE && pictureView.getAllFiles() != null){
                            // MOVE events carry parallel source and destination lists, which
                            // getUpdateList pairs by position.
                            updateListInType(event.getSrcFiles(),event.getDesFiles());
                        }
                    }
                });



        // isSupportShare swaps the bottom bar between move and share. setupPopView shows its move
        // entry under the same condition, so move is offered in exactly one of the two places.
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

        // Like the FileChangeEvent subscription, this one is bound to the lifecycle. The isAdded
        // check still guards against events arriving before attach.
        BusProvider.getBus().toObservable(CacheCallBackEvent.class)
                .compose(this.<CacheCallBackEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CacheCallBackEvent>() {
                    @Override
                    public void call(CacheCallBackEvent cacheCallBackEvent) {
                        // The type and flag are logged before the attach check, so events that
                        // arrive while detached still appear in the log.
                        Log.i("onCacheCallBack", cacheCallBackEvent.getType()+"-----"+cacheCallBackEvent.getFlag());
                        if (isAdded()) {
                           // The view receives cache callbacks only while the fragment is added.
                           pictureView.callInside(cacheCallBackEvent);
                        }
                    }
                });

        // First load of the items; the begin and end callbacks above toggle the loading layout
        // around it.
        pictureView.reloadItems();

    }

    /**
     * Both buttons show the loading dialog and queue the current selection. The left button passes
     * false as the last addTask argument and the right button passes true, which is the same value
     * the Wi-Fi path uses.
     */
    private void showMobileNetworkWarnDialog() {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dialog.setMessage(getString(R.string.DM_Remind_Add_Task_UnWifi));
        dialog.setLeftBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity, pictureView.getSelectedFiles(), false);
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity, pictureView.getSelectedFiles(), true);
            }
        });

        dialog.show();
    }

    /**
     * Runs on every resume but acts only after a share or third-party open. It calls this
     * fragment's onBackPressedSupport once, which leaves mode 3 if it is active and otherwise pops
     * the fragment, then clears the flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(backFromOtherApp){
            onBackPressedSupport();
            backFromOtherApp = false;

        }
    }

    /**
     * 更新标题上面选择的item数目
     */
    private void updateSelect() {
        // Example: with 3 items selected, the string "3" fills the DM_Navigation_Upload_Num
        // format. The bar is shown for any count above zero and hidden at zero.
        int size = pictureView.getSelectedFiles().size();
        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), (size + "")));
        if (size > 0) {
            if (bottomBar.getVisibility() == View.GONE) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Recreated on each showMoreTaskPop call; the popup listener dismisses whichever instance is
     * current.
     */
    private DMPopup mTaskPop;

    private void showMoreTaskPop(View moreView) {

        final List<DMFile> selectList = pictureView.getSelectedFiles();
        // Checks the selection again so that calls not coming through the bottom-bar handler also
        // stop on an empty selection.
        if (selectList.size() == 0) {
            Snackbar.make(moreView, R.string.DM_FileOP_Warn_Select_File, Snackbar.LENGTH_SHORT).show();
            return;
        }

        mTaskPop = new DMPopup(_mActivity, 1);

        View view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_content_task, null);
        setupPopView(view, selectList);

        // The popup content is half the display width; for example, a 1080-pixel-wide display
        // gives 540.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mWindowManager.getDefaultDisplay().getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        mTaskPop.addView(view);
        // Anchored to the bottom bar, which is visible whenever at least one item is selected.
        mTaskPop.show(bottomBar);
    }

    /**
     * 设置底部上面pop的onClick行为
     *
     * @param view
     * @param selectList
     */
    private void setupPopView(View view, final List<DMFile> selectList) {
        // One listener serves all nine popup entries and dispatches on the view id. The popup is
        // dismissed first, before any action runs.
        View.OnClickListener taskClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTaskPop.dismiss();

                switch (v.getId()) {
                    case R.id.tx_third:
                        backFromOtherApp = true;
                        // get(0) is used here, for tx_send and for tx_rename. The visibility rules
                        // below keep these three entries visible only when exactly one item is
                        // selected.
                        FileOperationHelper.getInstance().thirdPartOpen(_mActivity, pictureView.getSelectedFiles().get(0));
                        break;
                    case R.id.tx_send:
                        FileOperationHelper.getInstance().shareFile(_mActivity, pictureView.getSelectedFiles().get(0));
                        break;
                    case R.id.tx_move:
                        // Same move flow as bottom-bar index 2, shown in the popup only when
                        // isSupportShare hides that button.
                        startForResult(CopyToFragment.newInstance(true,new PassingFileList(pictureView.getSelectedFiles())), 1000);
                        break;
                    case R.id.tx_share:
                        backFromOtherApp = true;
                        ((MainActivity) _mActivity).setSharing(true);
                        new ShareTask(_mActivity,selectList).execute();
                        break;
                    case R.id.tx_hidespace:
                        // Unlike delete, this steps back only when errorCode is 0; on any other
                        // code the fragment stays in mode 3.
                        new MoveToHideSpaceTask(_mActivity, pictureView.getSelectedFiles()).execute(new MoveToHideSpaceTask.OnCopyFinishListener() {
                            @Override
                            public void onCopyFinish(int errorCode) {
                                if (errorCode == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    case R.id.tx_rename:
                        new RenameTask(_mActivity, pictureView.getSelectedFiles().get(0)).execute(new RenameTask.OnRenameFinishListener() {
                            @Override
                            public void OnRenameFinished(int errorCode) {
                                if (errorCode == 0) {
                                    onBackPressedSupport();
                                    // The keyboard is hidden only when AndroidConfig reports it
                                    // showing, because toggleSoftInput toggles and would otherwise
                                    // open a closed keyboard.
                                    if (AndroidConfig.isSoftShowing(_mActivity)) {
                                        InputMethodManager manager = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        manager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                                    }
                                }

                            }
                        });
                        break;
                    case R.id.tx_tag:
                        new TagTask(_mActivity, pictureView.getSelectedFiles()).execute(new TagTask.OnTagFinishListener() {
                            @Override
                            public void onSetTagFinished(int errorCode) {
                                if (errorCode == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    case R.id.tx_detail:
                        // Detail steps back right after starting the task, with no finish callback
                        // to wait for.
                        new DetailTask(_mActivity, getChildFragmentManager(), pictureView.getSelectedFiles()).execute();
                        onBackPressedSupport();
                        break;
                    default:
                        break;
                }
            }
        };

        TextView tx_third = (TextView) view.findViewById(R.id.tx_third);
        TextView tx_send = (TextView) view.findViewById(R.id.tx_send);
        TextView tx_move = (TextView) view.findViewById(R.id.tx_move);
        TextView tx_share = (TextView) view.findViewById(R.id.tx_share);
        // tx_like gets the shared listener but has no case in the switch, so a tap on it only
        // dismisses the popup.
        TextView tx_like = (TextView) view.findViewById(R.id.tx_like);
        TextView tx_hidespace = (TextView) view.findViewById(R.id.tx_hidespace);
        TextView tx_rename = (TextView) view.findViewById(R.id.tx_rename);
        TextView tx_tag = (TextView) view.findViewById(R.id.tx_tag);
        TextView tx_detail = (TextView) view.findViewById(R.id.tx_detail);

        tx_third.setOnClickListener(taskClickListener);
        tx_share.setOnClickListener(taskClickListener);
        tx_like.setOnClickListener(taskClickListener);
        tx_hidespace.setOnClickListener(taskClickListener);
        tx_rename.setOnClickListener(taskClickListener);
        tx_tag.setOnClickListener(taskClickListener);
        tx_detail.setOnClickListener(taskClickListener);
        tx_move.setOnClickListener(taskClickListener);
        tx_send.setOnClickListener(taskClickListener);

        // With one item, a directory hides third-party open, tag and send, while a file shows
        // send. With several items, send, rename and third-party open are hidden, and any
        // directory in the selection also hides tag.
        if (selectList.size() == 1) {
            if (selectList.get(0).isDir) {
                tx_third.setVisibility(View.GONE);
                tx_tag.setVisibility(View.GONE);
                tx_send.setVisibility(View.GONE); // 文件夹不开
            } else
                tx_send.setVisibility(View.VISIBLE);
        } else if (selectList.size() > 1) {
            tx_send.setVisibility(View.GONE);
            tx_rename.setVisibility(View.GONE);
            tx_third.setVisibility(View.GONE);
            for (DMFile file : selectList) {
                if (file.isDir) {
                    tx_tag.setVisibility(View.GONE);
                    break;
                }
            }
        }

        // Share is hidden in the popup in both branches. Move appears here only when
        // isSupportShare has hidden it from the bottom bar.
        if (main == null || !main.isSupportShare) {
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.GONE);
        } else {
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the loading dialog shown before addTask, posts TaskCountChangeEvent, steps back and
     * shows a toast.
     */
    public void onAddTaskSuccess() {
        loadingDialog.dismiss();
        BusProvider.getBus().post(new TaskCountChangeEvent());
        onBackPressedSupport();
        Toast.makeText(_mActivity, R.string.DM_Toast_Add_Downloadlist, Toast.LENGTH_SHORT).show();
    }


    /**
     * Finds, off the main thread, the shown item that an UPDATE event refers to, and swaps it for
     * desFile on the main thread. A match needs an equal mBucketId and an equal path once both
     * paths have a leading slash. The first hit wins; if nothing matches, null is emitted and the
     * subscriber skips it.
     */
    private void updateItemInType(final  DMFile srcFile,final DMFile desFile){
        Observable.create(new Observable.OnSubscribe<DMFile>() {
            @Override
            public void call(Subscriber<? super DMFile> subscriber) {
                DMFile update = null;
                // A snapshot of the shown list, so the io thread iterates a stable copy. It holds
                // the same DMFile references, so the slash prefix below is written into the shown
                // items as well.
                List<DMFile> list = new CopyOnWriteArrayList<>(pictureView.getAllFiles());
                // Example: "Pics/a.jpg" becomes "/Pics/a.jpg", and a path that already starts with
                // "/" is left as it is.
                if(!srcFile.mPath.startsWith("/"))srcFile.mPath = "/"+srcFile.mPath;
                for(DMFile dmFile:list){
                    if(!dmFile.mPath.startsWith("/"))dmFile.mPath = "/"+dmFile.mPath;
                    if((srcFile.mType  == DMFileCategoryType.E_PICTURE_CATEGORY
                            || srcFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY)
                            && dmFile.mBucketId == srcFile.mBucketId
                            && dmFile.mPath.equals(srcFile.mPath)){
                        update = dmFile;
                        break;
                    }
                }
                subscriber.onNext(update);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(this.<DMFile>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFile>() {
                    @Override
                    public void call(DMFile dmFile) {
                        if(dmFile != null)
                            pictureView.updateFile(dmFile,desFile);
                    }
                });
    }

    /**
     * Handles a renamed directory by collecting every shown item under srcFile.mPath and building
     * a replacement for each under the destination path. Each replacement keeps the item's name,
     * type, uri, date, location, size and directory flag. The result is a pair of lists of equal
     * length in matching order.
     */
    private void updateItemsInType(final DMFile srcFile,final DMFile desFile){
        Observable.create(new Observable.OnSubscribe<List<List<DMFile>>>() {
            @Override
            public void call(Subscriber<? super List<List<DMFile>>> subscriber) {
                List<DMFile> updateList = new ArrayList<>();
                List<DMFile> list = new CopyOnWriteArrayList<>(pictureView.getAllFiles());

                if(!srcFile.mPath.startsWith("/"))srcFile.mPath = "/"+srcFile.mPath;
                for(DMFile dmFile:list){
                    if(!dmFile.mPath.startsWith("/"))dmFile.mPath = "/"+dmFile.mPath;
                    // The added "/" keeps out siblings that share a prefix: with source
                    // "/Pics/Trip", the path "/Pics/Trip2/x.jpg" is not matched, and neither is
                    // the directory path itself.
                    if(dmFile.mBucketId == srcFile.mBucketId
                            && dmFile.mPath.startsWith(srcFile.mPath + "/")){
                        updateList.add(dmFile);
                    }
                }

                List<DMFile> desList = new ArrayList<>();

                for(DMFile dmFile:updateList){
                    // Example: source "/Pics/Trip", destination "/Pics/Holiday" and item
                    // "/Pics/Trip/a/1.jpg" give "/Pics/Holiday/a/1.jpg".
                    String path = desFile.mPath + dmFile.mPath.substring(srcFile.mPath.length());
                    XLog.p("update path:"+path);
                    // Here the bucket id comes from the matched item, whereas getUpdateList takes
                    // it from the destination file.
                    DMFile desPath = new DMFile(path,dmFile.mBucketId);
                    desPath.mName = dmFile.mName;
                    desPath.mType = dmFile.mType;
                    desPath.mUri = dmFile.mUri;
                    XLog.p("update uri:"+desPath.mUri);
                    desPath.mLastModify = dmFile.mLastModify;
                    desPath.mLocation = dmFile.mLocation;
                    desPath.mSize = dmFile.mSize;
                    desPath.isDir = dmFile.isDir;
                    desList.add(desPath);
                }

                List<List<DMFile>> ret = new ArrayList<>();
                // Index 0 holds the items to replace and index 1 holds their replacements, and
                // updateFile receives them in that order.
                ret.add(0,updateList);
                ret.add(desList);
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(this.<List<List<DMFile>>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<DMFile>>>() {
                    @Override
                    public void call(List<List<DMFile>> sets) {
                       // Also runs when nothing matched, in which case it passes two empty lists.
                       pictureView.updateFile(sets.get(0),sets.get(1));
                    }
                });
    }



    /**
     * Runs getUpdateList for a MOVE event on an io thread and applies its pair of lists on the
     * main thread, bound to the fragment lifecycle like the other lookups.
     */
    private void updateListInType(final List<DMFile> srcFiles,final List<DMFile> desFiles){
        Observable.create(new Observable.OnSubscribe<List<List<DMFile>>>() {
            @Override
            public void call(Subscriber<? super List<List<DMFile>>> subscriber) {
                XLog.p("updateListInType");
                List<List<DMFile>> updateList = getUpdateList(srcFiles,desFiles);
                subscriber.onNext(updateList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(this.<List<List<DMFile>>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<DMFile>>>() {
                    @Override
                    public void call(List<List<DMFile>> sets) {
                        pictureView.updateFile(sets.get(0),sets.get(1));
                    }
                });
    }



    /**
     * Pairs each moved source with shown items. A picture or video source matches at most one
     * shown item, by bucket id and exact path, and pairs it with the destination at the same
     * index. A directory source is expanded below, and any other source adds nothing.
     */
    private List<List<DMFile>> getUpdateList(List<DMFile> srcFiles,List<DMFile> desFiles){
        List<List<DMFile>> ret = new ArrayList<>();

        List<DMFile> updateList = new ArrayList<>();
        List<DMFile> desList = new ArrayList<>();

        // A snapshot for iteration off the main thread. It shares DMFile references with the view,
        // so path normalization also changes the shown items.
        List<DMFile> list = new CopyOnWriteArrayList<>(pictureView.getAllFiles());
        for(DMFile file:srcFiles){
            if(!file.mPath.startsWith("/")){
                file.mPath = "/"+file.mPath;
            }

            if(file.mType == DMFileCategoryType.E_PICTURE_CATEGORY
                    || file.mType == DMFileCategoryType.E_VIDEO_CATEGORY){

                for(DMFile dmFile:list){
                    if(!dmFile.mPath.startsWith("/"))dmFile.mPath = "/"+dmFile.mPath;
                    if(dmFile.mBucketId == file.mBucketId
                            && dmFile.mPath.equals(file.mPath)){
                        updateList.add(dmFile);
                        // The destination is found by position: indexOf returns the first equal
                        // element, so srcFiles and desFiles must be parallel, and a repeated
                        // source maps to its first destination.
                        desList.add(desFiles.get(srcFiles.indexOf(file)));
                        break;
                    }
                }
            }else if(file.isDir){
               // A directory source collects every shown item whose path lies under the source
               // path, which includes deeper subfolders. Example: source
               // "/Pics/Trip", destination "/Pics/Trip2", item "/Pics/Trip/d/1.jpg" gives
               // "/Pics/Trip2/d/1.jpg".
               for(DMFile dmFile:list){
                   // Normalized inside the loop so the prefix test below compares two slash-led
                   // paths.
                   if(!dmFile.mPath.startsWith("/"))dmFile.mPath="/"+dmFile.mPath;
                   if (dmFile.mBucketId == file.mBucketId
                           && dmFile.mPath.startsWith(file.mPath + "/")){
                       updateList.add(dmFile);
                       // The same positional lookup runs again for every matched item under this
                       // source.
                       DMFile des =  desFiles.get(srcFiles.indexOf(file));
                           // Only the leading source path is swapped for the destination path.
                           String path = des.mPath + dmFile.mPath.substring(file.mPath.length());
                           XLog.p("update path:"+path);
                           // The new item takes the destination's bucket id, while every other
                           // field is copied from the shown item.
                           DMFile desPath = new DMFile(path,des.mBucketId);
                           desPath.mName = dmFile.mName;
                           desPath.mType = dmFile.mType;
                           desPath.mUri = dmFile.mUri;
                           XLog.p("update uri:"+desPath.mUri);
                           desPath.mLastModify = dmFile.mLastModify;
                           desPath.mLocation = dmFile.mLocation;
                           desPath.mSize = dmFile.mSize;
                           desPath.isDir = dmFile.isDir;
                           desList.add(desPath);

                   }
               }
            }
        }

        // Same layout as updateItemsInType: originals at index 0 and their replacements at index
        // 1, in matching order.
        ret.add(0,updateList);
        XLog.p("pic getupdatelist:"+updateList.size());
        ret.add(desList);

        return ret;
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        onBackPressedSupport();
    }

    @Override
    public boolean onBackPressedSupport() {
        boolean backPressed = true;
        if (pictureView.getMode() == 3) {
            pictureView.switchMode(1);
            titleBar.switchMode(1);
            titleBar.showBackLayout()
                    .hideTaskLayout()
                    .setUploadLayoutVisible(View.GONE);
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
            }
        } else {
           backPressed = super.onBackPressedSupport();
        }
        return backPressed;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_picture_file;
    }

    @Override
    public FilePicturePresent newP() {
        return new FilePicturePresent();
    }

    @Override
    public void onDestroyView(){
        // Resets the static flag set in newInstance. Because the flag is shared, this also clears
        // it for any other instance created in the meantime.
        super.onDestroyView();
        isFragmentShown = false;

    }
}
