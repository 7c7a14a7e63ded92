/*
 * Shows the contents of the hidden storage space as a browsable file list and runs file operations
 * on it. FileExploreView holds the listing and the selection, and the title bar, the bottom task
 * bar and the logout button are toggled together as the list moves between browse mode (1) and
 * edit mode (3). Clicks open files by category, enter folders, or queue downloads, moves, deletes,
 * renames and tags. Event-bus subscriptions tied to the fragment lifecycle keep the list, the
 * music button animation and the login state in step with changes made elsewhere. The back key
 * leaves edit mode first, then climbs folders, and only then leaves the fragment.
 */
package com.zenribex.nas.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.dmcsdk.api.IHideSpace;
import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.event.HideSpaceLogoutEvent;
import com.zenribex.nas.event.HideSpaceReloginEvent;
import com.zenribex.nas.event.MusicPlayEvent;
import com.zenribex.nas.event.MusicPlayInfoEvent;
import com.zenribex.nas.filemanager.DeleteTask;
import com.zenribex.nas.filemanager.DetailTask;
import com.zenribex.nas.filemanager.DownloadTaskManager;
import com.zenribex.nas.filemanager.FileDownloadTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.RenameTask;
import com.zenribex.nas.filemanager.TagTask;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.DMPopup;
import com.zenribex.nas.ui.widget.FileExploreView;
import com.zenribex.nas.ui.widget.FolderSelector;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.FileUtil;

import zenribex.commonlibrary.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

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

/**
 * 功    能：隐藏空间
 */

public class HideSpaceFragment extends SupportFragment {

    /**
     * Loading indicator, shown and hidden by the list view's begin and end callbacks while a
     * folder loads.
     */
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;

    /**
     * List view that holds the current folder's files, the selection and the mode; most actions
     * below read their state from it.
     */
    @BindView(R.id.dirView)
    FileExploreView dirView;

    /**
     * Title bar; its mode is switched in step with the list view, so both always show the same
     * mode.
     */
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    /**
     * Bottom task bar; visible only in edit mode, and while it shows, the logout button is hidden.
     */
    @BindView(R.id.titleBottom)
    LinearLayout titleBottom;
    //隐藏空间文件路径
    private DMFile mPath;
    //底部任务弹出
    private DMPopup mTaskPop;
    //任务按钮
    @BindViews({R.id.task_download, R.id.task_move, R.id.task_moveout, R.id.task_delete, R.id.task_more})
    List<RelativeLayout> taskList;
    // 音乐播放
    @BindView(R.id.btn_music_dialog)
    ImageButton mBtnMusic;
    /**
     * Breadcrumb of the current path; clicking an entry climbs back to that folder.
     */
    @BindView(R.id.et_navigate)
    FolderSelector mPathView;
    //已选择文件列表
    private List<DMFile> mSelectedFiles;
    /**
     * Folder names of the current path, set on each directory change; null until the first listing
     * arrives, and the breadcrumb click ignores taps until then.
     */
    private String[] mFolderArray;
    //退出登录
    @BindView(R.id.btn_logout)
    Button btn_logout;
    /**
     * Used only to read the screen width that sizes the "more" popup.
     */
    private WindowManager mWindowManager;
    /**
     * Rotation position in milliseconds at which the music button animation resumes; starts at 0,
     * is set from play events and saved when the animation is cancelled.
     */
    private long mCurrentPlayTime;
    /**
     * Created lazily on the first start and reused afterwards, so its play position can be saved
     * and restored.
     */
    private ObjectAnimator mMusicDialogRotationAnim;
    /**
     * Progress dialog shown while download tasks are being built; it is dismissed in
     * onAddTaskSuccess.
     */
    CircularProgressDialog loadingDialog;

    /**
     * Creates the fragment with an empty argument bundle; it needs no arguments.
     */
    public static HideSpaceFragment newInstance() {
        Bundle args = new Bundle();
        HideSpaceFragment fragment = new HideSpaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up the fragment once its views are bound: title bar callbacks, list callbacks,
     * breadcrumb, event-bus subscriptions and task-bar buttons.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts in browse layout: back arrow shown, task and upload areas hidden.
        titleBar.setBaseTitle(R.string.DM_Me_List_Private).setUploadLayoutVisible(View.GONE)
                .showBackLayout()
                .hideTaskLayout();


        // If music is already playing, the button shows at once and spins from the saved position,
        // which is 0 on a fresh fragment.
        boolean isPlaying = AodPlayer.getInstance().getIsPlaying();
        if (isPlaying) {
            mBtnMusic.setVisibility(View.VISIBLE);
            startMusicDialogAnim(false);
        }

        hideSoftInput();

        // The loading dialog must exist before any task button or network dialog can call show on
        // it.
        loadingDialog = new CircularProgressDialog(_mActivity);
        mWindowManager = _mActivity.getWindowManager();
        // Only back, cancel, select-all and edit react; the other title callbacks are left empty.
        titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
            @Override
            public void onClickUserChange(View view) {

            }

            @Override
            public void onClickAdmin(View view) {

            }

            @Override
            public void onClickBack(View view) {
                _mActivity.onBackPressedSupport();
            }

            // Cancel leaves edit mode and restores the browse layout; this is the same sequence
            // used by onDirStateChange and onBackPressedSupport.
            @Override
            public void onClickCancel(View view) {
                dirView.switchMode(1);
                titleBar.switchMode(1);
                titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);

                if (titleBottom.getVisibility() == View.VISIBLE) {
                    titleBottom.setVisibility(View.GONE);
                    btn_logout.setVisibility(View.VISIBLE);
                }
            }


