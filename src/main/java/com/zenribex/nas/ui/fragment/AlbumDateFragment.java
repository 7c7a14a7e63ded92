/*
 * Shows media files in a date-grouped grid with sticky headers, or an offline help panel when the
 * fragment is created offline. In online mode, initData wires up the grid: a search bar header, an
 * optional backup header, click and long-click handlers, and a pinch listener registered with the
 * host activity. The backup count arrives from the presenter through onGetBackupFiles. Bus
 * subscriptions keep the grid in step with deletes, renames and moves: matching runs on an IO
 * thread over a copy of the grid's files, and the grid is changed on the main thread. When a pinch
 * ends, the column count switches between 4 and 8.
 */
package com.zenribex.nas.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.AutoBackupSwitchEvent;
import com.zenribex.nas.event.BackFinishEvent;
import com.zenribex.nas.event.EditStateEvent;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.event.FileSelectedEvent;
import com.zenribex.nas.event.SearchEvent;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.model.PicFile;
import com.zenribex.nas.model.PicGroup;
import com.zenribex.nas.present.AlbumDatePresent;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.widget.FilePictureRecycleViewWithStickyHeaders;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as the grid's file explorer for the host, covering modes, selection and reload. It also
 * listens for pinch gestures that change the grid's column count.
 */
