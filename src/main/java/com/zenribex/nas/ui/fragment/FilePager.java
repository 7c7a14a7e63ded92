/*
 * Shows one category of NAS files in a FileExploreView and keeps that list in step with file
 * events from the app-wide bus. newInstance stores an offline flag and the category ordinal in the
 * arguments, and initData reads them back. Offline, it shows only the offline layout. Otherwise it
 * wires the view's listener, three lifecycle-bound bus subscriptions and a first reload. Taps open
 * files by kind or toggle selection. Delete, rename and move events are matched against a snapshot
 * of the shown files on an io thread, and the results are applied to the view on the main thread.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.R;
import com.zenribex.nas.event.DirChangeEvent;
import com.zenribex.nas.event.EditStateEvent;
import com.zenribex.nas.event.FileAlbumEvent;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.event.FileSelectedEvent;
import com.zenribex.nas.event.MusicPlayInfoEvent;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.ui.widget.FileExploreView;
import com.umeng.analytics.MobclickAgent;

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
 * Also acts as the IFileExplorer for its page, forwarding mode, selection and reload calls to
 * dirView; the getters return null when the views are not bound.
 */
public class FilePager extends SupportFragment implements IFileExplorer {
    /**
     * Read from the OFFLINE argument in initData. When true, the listener, subscriptions and
     * reload are never set up, and the FileChangeEvent handler also checks it.
     */
    private boolean mOffLine;
    @BindView(R.id.layout_loading)
    LinearLayout mLoadingView;
    @BindView(R.id.dirView)
    FileExploreView dirView;
    @BindView(R.id.layout_offline)
    View layout_offline;
    /**
     * Ordinal of the DMFileCategoryType this page lists, compared with each event file's
     * mType.ordinal() to decide whether the file matches directly or only as a directory; it stays
     * 0 on an offline page.
     */
    private int mFileType;
    public static final String PAGER_TYPE = "PAGER_TYPE";

    public FilePager() {
    }

    /**
     * The category is stored by ordinal, so reading it back depends on DMFileCategoryType keeping
     * the same constant order.
     */
    public static FilePager newInstance(boolean offLine, DMFileCategoryType dmFileCategoryType) {
        Bundle args = new Bundle();
        args.putBoolean("OFFLINE", offLine);
        args.putInt(PAGER_TYPE, dmFileCategoryType.ordinal());
        FilePager fragment = new FilePager();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view from the superclass may still have a parent; detaching it lets the container
        // add it without Android throwing for a child that already has a parent.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_type_file;
    }