            // Selects or clears every item, then refreshes the count shown in the title.
            @Override
            public void onClickSelectAll(View view, boolean isAll) {
                if (isAll) {
                    dirView.selectAll();
                } else {
                    dirView.unselectAll();
                }
                updateSelect();
            }

            // Enters edit mode: the bottom task bar replaces the back arrow and the logout button.
            @Override
            public void onClickEdit(View view) {
                dirView.switchMode(3);
                titleBar.switchMode(3);
                titleBar.hideBackLayout();
                btn_logout.setVisibility(View.GONE);
                titleBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickUpload(View view) {
            }

            @Override
            public void onClickTask(View view) {

            }

            @Override
            public void onClickTitle(View view) {

            }
        });

        // The value 30 is passed to the list view as its file type, and the list's own search bar
        // is hidden.
        mSelectedFiles = new ArrayList<>();
        dirView.setFileType(30);
        dirView.findViewById(R.id.layout_search).setVisibility(View.GONE);
        dirView.addDirViewStateChangeListener(new FileExploreView.DirViewStateChangeListener() {
            @Override
            public void begin() {
                layout_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                layout_loading.setVisibility(View.GONE);
            }

            // In edit mode a tap toggles the item's selection and updates the count; in browse
            // mode folders are entered and files are opened by category, then by extension.
            @Override
            public void onItemClick(int position, DMFile item, RecyclerView.ViewHolder holder) {
                if (dirView.getMode() == 3) {
                    item.selected = !item.selected;
                    dirView.notifyDataSetChanged();
                    updateSelect();
                } else {//非编辑模式
                    //文件进入
                    if (!item.isDir()) {
                        // Videos are opened with the subtitle files found among the current
                        // folder's entries.
                        if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                            ArrayList<String> subtitles = FileOperationHelper.getInstance().getSubtilesInCurrentPath(dirView.getAllFiles());
                            FileOperationHelper.getInstance().openVideo(_mActivity, item, subtitles);
                            //打开图片浏览
                        } else if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                            // Builds a gallery of only the folder's pictures and finds the tapped
                            // one's position in it; e.g. for [a.jpg, b.mp3, c.jpg] a tap on c.jpg
                            // gives picList [a, c] and imagePos 1. If no path matches, imagePos
                            // stays -1.
                            int imagePos = -1;
                            ArrayList<DMFile> picList = new ArrayList<>();
                            for (int i = 0; i < dirView.getAllFiles().size(); i++) {
                                DMFile tmp = dirView.getAllFiles().get(i);
                                if (tmp.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                                    picList.add(tmp);
                                    if (item.mPath.equals(tmp.mPath))
                                        imagePos = picList.indexOf(tmp);
                                }
                            }
                            FileOperationHelper.getInstance().openPicture(_mActivity, picList, imagePos);
                        } else if (item.mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                            // Music opens with every music file of the folder as the playlist, and
                            // a MusicPlayEvent is posted on the bus.
                            List<String> allMusicFiles = getCurrentMusicFiles(dirView.getAllFiles());
                            FileOperationHelper.getInstance().openMusic(_mActivity, item, allMusicFiles);
                            BusProvider.getBus().post(new MusicPlayEvent());
                        } else {
                            // Extensions are compared case-insensitively; "tif" opens as a
                            // one-picture gallery at index 0, and anything not matched goes to
                            // openOthers.
                            String suffix = Kits.File.getFileExtension(item.getName());
                            if (suffix.equalsIgnoreCase("txt")) {
                                FileOperationHelper.getInstance().openTxt(_mActivity, item);
                            } else if (suffix.equalsIgnoreCase("tif")) {
                                ArrayList<DMFile> picList = new ArrayList<DMFile>();
                                picList.add(item);
                                FileOperationHelper.getInstance().openPicture(_mActivity, picList, 0);
                            } else if (suffix.equalsIgnoreCase("pdf")) {
                                FileOperationHelper.getInstance().openPDF(_mActivity, item);
                            } else {
                                FileOperationHelper.getInstance().openOthers(_mActivity, item);
                            }
                        }
                    } else {
                        dirView.gotoSubPage(item);
                    }
                }
            }

            // A long press works only in browse mode: it enters edit mode and toggles the pressed
            // item in one step, so one long press both starts editing and selects the item.
            @Override
            public void onItemLongClick(int position, DMFile item, RecyclerView.ViewHolder holder) {
                if (dirView.getMode() == 1) {
                    dirView.switchMode(3);
                    item.selected = !item.selected;
                    dirView.notifyDataSetChanged();
                    titleBar.switchMode(3);
                    titleBar.hideBackLayout();
                    titleBottom.setVisibility(View.VISIBLE);
                    btn_logout.setVisibility(View.GONE);
                    updateSelect();
                }
            }

            // Runs after each folder change; it rebuilds the breadcrumb from the path and drops
            // edit mode so that a selection never carries over to another folder.
            @Override
            public void onDirStateChange(int state, DMFile path, List<DMFile> list) {
                // Skipped when the fragment is detached, because getString and the views would no
                // longer be usable.
                if (isAdded()) {
                    // Strips one leading slash so that split does not produce an empty first name;
                    // e.g. "/a/b" becomes "a/b" and splits into ["a", "b"].
                    String dmfilePath = path.mPath;
                    if (path.mPath.startsWith("/")) {
                        dmfilePath = path.mPath.replaceFirst("/", "");
                    }
                    // The root "/" becomes "" after stripping and is set back to "/";
                    // "/".split("/") gives an empty array, so at the root the breadcrumb shows
                    // only the root name.
                    if (dmfilePath.equals("")) {
                        dmfilePath = "/";
                    }
                    // A second leading slash is also removed; e.g. "//x" becomes "/x" and then
                    // "x".
                    if (dmfilePath.length() > 1 && dmfilePath.startsWith("/")) {
                        dmfilePath = dmfilePath.substring(1);
                    }
                    String[] foder = dmfilePath.split("/");
                    // Copies the whole array (range 0 to length) into the field that the
                    // breadcrumb click reads.
                    mFolderArray = Arrays.copyOfRange(foder, 0, foder.length);
                    String rootName = getString(R.string.DM_Private_Title);
                    mPathView.setFoder(rootName, mFolderArray);
                    titleBar.setTitle(path.mName);
                    // At the root the title switches to the private-space title instead of the
                    // folder name.
                    if (path.mPath.equals("/")) {
                        titleBar.setBaseTitle(R.string.DM_Private_Title);
                    }
                    // Leaves edit mode with the same layout reset as the Cancel button.
                    if (dirView.getMode() == 3) {
                        dirView.switchMode(1);
                        titleBar.switchMode(1);
                        titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);

                        if (titleBottom.getVisibility() == View.VISIBLE) {
                            titleBottom.setVisibility(View.GONE);
                            btn_logout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {
            @Override
            public void onClick(final int idx) {
                if (mFolderArray == null)
                    return;
                // Number of levels to climb from the current folder; e.g. with names [a, b, c] and
                // idx 0, count is 2 and the list climbs to a. Clicking the last entry gives 0, so
                // nothing happens.
                final int count = mFolderArray.length - idx - 1;
                if (count > 0) {

                    dirView.toUpperPathByStep(count);
                }
            }
        });

        // Keeps the music button in step with the player: rotation while playing, a frozen
        // position while paused, and a hidden button once stopped. Events are buffered and handled
        // on the main thread.
        BusProvider.getBus().toObservable(MusicPlayInfoEvent.class)
                .compose(bindToLifecycle())
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicPlayInfoEvent>() {
                    @Override
                    public void call(MusicPlayInfoEvent musicPlayInfoEvent) {

                        int musicStatus = musicPlayInfoEvent.getMusicStatus();
                        int playState = musicPlayInfoEvent.getMusicPlayState();
                        long currentPlaytTime = musicPlayInfoEvent.getPlayTime();
                        boolean isChange = musicPlayInfoEvent.isChange();
                        // Refreshed on each event so that list items can redraw their playing
                        // state.
                        dirView.notifyDataSetChanged();
                        if (musicStatus == 1) {
                            //播放或暂停
                            if (playState == 2) {
                                mBtnMusic.setVisibility(View.VISIBLE);
                                // Stores the reported play time plus 10 ms as the resume point;
                                // startMusicDialogAnim uses it unless the track changed, in which
                                // case it restarts at 0.
                                mCurrentPlayTime = 10 + currentPlaytTime;
                                startMusicDialogAnim(isChange);
                            } else if (playState == 3) {
                                // Cancelling through closeMusicDialogAnim saves the current
                                // rotation, so a later play event resumes from the same angle.
                                closeMusicDialogAnim();
                            }
                        } else {
                            //停止
                            closeMusicDialogAnim();
                            mBtnMusic.setVisibility(View.GONE);
                        }
                    }
                });

        // A relogin request shows a dialog that logs the user out of the space and leaves the
        // fragment.
        BusProvider.getBus().toObservable(HideSpaceReloginEvent.class)
                //compose绑定生命周期，防止内存泄漏
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureBuffer()
                .subscribe(new Action1<HideSpaceReloginEvent>() {
                    @Override
                    public void call(HideSpaceReloginEvent hideSpaceReloginEvent) {
                        showReloginDailog();
                    }
                });

        //监听文件是否发生移动或者是删除
        BusProvider.getBus().toObservable(FileChangeEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureBuffer()
                .subscribe(new Action1<FileChangeEvent>() {
                    @Override
                    public void call(final FileChangeEvent event) {
                        // Applies file changes made elsewhere only while the fragment is visible;
                        // onResume reloads the whole list, which covers changes made while it was
                        // hidden.
                        if (isVisible()) {
                            if (event != null) {
                                if (event.getType() == FileChangeEvent.DELETE) {
                                    // Matching runs on the io scheduler over a snapshot of the
                                    // list, and only removing the entries happens back on the main
                                    // thread.
                                    Observable.create(new Observable.OnSubscribe<List<DMFile>>() {
                                        @Override
                                        public void call(Subscriber<? super List<DMFile>> subscriber) {
                                            List<DMFile> removeList = new ArrayList<>();
                                            // The snapshot copies the list, not the files: the
                                            // slash prefix added below changes the DMFile objects
                                            // the list view still holds.
                                            List<DMFile> list = new CopyOnWriteArrayList<>(dirView.getAllFiles());
                                            for (DMFile file : event.getFile()) {
                                                for (DMFile dmFile : list) {
                                                    // Listed paths may lack the leading slash that event
                                                    // paths carry, so one is added before comparing.
                                                    if (!dmFile.mPath.startsWith("/")) {
                                                        dmFile.mPath = "/" + dmFile.mPath;
                                                    }
                                                    // A file matches only if both its path and its
                                                    // bucket id are equal, so the same path in another
                                                    // bucket is not removed. Every match is collected,
                                                    // with no early exit.
                                                    if (file.mPath.equals(dmFile.mPath) && file.mBucketId == dmFile.mBucketId) {
                                                        removeList.add(dmFile);
                                                    }
                                                }
                                            }
                                            subscriber.onNext(removeList);
                                            subscriber.onCompleted();
                                        }
                                    }).subscribeOn(Schedulers.io())
                                            .compose(bindToLifecycle())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<List<DMFile>>() {
                                                @Override
                                                public void call(List<DMFile> dmFiles) {
                                                    dirView.removeFile(dmFiles);
                                                }
                                            });


                                } else if (event.getType() == FileChangeEvent.UPDATE) {
                                    // A rename or update needs a loaded list; without one the
                                    // event is dropped.
                                    if (dirView.getAllFiles() == null) {
                                        return;
                                    }
                                    Observable.create(new Observable.OnSubscribe<DMFile>() {
                                        @Override
                                        public void call(Subscriber<? super DMFile> subscriber) {
                                            DMFile update = null;
                                            List<DMFile> list = new CopyOnWriteArrayList<>(dirView.getAllFiles());
                                            for (DMFile dmFile : list) {
                                                if (!dmFile.mPath.startsWith("/")) {
                                                    dmFile.mPath = "/" + dmFile.mPath;
                                                }
                                                // Takes the first listed file with the source path
                                                // and bucket id; the entry is then updated on the
                                                // main thread using the destination path.
                                                if (event.getSrcPath().mPath.equals(dmFile.mPath) && event.getSrcPath().mBucketId == dmFile.mBucketId) {
                                                    update = dmFile;
                                                    break;
                                                }
                                            }
                                            // Emits null when nothing matched, and the subscriber
                                            // below ignores null.
                                            subscriber.onNext(update);
                                            subscriber.onCompleted();
                                        }
                                    }).subscribeOn(Schedulers.io())
                                            .compose(bindToLifecycle())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<DMFile>() {
                                                @Override
                                                public void call(DMFile file) {
                                                    if (file != null) {
                                                        dirView.updateFile(file, event.getDesPath());
                                                    }

                                                }
                                            });
                                } else if (event.getType() == FileChangeEvent.MOVE) {
                                    // For moves, each source file removes at most one listed
                                    // entry, because the inner loop stops at the first match.
                                    if (dirView.getAllFiles() == null) {
                                        return;
                                    }
                                    Observable.create(new Observable.OnSubscribe<List<DMFile>>() {
                                        @Override
                                        public void call(Subscriber<? super List<DMFile>> subscriber) {
                                            List<DMFile> removeList = new ArrayList<>();
                                            List<DMFile> list = new CopyOnWriteArrayList<>(dirView.getAllFiles());
                                            for (DMFile file : event.getSrcFiles()) {
                                                for (DMFile dmFile : list) {
                                                    if (!dmFile.mPath.startsWith("/")) {
                                                        dmFile.mPath = "/" + dmFile.mPath;
                                                    }
                                                    if (file.mPath.equals(dmFile.mPath) && file.mBucketId == dmFile.mBucketId) {
                                                        removeList.add(dmFile);
                                                        break;
                                                    }
                                                }
                                            }
                                            subscriber.onNext(removeList);
                                            subscriber.onCompleted();
                                        }
                                    }).subscribeOn(Schedulers.io())
                                            .compose(bindToLifecycle())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<List<DMFile>>() {
                                                @Override
                                                public void call(List<DMFile> dmFiles) {
                                                    if (dmFiles != null) {
                                                        dirView.removeFile(dmFiles);
                                                    }
                                                }
                                            });
                                }
                            }
                        }

                    }
                });


        //监听任务完成情况,刷新界面
        BusProvider.getBus().toObservable(CacheCallBackEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CacheCallBackEvent>() {
                    // Forwards each cache callback to the list view so it can refresh after tasks
                    // finish, but only while the fragment is attached.
                    @Override
                    public void call(CacheCallBackEvent event) {
                        Log.i("onCacheCallBack", event.getType() + "-----" + event.getFlag());
                        if (isAdded()) {
                            dirView.callInside(event);
                        }
                    }
                });


        // One listener serves all five task buttons; the button's index in taskList follows the
        // @BindViews order: download, move, move out, delete, more.
        for (final RelativeLayout task : taskList) {
            task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each action needs at least one selected file; otherwise a Snackbar asks for
                    // a selection and nothing runs.
                    List<DMFile> files = dirView.getSelectedFiles();
                    if (files.size() == 0) {
                        Snackbar.make(view, R.string.DM_FileOP_Warn_Select_File, Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    int pos = taskList.indexOf(task);
                    // Download starts at once on Wi-Fi; on any other network the user first
                    // chooses between now and later. Move (1) and move out (0) open CopyToFragment
                    // with request code 1000, which onFragmentResult handles.
                    if (pos == 0) {
                        //下载
                        if (Kits.NetWork.isWifiNetWork(App.getInstance())) {
                            loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                            loadingDialog.show();
                            addTask(_mActivity, dirView.getSelectedFiles(), true);
                        } else {
                            showMobileNetworkWarnDialog();
                        }
                    } else if (pos == 1) {
                        //移动
                        startForResult(CopyToFragment.newInstance(true, 1, new PassingFileList(dirView.getSelectedFiles())), 1000);
                    } else if (pos == 2) {
                        //移出
                        startForResult(CopyToFragment.newInstance(true, 0, new PassingFileList(dirView.getSelectedFiles())), 1000);
                    } else if (pos == 3) {
                        //删除
                        new DeleteTask(_mActivity, dirView.getSelectedFiles()).execute(new DeleteTask.OnDeleteFinishListener() {
                            @Override
                            public void onDeleteFinish(int errorCode) {
                                // Called whatever the error code is; in edit mode this back step
                                // only leaves edit mode.
                                onBackPressedSupport();
                            }
                        });
                    } else if (pos == 4) {
                        //更多
                        showMoreTaskPop(view);
                    }
                }
            });
        }
    }

    /**
     * Asks whether to download over mobile data. "Later" queues the tasks paused until Wi-Fi,
     * "now" queues them to run; both take the selection as it stands when the button is pressed.
     */
    private void showMobileNetworkWarnDialog() {
        MessageDialog messageDialog = new MessageDialog(_mActivity);
        messageDialog.setMessage(getString(R.string.DM_Remind_Add_Task_UnWifi));
        messageDialog.setLeftBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                addTask(_mActivity, getSelectFiles(), false);
            }
        });


        messageDialog.setRightBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                addTask(_mActivity, getSelectFiles(), true);
            }
        });

        messageDialog.show();
    }


    /**
     * Returns the full path of each music entry, in list order, for use as the player's playlist;
     * non-music files are skipped, and an empty list gives an empty playlist.
     */
    List<String> getCurrentMusicFiles(List<DMFile> dmFiles) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < dmFiles.size(); i++) {
            if (dmFiles.get(i).mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                list.add(FileOperationHelper.getInstance().getFullPath(dmFiles.get(i)));
            }
        }
        return list;
    }

    /**
     * Builds the "more" popup for the current selection, half the screen width wide, and anchors
     * it to the bottom task bar.
     */
    private void showMoreTaskPop(View view) {
        List<DMFile> files = getSelectFiles();
        mTaskPop = new DMPopup(_mActivity, 1);
        View moreView = LayoutInflater.from(_mActivity).inflate(R.layout.popup_content_task, null);
        setupPopView(moreView, files);
        // Width is half the default display width; the height wraps the content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mWindowManager.getDefaultDisplay().getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreView.setLayoutParams(params);
        mTaskPop.addView(moreView);
        mTaskPop.show(titleBottom);
    }

    /**
     * Wires the popup items and hides the ones that do not fit the selection; the share, like and
     * hide-space cases do nothing when clicked.
     */
    private void setupPopView(View contentView, final List<DMFile> files) {
        View.OnClickListener onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before any action runs.
                mTaskPop.dismiss();
                switch (v.getId()) {
                    case R.id.tx_third:
                        //第三方打开
                        FileOperationHelper.getInstance().thirdPartOpen(_mActivity, getSelectFiles().get(0));
                        break;
                    case R.id.tx_share:
                        //分享
                        break;
                    case R.id.tx_like:
                        //喜爱

                        break;
                    case R.id.tx_hidespace:
                        //分享至隐藏空间
                        break;
                    case R.id.tx_detail:
                        //详情
                        new DetailTask(_mActivity, getChildFragmentManager(), getSelectFiles()).execute();
                        // Back is pressed right after the detail task starts, which leaves edit
                        // mode.
                        onBackPressedSupport();
                        break;
                    case R.id.tx_rename:
                        //重命名
                        new RenameTask(_mActivity, getSelectFiles().get(0)).execute(new RenameTask.OnRenameFinishListener() {
                            @Override
                            public void OnRenameFinished(int resultCode) {
                                // Only a result code of 0 leaves edit mode and closes the soft
                                // keyboard if it is still showing after the rename dialog.
                                if (resultCode == 0) {
                                    onBackPressedSupport();
                                    if (AndroidConfig.isSoftShowing(_mActivity)) {
                                        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                                    }
                                }
                            }
                        });
                        break;
                    case R.id.tx_tag:
                        //标签
                        new TagTask(_mActivity, getSelectFiles()).execute(new TagTask.OnTagFinishListener() {
                            @Override
                            public void onSetTagFinished(int errorCode) {
                                if (errorCode == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                }
            }
        };

        // The send and move items are looked up only to be hidden; they get no click listener.
        TextView tx_third = (TextView) contentView.findViewById(R.id.tx_third);
        TextView tx_send = (TextView) contentView.findViewById(R.id.tx_send);
        TextView tx_move = (TextView) contentView.findViewById(R.id.tx_move);
        TextView tx_share = (TextView) contentView.findViewById(R.id.tx_share);
        TextView tx_like = (TextView) contentView.findViewById(R.id.tx_like);
        TextView tx_hidespace = (TextView) contentView.findViewById(R.id.tx_hidespace);
        TextView tx_rename = (TextView) contentView.findViewById(R.id.tx_rename);
        TextView tx_tag = (TextView) contentView.findViewById(R.id.tx_tag);
        TextView tx_detail = (TextView) contentView.findViewById(R.id.tx_detail);

        tx_third.setOnClickListener(onItemClick);

        tx_share.setOnClickListener(onItemClick);
        tx_like.setOnClickListener(onItemClick);
        tx_hidespace.setOnClickListener(onItemClick);
        tx_rename.setOnClickListener(onItemClick);
        tx_tag.setOnClickListener(onItemClick);
        tx_detail.setOnClickListener(onItemClick);
        // These four items are hidden for every selection.
        tx_hidespace.setVisibility(View.GONE);
        tx_share.setVisibility(View.GONE);
        tx_send.setVisibility(View.GONE);
        tx_move.setVisibility(View.GONE);


        // A single folder cannot be opened in another app or tagged; a single file keeps
        // third-party open, like, rename, tag and detail.
        if (files.size() == 1 && files.get(0).isDir()) {
            tx_third.setVisibility(View.GONE);
            tx_share.setVisibility(View.GONE);
            tx_tag.setVisibility(View.GONE);
        } else if (files.size() > 1) {
            tx_rename.setVisibility(View.GONE);
            tx_share.setVisibility(View.GONE);
            tx_third.setVisibility(View.GONE);
            for (DMFile f : files) {
                if (f.isDir()) {
                    tx_tag.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    private List<DMFile> getSelectFiles() {
        return dirView.getSelectedFiles();
    }

    /**
     * Starts the button's endless 7-second linear spin, either from 0 on a track change or from
     * the saved play time.
     */
    private void startMusicDialogAnim(boolean isChange) {
        if (mMusicDialogRotationAnim == null) {
            // Created once and reused, so that closeMusicDialogAnim can save its position and a
            // later start can restore it.
            mMusicDialogRotationAnim = ObjectAnimator.ofFloat(mBtnMusic, "rotation", 0.0f, 360.0f);
            mMusicDialogRotationAnim.setDuration(7000);
            mMusicDialogRotationAnim.setRepeatCount(ValueAnimator.INFINITE);
            mMusicDialogRotationAnim.setInterpolator(new LinearInterpolator()); //匀速
        }
        if (isChange) {
            mMusicDialogRotationAnim.setCurrentPlayTime(0);
        } else {

            mMusicDialogRotationAnim.setCurrentPlayTime(mCurrentPlayTime);

        }
        mMusicDialogRotationAnim.start();
    }

    /**
     * Saves the rotation position before cancelling; it does nothing if the animation was never
     * created or is not running.
     */
    private void closeMusicDialogAnim() {
        if (mMusicDialogRotationAnim != null && mMusicDialogRotationAnim.isStarted()) {
            mCurrentPlayTime = mMusicDialogRotationAnim.getCurrentPlayTime();
            mMusicDialogRotationAnim.cancel();
        }
    }

    /**
     * Tapping the spinning button posts a MusicPlayEvent on the bus.
     */
    @OnClick(R.id.btn_music_dialog)
    public void clickEvent() {
        BusProvider.getBus().post(new MusicPlayEvent());
    }

    /**
     * Reloads the listing each time the fragment resumes, picking up changes made while it was
     * hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        dirView.reloadItems();
    }

    /**
     * Deletes the selection; only on success does it leave edit mode and reload the list, so after
     * a failure the selection stays in edit mode.
     */
    @OnClick(R.id.tv_delete)
    void onPressDelete() {
        new DeleteTask(_mActivity, dirView.getSelectedFiles()).execute(new DeleteTask.OnDeleteFinishListener() {
            @Override
            public void onDeleteFinish(int errorCode) {
                if (errorCode == 0) {
                    dirView.switchMode(1);
                    titleBar.switchMode(1);
                    titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);
                    dirView.reloadItems();
                    titleBottom.setVisibility(View.GONE);
                    btn_logout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the number of selected files in the title, formatted with the string resource's
     * placeholder.
     */
    private void updateSelect() {
        int seletedItemCount = dirView.getSelectedFiles().size();
        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), "" + seletedItemCount));
    }


    /**
     * Logs out of the hidden space; success closes the fragment and posts a HideSpaceLogoutEvent,
     * failure logs the error code and shows a toast.
     */
    @OnClick(R.id.btn_logout)
    void logout() {
        App.getInstance().getDeviceUser().getStorageService().getHideSpace().logout(new IHideSpace.HideSpaceLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                _mActivity.onBackPressedSupport();
                BusProvider.getBus().post(new HideSpaceLogoutEvent());
            }

            @Override
            public void onLogoutFailed(int errorCode) {
                Logger.d("退出隐藏空间失败：" + errorCode);
                Toast.makeText(_mActivity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog has one confirm button; it posts the logout event and goes back, and it does not
     * call the logout service itself.
     */
    private void showReloginDailog() {
        MessageDialog mMessage = new MessageDialog(_mActivity, 1);
        mMessage.setTitleContent(_mActivity.getString(R.string.DM_Remind_Tips));
        mMessage.setMessage(_mActivity.getString(R.string.DM_Private_Remind_No_Permission));
        mMessage.setLeftBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BusProvider.getBus().post(new HideSpaceLogoutEvent());
                _mActivity.onBackPressedSupport();
            }
        });
        mMessage.show();
    }

    /**
     * 添加下载任务
     */
    public void addTask(final Context context, final List<DMFile> list, final boolean immediately) {
        // Builds and stores a download task for each file on the io scheduler, hands them all to
        // the download manager in a single call, then reports success on the main thread.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                XLog.p("task save start :" + new Date(System.currentTimeMillis()));
                XLog.p("task size :" + list.size());
                // Only top-level tasks go to the download manager; folder contents are stored as
                // sub-tasks of their folder's task.
                List<DMTask> tasks = new ArrayList<>();

                for (DMFile file : list) {
                    DMFile des = new DMFile();
                    // Every task downloads into the helper's download folder.
                    des.mPath = FileOperationHelper.getInstance().getDownloadPath();
                    // The task user is 2 for files in the hidden space's bucket, 1 for the
                    // client's bucket, and 0 for any other bucket.
                    int taskUser = 0;
                    if (file.mBucketId == App.getInstance().getHideSpaceUid()) {
                        taskUser = 2;
                    } else if (file.mBucketId == App.getInstance().getClientUid()) {
                        taskUser = 1;
                    }
                    int taskErrorCode = 0;
                    int taskFileType = 0;
                    if (file.isDir) {
                        taskFileType = 1;
                    }
                    List<DMSubTask> subTasks = new ArrayList<>();
                    DMTask task = new DMTask(DMTask.DMTask_Download,
                            taskFileType,
                            taskUser,
                            DMTask.DMTask_Status_Wait,
                            taskErrorCode,
                            0,
                            file.mSize,
                            System.currentTimeMillis(),
                            file.mPath,
                            des.mPath,
                            subTasks);

                    // With immediately false the task is stored paused and carries the Wi-Fi-only
                    // code instead of waiting.
                    if (immediately) {
                        task.setTaskStatus(DMTask.DMTask_Status_Wait);
                    } else {
                        // 等待WiFi
                        task.setTaskStatus(DMTask.DMTask_Status_Pause);
                        task.setTaskErrorCode(DMTask.DMTask_CODE_WIFI_ONLY);
                    }

                    // The task is saved before its sub-tasks, so it already has a database record
                    // when the sub-tasks, which point back to it, are saved.
                    task.save();
                    if (taskFileType == 1) {

                        // A folder is expanded into all of its sub-files, each becoming a sub-task
                        // kept under the local folder of the same name.
                        List<DMFile> subFiles = FileOperationHelper.getInstance().getAllSubFiles(file);
                        for (DMFile sub : subFiles) {
                            // Target is the download folder, then the folder's name, then the
                            // sub-file's parent path below the folder, as given by
                            // FileUtil.pathBelow.
                            String desPath = des.mPath + File.separator + file.mName + File.separator + FileUtil.pathBelow(sub.getParent(), file.mPath);
                            // Collapses a doubled separator, e.g. the trailing pair left when the
                            // relative part is empty.
                            desPath = desPath.replace("//", "/");
                            // Sub-tasks always start waiting with the success code whatever
                            // immediately is; only the parent task carries the Wi-Fi pause.
                            DMSubTask subTask = new DMSubTask(DMTask.DMTask_Download,
                                    taskUser,
                                    DMTask.DMTask_Status_Wait,
                                    DMTask.DMTask_CODE_SUCCESS,
                                    0,
                                    sub.mSize,
                                    System.currentTimeMillis(),
                                    sub.mPath,
                                    desPath);
                            subTask.setDmTask(task);
                            subTasks.add(subTask);
                        }
                        // All of a folder's sub-tasks are stored in one batch.
                        DataSupport.saveAll(subTasks);
                    }
                    tasks.add(task);
                }
                XLog.p("task save end :" + new Date(System.currentTimeMillis()));

                List<FileDownloadTask> downloadTasks = new ArrayList<>();
                for (DMTask task : tasks) {
                    downloadTasks.add(new FileDownloadTask(context, task, false));
                }
                DownloadTaskManager.getInstance().addTask(downloadTasks);

                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        XLog.p("task end :" + new Date(System.currentTimeMillis()));
                        // Stores "DOWNLOAD" as the transmission type before reporting success.
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putString("TRANSMISSION_TYPE", "DOWNLOAD")
                                .apply();
                        onAddTaskSuccess();
                    }
                });
    }

    /**
     * Leaves edit mode, closes the loading dialog and confirms with a toast that the files were
     * added to the download list.
     */
    public void onAddTaskSuccess() {
        onBackPressedSupport();
        loadingDialog.dismiss();
        Toast.makeText(_mActivity, R.string.DM_Toast_Add_Downloadlist, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // Only a successful result from CopyToFragment (request code 1000) triggers a back step,
        // which leaves edit mode.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            //拷贝成功
            onBackPressedSupport();
        }
    }

    /**
     * Back handling in order: leave edit mode, else climb one folder, else fall back to the
     * default behaviour; the first two cases return true.
     */
    @Override
    public boolean onBackPressedSupport() {
        boolean isOnBackPressedSupport = true;

        if (dirView.getMode() == 3) {
            dirView.switchMode(1);
            titleBar.switchMode(1);
            titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);

            if (titleBottom.getVisibility() == View.VISIBLE) {
                titleBottom.setVisibility(View.GONE);
                btn_logout.setVisibility(View.VISIBLE);
            }
        } else {
            if (dirView.isCanToUpper()) {
                dirView.toUpperPath();
            } else {
                isOnBackPressedSupport = super.onBackPressedSupport();
            }
        }

        return isOnBackPressedSupport;
    }

    /**
     * Returns null; the fragment uses no presenter.
     */
    @Override
    public Objects newP() {
        return null;
    }

    /**
     * Layout inflated for this fragment.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_hidespace;
    }
}