public class AlbumDateFragment extends SupportFragment<AlbumDatePresent> implements IFileExplorer,ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Label inside the backup header. initData sets it to "0", and it is later set from
     * onGetBackupFiles and from each BackFinishEvent.
     */
    private TextView mCountText;
    /**
     * Written by onScale and read by onScaleEnd. It is false when the last scale factor was
     * exactly 1.0, so onScaleEnd then changes nothing.
     */
    private boolean isScale = false;
    /**
     * True when the last scale factor was above 1.0 (fingers spreading), which gives 4 columns.
     * False when it was below 1.0, which gives 8 columns.
     */
    private boolean zoomUpOrDown = false;
    /**
     * Created only in online mode. The fragment touch listener forwards every touch event to it.
     */
    private ScaleGestureDetector scDetector = null;
    @BindView(R.id.pictureView)
    FilePictureRecycleViewWithStickyHeaders pictureView;
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;
    @BindView(R.id.layout_offline)
    View layout_offline;
    @BindView(R.id.tx_help)
    TextView tx_help;
    /**
     * Inflated only in online mode and added as the first grid header. It stays null when offline.
     */
    public View mSearchView;
    private View mBackupView;

    /**
     * Static, so it is shared by every instance of this fragment. It stays null until the
     * presenter first reports, and while it is null, taps on the backup header do nothing.
     */
    public static List<PicFile> mBackupFiles;
    private boolean mOffLine;
    public static final int ITEM_HEADER_ONE = 10000;
    /**
     * Used as the view id of the backup header.
     */
    public static final int ITEM_HEADER_TWO = 20000;

    /**
     * The offline flag is stored under "OFFLINE" and read back in initData. Creating the fragment
     * any other way leaves getArguments() null, and initData would then fail.
     */
    public static AlbumDateFragment newInstance(boolean offLine){
        Bundle args = new Bundle();
        args.putBoolean("OFFLINE",offLine);
        AlbumDateFragment fragment = new AlbumDateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_date;
    }

    @Override
    public AlbumDatePresent newP() {
        return new AlbumDatePresent();
    }

    /**
     * Lets pinch events from MainActivity reach scDetector. switchMode removes it in mode 3 and
     * registers it again for other modes.
     */
    private SupportActivity.FragmentTouchListener onTouchListener;

    @Override
    public void initData(Bundle savedInstanceState) {
        mOffLine = getArguments().getBoolean("OFFLINE");
        // Offline mode hides the grid and loading views, shows only the help panel, and sets up no
        // subscriptions or gestures.
        if (mOffLine){
            pictureView.setVisibility(View.GONE);
            layout_loading.setVisibility(View.GONE);
            layout_offline.setVisibility(View.VISIBLE);
            String text = getString(R.string.DM_Error_Help);
            // The help string holds HTML markup, so it is parsed rather than set as plain text.
            tx_help.setText(Html.fromHtml(text));
        }else{
            layout_offline.setVisibility(View.GONE);
            // The grid is pointed at a bare DMFile named "ALL_PIC" instead of a folder path.
            DMFile all_pic = new DMFile();
            all_pic.setName("ALL_PIC");
            pictureView.setAlbumPath(all_pic);
            mSearchView = LayoutInflater.from(_mActivity).inflate(R.layout.fw_search_bar,null);
            mSearchView.findViewById(R.id.tx_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a search from the root path returned by getCurrentPath. The second
                    // argument is false here and true in the voice handler below.
                    BusProvider.getBus().post(new SearchEvent(getCurrentPath(), false));
                }
            });
            mSearchView.findViewById(R.id.search_voice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The microphone permission is requested on every tap. If granted, a voice
                    // search event is posted; if denied, only a toast is shown.
                    getRxPermissions().request(
                            Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if(aBoolean){
                                BusProvider.getBus().post(new SearchEvent(getCurrentPath(),true));
                            }else{
                                Toast.makeText(getActivity(),R.string.DM_No_Permission_On_Android_6,Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            mBackupView = LayoutInflater.from(_mActivity).inflate(R.layout.item_backup,null);
            mBackupView.setId(ITEM_HEADER_TWO);
            mCountText = (TextView) mBackupView.findViewById(R.id.tv_file_name);
            // Shows a count of "0" until the presenter delivers the real backup list.
            mCountText.setText(String.format(_mActivity.getString(R.string.DM_Photos_Btn_Backup_Camera),"0"));
            mBackupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This relies on the fragment sitting two levels below a SupportFragment,
                    // which is asked to start the backup screen.
                    if (mBackupFiles != null){
                        MobclickAgent.onEvent(_mActivity,"Backup_Manual");
                        ((SupportFragment)getParentFragment().getParentFragment()).start(BackupFileFragment.newInstance());
                    }
                }
            });
            pictureView.addHeaderView(mSearchView);
            pictureView.setIsHadBottomBar(true);
            pictureView.setIsHadTabLayout(true);
            // Stays false when there is no task setting. In that case the backup header is not
            // added, yet the backup list is still requested further down.
            boolean auto_media = false;
            if (App.getInstance().getTaskSetting() != null){
                auto_media = App.getInstance().getTaskSetting().getAutoBackup() == 1;
                if (!auto_media){
                    pictureView.addHeaderView(mBackupView);
                }
            }
            scDetector = new ScaleGestureDetector(_mActivity, this);
            pictureView.setPictureViewListener(new FilePictureRecycleViewWithStickyHeaders.OnPictureViewListener() {


                @Override
                public void begin() {
                    layout_loading.setVisibility(View.VISIBLE);
                }

                @Override
                public void end() {
                    layout_loading.setVisibility(View.GONE);
                }

                // Checking a single item, drag-selecting, or checking a whole group only posts
                // FileSelectedEvent, leaving selection counts to the bus listeners.
                @Override
                public void onItemChecked(DMFile photo, int listPosition, int gridPosition, List<DMFile> photos) {
                    BusProvider.getBus().post(new FileSelectedEvent());
                }

                @Override
                public void onDragSelectChange() {
                    BusProvider.getBus().post(new FileSelectedEvent());
                }

                @Override
                public void onGroupChecked(PicGroup group) {
                    BusProvider.getBus().post(new FileSelectedEvent());
                }

                @Override
                public void onItemClick(DMFile photo, int listPosition, int gridPosition, List<DMFile> photos) {
                    // In mode 3, a tap only posts FileSelectedEvent instead of opening the file.
                    if (getMode() == 3) {
                        BusProvider.getBus().post(new FileSelectedEvent());
                    } else {
                        if (photo.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                            // The viewer gets only pictures, so the tapped grid position is
                            // translated into the filtered list. For example, with photos [picA,
                            // video, picB] and gridPosition 2, fileList becomes [picA, picB] and
                            // index becomes 1. If the tapped position is not a picture, index
                            // stays -1.
                            int index = -1;
                            ArrayList<DMFile> fileList = new ArrayList<>();
                            for (int i = 0; i < photos.size(); i++) {
                                DMFile tmp = photos.get(i);
                                if (tmp.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                                    fileList.add(tmp);
                                    if (i == gridPosition) index = fileList.size() - 1;
                                }
                            }
                            XLog.p("index:" + index);
                            // Static fields on FileOperationHelper are reset and pointed at this
                            // grid's recycler before the viewer opens.
                            FileOperationHelper.imageDataRect = null;
                            FileOperationHelper.picView = pictureView.getPicView();
                            FileOperationHelper.getInstance().openPictureFromSH(_mActivity, fileList, index);
                        } else if (photo.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                            // Subtitles are searched for among the same list that holds the video.
                            ArrayList<String> subtitles = FileOperationHelper.getInstance().getSubtilesInCurrentPath(photos);
                            FileOperationHelper.getInstance().openVideo(_mActivity, photo, subtitles);
                        } else {
                            // Taps on any other category open the same viewer, with a list of both
                            // pictures and other-category files. The index is translated as above,
                            // and picView is not set on this path.
                            int index = -1;
                            ArrayList<DMFile> fileList = new ArrayList<>();
                            for (int i = 0; i < photos.size(); i++) {
                                DMFile tmp = photos.get(i);
                                if (tmp.mType == DMFileCategoryType.E_PICTURE_CATEGORY ||
                                        tmp.mType == DMFileCategoryType.E_OTHER_CATEGORY) {
                                    fileList.add(tmp);
                                    if (i == gridPosition) index = fileList.size() - 1;
                                }
                            }
                            XLog.p("index:" + index);
                            FileOperationHelper.getInstance().openPictureFromSH(_mActivity, fileList, index);
                        }
                    }
                }

                @Override
                public void onItemLongClick(DMFile photo, int listPosition, int gridPosition, int clickPosition) {
                    // A long press only acts in mode 1. It enters mode 3, toggles the pressed
                    // item, redraws, and posts EditStateEvent(true). In mode 3 a long press does
                    // nothing.
                    if (pictureView.getMode() == 1) {//普通模式
                        pictureView.switchMode(3);
                        photo.selected = !photo.selected;
                        pictureView.notifyDataSetChanged();
                        BusProvider.getBus().post(new EditStateEvent(true));
                    }
                }
            });
            onTouchListener = new SupportActivity.FragmentTouchListener() {
                @Override
                public boolean onTouch(MotionEvent event) {
                    // The detector's result is returned as the listener's result to the activity.
                    return scDetector.onTouchEvent(event);
                }
            };

            ((MainActivity) getActivity()).registFragmentTouchListener(onTouchListener);

            // Turning auto backup on removes the backup header. Turning it off adds the header
            // back and reloads the backup list so the count is current.
            BusProvider.getBus().toObservable(AutoBackupSwitchEvent.class).compose(bindToLifecycle()).subscribe(new Action1<AutoBackupSwitchEvent>() {
                @Override
                public void call(AutoBackupSwitchEvent event) {
                    if (event.isAuto()){
                        pictureView.removeHeaderView(mBackupView);
                    }else{
                        pictureView.addHeaderView(mBackupView);
                        getP().getBackupFiles(_mActivity);
                    }
                }
            });

            // Events are handled on the main thread and buffered, so a burst of file changes is
            // not dropped.
            BusProvider.getBus().toObservable(FileChangeEvent.class).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).onBackpressureBuffer().subscribe(new Action1<FileChangeEvent>() {
                @Override
                public void call(final FileChangeEvent event) {
                    // Nothing is done offline, after detach, for null events, or for ADD events.
                    // Each other type is handled only while the grid already holds files.
                    if (mOffLine) return;
                    if (!isAdded() || event == null || event.getType() == FileChangeEvent.ADD) return;
                        if (event.getType() == FileChangeEvent.DELETE && pictureView.getAllFiles() != null) {
                            Observable.create(new Observable.OnSubscribe<List<DMFile>>() {
                                @Override
                                public void call(Subscriber<? super List<DMFile>> subscriber) {
                                    List<DMFile> removeList = new ArrayList<>();
                                    // The grid's list is copied so the IO-thread scan does not
                                    // iterate the list the main thread may be changing. The DMFile
                                    // objects themselves are shared, so the slash normalisation
                                    // below also changes the grid's items and the event's files in
                                    // place.
                                    List<DMFile> list = new CopyOnWriteArrayList<>(pictureView.getAllFiles());
                                    for (DMFile file : event.getFile()) {
                                        // A leading slash is added so that "a/b.jpg" and
                                        // "/a/b.jpg" compare as equal.
                                        if (!file.mPath.startsWith("/")) file.mPath = "/" + file.mPath;
                                        // A deleted picture or video is matched by bucket id and
                                        // exact path. Only the first match is taken.
                                        if (file.mType == DMFileCategoryType.E_PICTURE_CATEGORY || file.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                                            for (DMFile dmFile : list) {
                                                if (!dmFile.mPath.startsWith("/"))
                                                    dmFile.mPath = "/" + dmFile.mPath;
                                                if (dmFile.mBucketId == file.mBucketId && dmFile.mPath.equals(file.mPath)) {
                                                    removeList.add(dmFile);
                                                    break;
                                                }
                                            }
                                        } else {
                                            // Deleted items that are neither media nor directories
                                            // remove nothing.
                                            if (file.isDir) {
                                                for (DMFile dmFile : list) {
                                                    if (!dmFile.mPath.startsWith("/"))
                                                        dmFile.mPath = "/" + dmFile.mPath;
                                                    // A deleted directory removes every shown file whose
                                                    // parent path is the directory path or lies below it. This
                                                    // includes files in nested subfolders, since "/a/b/c"
                                                    // starts with "/a/".
                                                    if (dmFile.mBucketId == file.mBucketId && (dmFile.getParent().equals(file.mPath) || dmFile.getParent().startsWith(file.mPath + "/"))) {
                                                        XLog.p("remove pic:" + dmFile.mPath);
                                                        removeList.add(dmFile);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // A single list is always emitted, even if it is empty, and
                                    // the grid removes its entries on the main thread.
                                    subscriber.onNext(removeList);
                                    subscriber.onCompleted();
                                }
                            }).subscribeOn(Schedulers.io()).compose(AlbumDateFragment.this.bindToLifecycle())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<List<DMFile>>() {
                                        @Override
                                        public void call(List<DMFile> removeList) {
                                            pictureView.removeFile(removeList);
                                        }
                                    });
                        } else if (event.getType() == FileChangeEvent.UPDATE && pictureView.getAllFiles() != null) {
                            // A renamed picture or video updates one item. A renamed directory
                            // updates every item under it. Other renames are ignored.
                            if (event.getSrcPath().mType == DMFileCategoryType.E_PICTURE_CATEGORY
                                    || event.getSrcPath().mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                                updateItemInType(event.getSrcPath(), event.getDesPath());
                            } else {
                                if (event.getSrcPath().isDir && pictureView.getAllFiles() != null) {
                                    updateItemsInType(event.getSrcPath(), event.getDesPath());
                                }
                            }
                        } else if (event.getType() == FileChangeEvent.MOVE && pictureView.getAllFiles() != null) {
                            // A move carries parallel source and destination lists, which
                            // getUpdateList pairs up.
                            updateListInType(event.getSrcFiles(), event.getDesFiles());
                        }
                }
            });
            // Only the newest pending event is kept under backpressure. Each event drops the first
            // backup entry with the same path, then refreshes the count.
            BusProvider.getBus().toObservable(BackFinishEvent.class).onBackpressureLatest().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BackFinishEvent>() {
                @Override
                public void call(BackFinishEvent event) {
                    if (mBackupFiles != null) {
                        // The loop breaks right after the removal, so the iterator is never
                        // advanced past a changed list.
                        for (PicFile file : mBackupFiles) {
                            if (file.mPath.equals(event.getSrcFile().mPath)) {
                                if (mBackupFiles.contains(file))
                                    mBackupFiles.remove(file);
                                break;
                            }
                        }
                        // The count is refreshed even when no entry matched.
                        mCountText.setText(String.format(_mActivity.getString(R.string.DM_Photos_Btn_Backup_Camera), "" + mBackupFiles.size()));
                    }
                }
            });
            BusProvider.getBus().toObservable(CacheCallBackEvent.class)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CacheCallBackEvent>() {
                        @Override
                        public void call(CacheCallBackEvent event) {
                            // Cache callbacks are ignored while MainFragment or AlbumFragment
                            // report being hidden. They are passed to the grid only while this
                            // fragment is attached.
                            if (MainFragment.hidden || AlbumFragment.hidden) return;
                            Log.i("onCacheCallBack",event.getType() +  "AlbumDateFragment" + event.getFlag());
                            if (isAdded()) {
                                pictureView.callInside(event);
                            }
                        }
                    });
            // The first load happens only when a host is known. The backup list is requested
            // unless auto backup is on.
            if (!mOffLine && App.getInstance().getHost() != null){
                pictureView.reloadItems();
                if (!auto_media){
                    getP().getBackupFiles(_mActivity);
                }
            }
        }
    }

    /**
     * Finds the grid item with the source's bucket id and path on an IO thread. The emitted value
     * is null when nothing matches, and the main thread then does nothing.
     */
    private void updateItemInType(final DMFile srcFile, final DMFile desFile) {
        Observable.create(new Observable.OnSubscribe<DMFile>() {
            @Override
            public void call(Subscriber<? super DMFile> subscriber) {
                DMFile update = null;
                List<DMFile> list = new CopyOnWriteArrayList<>(pictureView.getAllFiles());
                if (!srcFile.mPath.startsWith("/")) srcFile.mPath = "/" + srcFile.mPath;
                for (DMFile dmFile : list) {
                    if (!dmFile.mPath.startsWith("/")) dmFile.mPath = "/" + dmFile.mPath;
                    if ((srcFile.mType == DMFileCategoryType.E_PICTURE_CATEGORY
                            || srcFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY)
                            && dmFile.mBucketId == srcFile.mBucketId
                            && dmFile.mPath.equals(srcFile.mPath)) {
                        update = dmFile;
                        break;
                    }
                }
                subscriber.onNext(update);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFile>() {
                    @Override
                    public void call(DMFile update) {
                        if (update != null)
                            pictureView.updateFile(update, desFile);
                    }
                });
    }

    /**
     * Collects every grid item under the renamed directory and builds an entry at the new path for
     * each. It emits [old items, new items] as index-aligned lists for pictureView.updateFile.
     */
    private void updateItemsInType(final DMFile srcFile, final DMFile desFile) {
        Observable.create(new Observable.OnSubscribe<List<List<DMFile>>>() {
            @Override
            public void call(Subscriber<? super List<List<DMFile>>> subscriber) {
                List<DMFile> updateList = new ArrayList<>();
                List<DMFile> list = new CopyOnWriteArrayList<>(pictureView.getAllFiles());
                if (!srcFile.mPath.startsWith("/")) srcFile.mPath = "/" + srcFile.mPath;
                for (DMFile dmFile : list) {
                    if (!dmFile.mPath.startsWith("/")) dmFile.mPath = "/" + dmFile.mPath;
                    // This matches any shown file whose parent path is the renamed
                    // directory's path or lies below it, including files in deeper subfolders.
                    if (dmFile.mBucketId == srcFile.mBucketId && (dmFile.getParent().equals(srcFile.mPath) || dmFile.getParent().startsWith(srcFile.mPath + "/")))
                        updateList.add(dmFile);
                }
                List<DMFile> desList = new ArrayList<>();
                for (DMFile dmFile : updateList) {
                    // The leading source path is swapped for the destination path. For example,
                    // "/old/x.jpg" with source "/old" and destination "/new" gives "/new/x.jpg".
                    String path = desFile.mPath + dmFile.mPath.substring(srcFile.mPath.length());
                    XLog.p("update path:" + path);
                    // The new entry keeps the old metadata. Its URI is rebuilt for the new path by
                    // the current device user's storage service.
                    DMFile desPath = new DMFile(path, dmFile.mBucketId);
                    desPath.mName = dmFile.mName;
                    desPath.mType = dmFile.mType;
                    desPath.mUri = App.getInstance().getDeviceUser().getStorageService().getFileUri(desPath);
                    XLog.p("update uri:" + desPath.mUri);
                    desPath.mLastModify = dmFile.mLastModify;
                    desPath.mLocation = dmFile.mLocation;
                    desPath.mSize = dmFile.mSize;
                    desPath.isDir = dmFile.isDir;
                    desList.add(desPath);
                }
                // Index 0 holds the current items and index 1 their replacements, in the same
                // order and of the same length.
                List<List<DMFile>> ret = new ArrayList<>();
                ret.add(0, updateList);
                ret.add(desList);
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<DMFile>>>() {
                    @Override
                    public void call(List<List<DMFile>> ret) {
                        pictureView.updateFile(ret.get(0), ret.get(1));
                    }
                });
    }

    /**
     * Does the move matching on an IO thread and applies the result to the grid on the main
     * thread.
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
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<List<DMFile>>>() {
                    @Override
                    public void call(List<List<DMFile>> ret) {
                        pictureView.updateFile(ret.get(0), ret.get(1));
                    }
                });
    }

    /**
     * Pairs each moved source with its destination by position, which requires desFiles to line up
     * with srcFiles. For example, with sources [/a.jpg, /dir] and destinations [/x/a.jpg, /y/dir],
     * the grid item /dir/s/p.jpg becomes /y/dir/s/p.jpg.
     */
    private List<List<DMFile>> getUpdateList(final List<DMFile> srcFiles, final List<DMFile> desFiles) {
        List<List<DMFile>> ret = new ArrayList<>();
        List<DMFile> updateList = new ArrayList<>();
        List<DMFile> desList = new ArrayList<>();
        List<DMFile> list = new CopyOnWriteArrayList<>(pictureView.getAllFiles());
        for (DMFile file : srcFiles) {
            if (!file.mPath.startsWith("/")) file.mPath = "/" + file.mPath;
            if (file.mType == DMFileCategoryType.E_PICTURE_CATEGORY || file.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                for (DMFile dmFile : list) {
                    if (!dmFile.mPath.startsWith("/")) dmFile.mPath = "/" + dmFile.mPath;
                    if (dmFile.mBucketId == file.mBucketId && dmFile.mPath.equals(file.mPath)) {
                        updateList.add(dmFile);
                        // indexOf looks up the destination through equals. If two sources are
                        // equal, both use the first one's destination.
                        desList.add(desFiles.get(srcFiles.indexOf(file)));
                        break;
                    }
                }
            } else {
                // A moved directory produces an entry for every grid item below it, with its path
                // rebased onto the destination directory.
                if (file.isDir) {
                    for (DMFile dmFile : list) {
                        if (!dmFile.mPath.startsWith("/")) dmFile.mPath = "/" + dmFile.mPath;
                        if (dmFile.mBucketId == file.mBucketId && (dmFile.getParent().equals(file.mPath) || dmFile.getParent().startsWith(file.mPath + "/"))) {
                            updateList.add(dmFile);
                            DMFile des = desFiles.get(srcFiles.indexOf(file));
                            String path = des.mPath + dmFile.mPath.substring(file.mPath.length());
                            XLog.p("update path:" + path);
                            DMFile desPath = new DMFile(path, des.mBucketId);
                            desPath.mName = dmFile.mName;
                            desPath.mType = dmFile.mType;
                            desPath.mUri = App.getInstance().getDeviceUser().getStorageService().getFileUri(desPath);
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
        }
        // The result has the same [old items, new items] layout as in updateItemsInType.
        ret.add(0, updateList);
        XLog.p("pic getupdatelist:" + updateList.size());
        ret.add(desList);
        return ret;
    }

    /**
     * Each time the fragment becomes visible, the backup list is requested again, but only when
     * online, when a host is known, and when auto backup is not on or there is no task setting.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (!mOffLine && App.getInstance().getHost() != null && (App.getInstance().getTaskSetting() == null || !(App.getInstance().getTaskSetting().getAutoBackup() ==  1))){
            getP().getBackupFiles(_mActivity);
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public int getMode() {
        // The mode comes from the grid. The code uses 1 as normal mode and 3 as the selection mode
        // entered by long press.
        return pictureView.getMode();
    }

    /**
     * In mode 3 the pinch listener is unregistered, so gestures during selection do not change the
     * column count. Any other mode registers it again.
     */
    @Override
    public void switchMode(int mode) {
        if (mode == 3) {
            ((MainActivity) getActivity()).unregistFragmentTouchListener(onTouchListener);
        } else {
            ((MainActivity) getActivity()).registFragmentTouchListener(onTouchListener);
        }
        pictureView.switchMode(mode);
    }

    @OnClick(R.id.tx_help)
    public void onPressHelp(){
        // Opens the help page in WebActivity, passing the address in the "URL" extra.
        Intent intent = new Intent(_mActivity, WebActivity.class);
        intent.putExtra("URL","https://www.vendor.example/document/67.html?contentOnly");
        startActivity(intent);
    }

    @Override
    public void selectAll() {
        pictureView.selectAll();
        // The event is posted after the grid changes, so listeners read the new selection.
        BusProvider.getBus().post(new FileSelectedEvent());
    }

    @Override
    public void unselectAll() {
        pictureView.unselectAll();

        BusProvider.getBus().post(new FileSelectedEvent());
    }

    @Override
    public List<DMFile> getSelectedFiles() {
        return pictureView.getSelectedFiles();
    }

    @Override
    public void reloadItems() {
        pictureView.reloadItems();
    }

    /**
     * Builds a new root directory entry on every call, with the bucket id set to the app's client
     * uid.
     */
    @Override
    public DMFile getCurrentPath() {
        DMFile file = new DMFile();
        file.isDir = true;
        file.mPath = "/";
        file.mBucketId = App.getInstance().getClientUid();
        return file;
    }

    public List<DMFile> getAllFiles() {
        return pictureView.getAllFiles();
    }

    @Override
    public void reloadItemsSilently() {
        // Returns early when the fragment is not attached or the grid view is not bound.
        if (!isAdded() || pictureView == null) return;
            pictureView.reloadItemsSilently();
    }


    /**
     * In mode 3, Back leaves selection mode, posts EditStateEvent(false), and consumes the press.
     * Otherwise it falls through to the default handling.
     */
    @Override
    public boolean onBackPressedSupport() {
        boolean handled = true;
        if (pictureView.getMode() == 3) {
            pictureView.switchMode(1);
            BusProvider.getBus().post(new EditStateEvent(false));
        }else{
            handled = super.onBackPressedSupport();
        }
        return handled;
    }
    /**
     * Called with the presenter's result, which must not be null because its size is read. The
     * list is stored in the static field shared by all instances.
     */
    public void onGetBackupFiles(List<PicFile> files){
        mBackupFiles = files;
        mCountText.setText(String.format(_mActivity.getString(R.string.DM_Photos_Btn_Backup_Camera),""+files.size()));
    }
    /**
     * Called repeatedly during a pinch, so the factor from the last call sets the direction. A
     * factor of exactly 1.0 clears isScale.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (detector.getScaleFactor() > 1.0f) {
            isScale = true;
            zoomUpOrDown = true;
        } else if (detector.getScaleFactor() < 1.0f) {
            isScale = true;
            zoomUpOrDown = false;
        } else {
            isScale = false;
        }
        return true;
    }

    /**
     * Returning true lets the detector go on to report scale events for this gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    /**
     * Runs once per pinch. The layout manager is cast to GridLayoutManager, and the grid is
     * refreshed only when the column count actually changes.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if(isScale) {
            GridLayoutManager glm = (GridLayoutManager) pictureView.getPicView().getLayoutManager();
            if (zoomUpOrDown) {
                if (glm.getSpanCount() != 4) {
                    pictureView.setGlmSpanCount(4);
                    pictureView.notifyItemRangeChange();
                }
            } else {
                if (glm.getSpanCount() != 8) {
                    pictureView.setGlmSpanCount(8);
                    pictureView.notifyItemRangeChange();
                }
            }
        }
    }
}