    @Override
    public Object newP() {
        return null;
    }


    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Expects arguments set by newInstance; without them getArguments() returns null and this
        // line throws.
        mOffLine = getArguments().getBoolean("OFFLINE");
        // The offline branch ends here with no listener, subscriptions or reload, so dirView stays
        // empty and hidden.
        if (mOffLine) {
            layout_offline.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            dirView.setVisibility(View.GONE);
        } else {
            layout_offline.setVisibility(View.GONE);
            dirView.setVisibility(View.VISIBLE);
            mFileType = getArguments().getInt(PAGER_TYPE);
            dirView.setFileType(mFileType);
            // begin and end show and hide the loading overlay around each load done by dirView.
            dirView.addDirViewStateChangeListener(new FileExploreView.DirViewStateChangeListener() {
                @Override
                public void begin() {
                    mLoadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void end() {
                    mLoadingView.setVisibility(View.GONE);
                }

                @Override
                public void onItemClick(int position, DMFile file, RecyclerView.ViewHolder holder) {
                    // In mode 3 a tap toggles the file's selection, redraws and posts
                    // FileSelectedEvent. On a picture page, the album-switch entry, recognised by
                    // its localized name, is never toggled.
                    if (getMode() == 3) {
                        if (mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal() && file.mName.equals(getString(R.string.DM_Pictures_Switch_Album))) {
                            return;
                        }
                        file.selected = !file.selected;
                        FilePager.this.dirView.notifyDataSetChanged();
                        BusProvider.getBus().post(new FileSelectedEvent());
                    } else {
                        // Outside mode 3 the album-switch entry logs an analytics event and posts
                        // FileAlbumEvent. Other files are opened by category, and only when the
                        // view has a file list.
                        if (mFileType == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal() && file.mName.equals(getString(R.string.DM_Pictures_Switch_Album))) {
                            MobclickAgent.onEvent(_mActivity, "Photo_Album");
                            BusProvider.getBus().post(new FileAlbumEvent());
                        } else if (dirView.getAllFiles() != null) {
                            if (file.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                                // Subtitle paths found among the current files are handed to the
                                // player with the video.
                                ArrayList<String> subList = FileOperationHelper.getInstance().getSubtilesInCurrentPath(dirView.getAllFiles());
                                FileOperationHelper.getInstance().openVideo(_mActivity, file, subList);
                            } else if (file.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                                // The viewer receives only the pictures, so the tapped adapter
                                // position is remapped to an index among them. Example: files
                                // [dir, pic, doc, pic] tapped at position 3 give two pictures and
                                // selectPos 1. selectPos stays -1 if the tapped row is not a
                                // picture.
                                int selectPos = -1;
                                ArrayList<DMFile> dmFilePictures = new ArrayList<>();
                                for (int i = 0; i < dirView.getAllFiles().size(); i++) {
                                    DMFile file2 = dirView.getAllFiles().get(i);
                                    if (file2.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                                        dmFilePictures.add(file2);
                                        if (i == position) {
                                            selectPos = dmFilePictures.size() - 1;
                                        }
                                    }
                                }
                                FileOperationHelper.getInstance().openPicture(_mActivity, dmFilePictures, selectPos);
                            } else if (file.mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                                // Every music file in the current list is passed as the playlist
                                // with the tapped song.
                                List<String> paths = getCurrentMusicFiles(dirView.getAllFiles());
                                FileOperationHelper.getInstance().openMusic(_mActivity, file, paths);
                            } else {
                                // Other files are chosen by extension, compared without case, so
                                // "NOTES.TXT" opens as text and anything not txt or pdf goes to
                                // openOthers.
                                String extension = Kits.File.getFileExtension(file.getName());
                                if (extension.equalsIgnoreCase("txt")) {
                                    FileOperationHelper.getInstance().openTxt(_mActivity, file);
                                } else if (extension.equalsIgnoreCase("pdf")) {
                                    FileOperationHelper.getInstance().openPDF(_mActivity, file);
                                } else {
                                    FileOperationHelper.getInstance().openOthers(_mActivity, file);
                                }
                            }
                        }
                    }

                }

                @Override
                public void onItemLongClick(int position, DMFile file, RecyclerView.ViewHolder holder) {
                    // A long tap acts only in mode 1: it switches to mode 3, toggles the pressed
                    // file and posts EditStateEvent(true). In every other mode it does nothing.
                    if (dirView.getMode() == 1) {
                        dirView.switchMode(3);
                        file.selected = !file.selected;
                        dirView.notifyDataSetChanged();
                        BusProvider.getBus().post(new EditStateEvent(true));
                    }
                }

                @Override
                public void onDirStateChange(int state, DMFile path, List<DMFile> files) {
                    // DirChangeEvent is posted only while setUserVisibleHint last reported this
                    // page as visible, so pages out of view stay silent.
                    if (isVisibleToUser)
                        BusProvider.getBus().post(new DirChangeEvent(path.getName(), dirView.getFileType()));
                }
            });

            // The subscription ends with the fragment's lifecycle. onBackpressureBuffer queues
            // events that arrive faster than they are consumed, instead of failing.
            BusProvider.getBus().toObservable(FileChangeEvent.class)
                    .compose(this.<FileChangeEvent>bindToLifecycle())
                    .onBackpressureBuffer()
                    .subscribe(new Action1<FileChangeEvent>() {
                        @Override
                        public void call(FileChangeEvent event) {
                            XLog.p("isAdded():"+isAdded());
                            XLog.p("event.getType():"+event.getType());
                            // ADD events are ignored. Each other type is applied only while online
                            // and added, and only if the view already has a file list.
                            if (!mOffLine && isAdded() && event!=null && event.getType() != FileChangeEvent.ADD) {
                                if (event.getType() == FileChangeEvent.DELETE && dirView.getAllFiles() != null) {
                                    deleteListInType(event.getFile());
                                } else if (event.getType() == FileChangeEvent.UPDATE && dirView.getAllFiles() != null) {
                                    // A renamed file of this page's category is matched directly.
                                    // A renamed directory instead re-roots every listed file
                                    // beneath it. Any other rename is ignored.
                                    if(event.getSrcPath().mType.ordinal() == mFileType)
                                     updateFileInType(event.getSrcPath(),event.getDesPath());
                                    else if(event.getSrcPath().isDir)
                                        updateDirInType(event.getSrcPath(),event.getDesPath());

                                } else if (event.getType() == FileChangeEvent.MOVE && dirView.getAllFiles() != null) {
                                    updateListInType(event.getSrcFiles(),event.getDesFiles());
                                }
                            }

                        }
                    });

            // Any playback info change redraws the list.
            BusProvider.getBus().toObservable(MusicPlayInfoEvent.class)
                    .compose(this.<MusicPlayInfoEvent>bindToLifecycle())
                    .subscribe(new Action1<MusicPlayInfoEvent>() {
                        @Override
                        public void call(MusicPlayInfoEvent musicPlayInfoEvent) {
                            dirView.notifyDataSetChanged();
                        }
                    });
            // Handled on the main thread and forwarded to dirView only when MainFragment and
            // FileFragment are both not hidden, FileFragment.mPrePos is not 0 and this fragment is
            // still added.
            BusProvider.getBus().toObservable(CacheCallBackEvent.class)
                    .compose(this.<CacheCallBackEvent>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CacheCallBackEvent>() {
                        @Override
                        public void call(CacheCallBackEvent cacheCallBackEvent) {
                            if (!MainFragment.hidden && !FileFragment.hidden&&FileFragment.mPrePos!=0) {
                                Log.i("onCacheCallBack", cacheCallBackEvent.getType() + "FilePager" + cacheCallBackEvent.getFlag());
                                if (isAdded())
                                    dirView.callInside(cacheCallBackEvent);
                            }
                        }
                    });
            // Runs after the listener and subscriptions exist, so the begin and end callbacks of
            // this first load reach the overlay.
            reloadItems();
        }

    }

    /**
     * Finds, on an io thread, the listed files that a delete event removed, then removes them from
     * dirView on the main thread. A deleted file of this category removes at most one entry. A
     * deleted directory removes every entry whose parent is that directory or lies beneath it.
     */
    private void deleteListInType(List<DMFile> files){
        Observable.create(new Observable.OnSubscribe<List<DMFile>>() {
            @Override
            public void call(Subscriber<? super List<DMFile>> subscriber) {
                List<DMFile> removeList = new ArrayList<>();
                // Iterating a copy reads a fixed snapshot, so main-thread changes to the view's
                // list cannot break the loop. The DMFile objects themselves are still shared.
                List<DMFile> list = new CopyOnWriteArrayList<>(dirView.getAllFiles());

                for (DMFile f:files){
                    // Paths are given a leading '/' before comparing, on both event files and
                    // listed files. This rewrites mPath in place, so the view's own entries change
                    // too. Example: "Music/a.mp3" becomes "/Music/a.mp3".
                    if (!f.mPath.startsWith("/")) {
                        f.mPath = "/" + f.mPath;
                    }
                    if(f.mType.ordinal() == mFileType){
                        for(DMFile file:list){
                            if (!file.mPath.startsWith("/")) {
                                file.mPath = "/" + file.mPath;
                            }
                            // Bucket id and normalized path must both match; break stops at the
                            // first hit.
                            if(file.mBucketId == f.mBucketId && file.mPath.equals(f.mPath)){
                                removeList.add(file);
                                break;
                            }
                        }
                    }else if(f.isDir){
                        for(DMFile file:list){
                            if (!file.mPath.startsWith("/")) {
                                file.mPath = "/" + file.mPath;
                            }
                            // Unlike the file case there is no break, because a directory can
                            // cover many entries; the test uses the entry's parent path.
                            if(file.mBucketId == f.mBucketId && isUnderDir(file.getParent(), f.mPath)){
                                removeList.add(file);
                            }
                        }
                    }
                }

                // Emits exactly one list, which may be empty; removeFile still receives it.
                subscriber.onNext(removeList);
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io())
        .compose(this.<List<DMFile>>bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<DMFile>>() {
            @Override
            public void call(List<DMFile> removeList) {
                dirView.removeFile(removeList);
            }
        });
    }

    /**
     * Looks for the one listed entry equal to srcFile by bucket id and normalized path, then
     * passes it with desFile to dirView.updateFile on the main thread.
     */
    private void updateFileInType(DMFile srcFile,DMFile desFile){
        Observable.create(new Observable.OnSubscribe<DMFile>() {
            @Override
            public void call(Subscriber<? super DMFile> subscriber) {
                DMFile update = null;
                if (!srcFile.mPath.startsWith("/")) {
                    srcFile.mPath = "/" + srcFile.mPath;
                }
                List<DMFile> list = new CopyOnWriteArrayList<>(dirView.getAllFiles());
                for(DMFile file:list){
                    if (!file.mPath.startsWith("/")) {
                        file.mPath = "/" + file.mPath;
                    }
                    if(srcFile.mType.ordinal() == mFileType && file.mBucketId == srcFile.mBucketId && file.mPath.equals(srcFile.mPath)){
                        update = file;
                        break;
                    }
                }
                // update stays null when nothing matches, and the handler below then does nothing.
                subscriber.onNext(update);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(this.<DMFile>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFile>() {
                    @Override
                    public void call(DMFile update) {
                        if(update != null)
                            dirView.updateFile(update,desFile);
                    }
                });
    }

    /**
     * For every listed file beneath srcFile's path, this builds a replacement DMFile. The
     * replacement swaps the leading srcFile path for desFile's and copies the other fields.
     */
    private void updateDirInType(DMFile srcFile,DMFile desFile){
       // Emits two lists matched by position, old entries at index 0 and replacements at index 1,
       // which dirView.updateFile receives in that order.
       Observable.create(new Observable.OnSubscribe<List<List<DMFile>>>() {
           @Override
           public void call(Subscriber<? super List<List<DMFile>>> subscriber) {
               List<DMFile> updateList = new ArrayList<>();
               List<DMFile> list = new CopyOnWriteArrayList<>(dirView.getAllFiles());

               if (!srcFile.mPath.startsWith("/")) {
                   srcFile.mPath = "/" + srcFile.mPath;
               }
               for (DMFile file : list) {
                   if (!file.mPath.startsWith("/")) {
                       file.mPath = "/" + file.mPath;
                   }
                   if (file.mBucketId == srcFile.mBucketId && isUnderDir(file.getParent(), srcFile.mPath)) {
                       updateList.add(file);
                   }
               }
               List<DMFile> desList = new ArrayList<>();
               for (DMFile file : updateList) {
                   // Cuts off srcFile's path length and prefixes desFile's path. Example: src
                   // "/Music/old", des "/Music/new" and entry "/Music/old/a/b.mp3" give
                   // "/Music/new/a/b.mp3".
                   String path = desFile.mPath + file.mPath.substring(srcFile.mPath.length());
                   XLog.p("update path:"+path);
                   // The replacement keeps the entry's own bucket id and name; only the leading
                   // path changes.
                   DMFile desPath = new DMFile(path, file.mBucketId);
                   desPath.mName = file.mName;
                   desPath.mType = file.mType;
                   desPath.mUri = file.mUri;
                   XLog.p("update uri:"+desPath.mUri);
                   desPath.mLastModify = file.mLastModify;
                   desPath.mLocation = file.mLocation;
                   desPath.mSize = file.mSize;
                   desPath.isDir = file.isDir;
                   desList.add(desPath);
               }
               List<List<DMFile>> ret = new ArrayList<>();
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
                   public void call(List<List<DMFile>> ret) {
                       dirView.updateFile(ret.get(0), ret.get(1));
                   }
               });
    }



    /**
     * True when parent is dir itself or lies beneath it. Adding '/' before the prefix test keeps
     * siblings apart: for dir "/a", parent "/a/b" matches but "/ab" does not; a dir already ending
     * in '/' is used as is.
     */
    private static boolean isUnderDir(String parent, String dir) {
        return parent.equals(dir) || parent.startsWith(dir.endsWith("/") ? dir : dir + "/");
    }

    /**
     * Handles a move event by building the old and new pairs with getUpdateList on an io thread,
     * then applying them to dirView on the main thread.
     */
    private void updateListInType(List<DMFile> srcFiles,List<DMFile> desFiles){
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
                   public void call(List<List<DMFile>> ret) {
                       dirView.updateFile(ret.get(0), ret.get(1));
                   }
               });
    }

    /**
     * srcFiles and desFiles must line up by index, since each destination is found through
     * srcFiles.indexOf(f). A category file yields at most one pair, with the desFiles entry itself
     * as the replacement. A directory yields one pair per listed file beneath it.
     */
    private List<List<DMFile>> getUpdateList(List<DMFile> srcFiles,List<DMFile> desFiles){
        List<List<DMFile>> ret = new ArrayList<>();
        List<DMFile> updateList = new ArrayList<>();
        List<DMFile> desList = new ArrayList<>();
        List<DMFile> list = new CopyOnWriteArrayList<>(dirView.getAllFiles());

        for (DMFile f:srcFiles){
            if (!f.mPath.startsWith("/")) {
                f.mPath = "/" + f.mPath;
            }
            if(f.mType.ordinal() == mFileType){
                for(DMFile file:list){
                    if (!file.mPath.startsWith("/")) {
                        file.mPath = "/" + file.mPath;
                    }
                    if(file.mBucketId == f.mBucketId && file.mPath.equals(f.mPath)){
                        updateList.add(file);
                        desList.add(desFiles.get(srcFiles.indexOf(f)));
                        break;
                    }
                }
            }else if(f.isDir){
                for(DMFile file:list){
                    if (!file.mPath.startsWith("/")) {
                        file.mPath = "/" + file.mPath;
                    }
                    if(file.mBucketId == f.mBucketId && isUnderDir(file.getParent(), f.mPath)){
                        updateList.add(file);
                        DMFile des = desFiles.get(srcFiles.indexOf(f));
                        // Re-roots the entry under the destination. Example: f "/A/dir",
                        // destination "/B/dir" and entry "/A/dir/x.jpg" give "/B/dir/x.jpg", with
                        // the destination's bucket id.
                        String path = des.mPath + file.mPath.substring(f.mPath.length());
                        XLog.p("update path:"+path);
                        DMFile desPath = new DMFile(path, des.mBucketId);
                        desPath.mName = file.mName;
                        desPath.mType = file.mType;
                        desPath.mUri = file.mUri;
                        XLog.p("update uri:"+desPath.mUri);
                        desPath.mLastModify = file.mLastModify;
                        desPath.mLocation = file.mLocation;
                        desPath.mSize = file.mSize;
                        desPath.isDir = file.isDir;
                        desList.add(desPath);
                    }
                }
            }
        }
        // Index 0 holds the listed entries and index 1 their replacements, paired by position;
        // both lists are empty when nothing matched.
        ret.add(0,updateList);
        XLog.p("getupdatelist:"+updateList.size());
        ret.add(desList);
        return ret;
    }

    /**
     * Collects the full paths of the music files in list order, or returns an empty list when
     * there are none.
     */
    List<String> getCurrentMusicFiles(List<DMFile> mFiles) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mFiles.size(); i++) {
            if (mFiles.get(i).mType == DMFileCategoryType.E_MUSIC_CATEGORY)
                list.add(FileOperationHelper.getInstance().getFullPath(mFiles.get(i)));
        }
        return list;
    }


    /**
     * Unlike the getters below, getMode and switchMode do not check dirView for null, so they need
     * bound views.
     */
    @Override
    public int getMode() {
        return this.dirView.getMode();
    }

    @Override
    public void switchMode(int mode) {
        this.dirView.switchMode(mode);
    }

    /**
     * After changing the view's selection, posts FileSelectedEvent, just as a tap in mode 3 does.
     */
    @Override
    public void selectAll() {
        this.dirView.selectAll();
        BusProvider.getBus().post(new FileSelectedEvent());
    }

    @Override
    public void unselectAll() {
        this.dirView.unselectAll();
        BusProvider.getBus().post(new FileSelectedEvent());
    }

    @Override
    public List<DMFile> getSelectedFiles() {
        // Null only when the views are not bound.
        return dirView != null ? dirView.getSelectedFiles() : null;
    }

    @Override
    public void reloadItems() {
        if (dirView != null)
            dirView.reloadItems();
    }

    @Override
    public DMFile getCurrentPath() {
        return dirView != null ? dirView.getCurrentPath() : null;
    }

    @Override
    public void reloadItemsSilently() {
        if (dirView != null)
            dirView.reloadItemsSilently();
    }

    /**
     * Holds the last value passed to setUserVisibleHint, false until the first call; read by
     * onDirStateChange.
     */
    private boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    /**
     * get current pager files
     */
    public List<DMFile> getCurrentFiles() {
        // Returns whatever dirView holds, or null when the views are not bound.
        return dirView != null ? dirView.getAllFiles() : null;
    }
}
