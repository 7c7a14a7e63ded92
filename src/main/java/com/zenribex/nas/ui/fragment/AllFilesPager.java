/*
 * Shows one page of a file browser. When the page is created offline it only shows a help panel;
 * otherwise it connects an AllFileExploreView to a loading overlay, tap and long-press handling,
 * and several bus events. initData reads the "OFFLINE" argument and does all the setup in one
 * pass. Taps either toggle selection (mode 3) or open files by category through
 * FileOperationHelper, and directory changes are broadcast only while this page holds the
 * user-visible hint. File delete, rename and move matching runs on the io scheduler, and the
 * result is applied to dirView on the main thread; the IFileExplorer methods mostly delegate to
 * dirView.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.R;
import com.zenribex.nas.event.BackEvent;
import com.zenribex.nas.event.DirChangeEvent;
import com.zenribex.nas.event.EditStateEvent;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.event.FileSelectedEvent;
import com.zenribex.nas.event.SearchEndEvent;
import com.zenribex.nas.event.UMountUSBEvent;
import com.zenribex.nas.event.USBFileEvent;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.IFileExplorer;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.widget.AllFileExploreView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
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

public class AllFilesPager extends SupportFragment implements IFileExplorer{

    /**
     * Cookie returned by dirView.attachAodListener and given back to AodPlayer.removeListener in
     * onDestroyView; it stays 0 when the page was created offline, because the attach call is only
     * made on the online path.
     */
    private long cookie_aodStatus;
    @BindView(R.id.dirView)
    AllFileExploreView dirView;
    @BindView(R.id.layout_loading)
    LinearLayout mLoadingView;
    @BindView(R.id.layout_file)
    LinearLayout layout_file;

    @BindView(R.id.layout_private_empty)
    LinearLayout layout_private_empty;

    @BindView(R.id.layout_offline)
    View layout_offline;

    @BindView(R.id.tx_help)
    TextView tx_help;

    /**
     * Last value passed to setUserVisibleHint; onDirStateChange posts DirChangeEvent only while it
     * is true.
     */
    private boolean isVisibleToUser;
    private boolean mOffLine;

    /**
     * Use this factory rather than the bare constructor, because initData reads the offline flag
     * back from the arguments under the same "OFFLINE" key.
     */
    public static AllFilesPager newInstance(boolean offLine) {
        Bundle args = new Bundle();
        args.putBoolean("OFFLINE", offLine);
        AllFilesPager fragment = new AllFilesPager();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState){
        mOffLine =  getArguments().getBoolean("OFFLINE");
        // Offline path: only the help panel is shown, and none of the listeners, bus subscriptions
        // or the initial reload below are set up.
        if(mOffLine){
            layout_offline.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            layout_file.setVisibility(View.GONE);
            String offTip = getString(R.string.DM_Error_Help);
            // The help string is parsed as HTML, so markup inside the resource is displayed
            // formatted rather than as raw tags.
            tx_help.setText(Html.fromHtml(offTip));
        }else{
            layout_offline.setVisibility(View.GONE);
            layout_file.setVisibility(View.VISIBLE);
            // Keep the cookie so onDestroyView can detach the same listener.
            cookie_aodStatus = dirView.attachAodListener();
            dirView.addDirViewStateChangeListener(new AllFileExploreView.DirViewStateChangeListener() {
                @Override
                public void begin() {
                    // begin and end bracket each dirView load, so the overlay is visible exactly
                    // while a listing is loading.
                    mLoadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void end() {
                    mLoadingView.setVisibility(View.GONE);
                }

                @Override
                public void onItemClick(int position, DMFile item, RecyclerView.ViewHolder viewHolder) {
                    // In mode 3 a tap toggles the item's selection instead of opening it, and
                    // FileSelectedEvent is posted after every toggle.
                    if(getMode()==3) {
                        // public folder and USB entries cannot be selected
                        if (item.mName.equals(getString(R.string.DM_All_Folder_Public)) || item.mBucketId == 65533L)
                            return;
                        // The selected flag lives on the DMFile object itself, so the whole
                        // adapter is redrawn to reflect it.
                        item.selected = !item.selected;
                        dirView.notifyDataSetChanged();
                        BusProvider.getBus().post(new FileSelectedEvent());

                    }else {
                        // Entries with bucket id 65533 are never opened here; the item is
                        // forwarded as a USBFileEvent instead.
                        if(item.mBucketId == 65533L){
                            BusProvider.getBus().post(new USBFileEvent(item));
                            return;
                        }
                        // The branches below look at sibling entries (subtitles, the picture set,
                        // the music playlist), so nothing is opened until a listing is loaded.
                        if(dirView.getAllFiles() == null)
                            return;
                        if (!item.isDir()) {
                            if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                                // The video is opened together with the subtitle files found among
                                // the current directory's entries.
                                ArrayList<String> suttitleList = FileOperationHelper.getInstance().getSubtilesInCurrentPath(dirView.getAllFiles());
                                FileOperationHelper.getInstance().openVideo(_mActivity, item, suttitleList);
                            } else if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                                // Builds a list of only the picture entries and maps the tapped
                                // adapter position to its index in that list. This assumes
                                // position indexes getAllFiles directly. Example: entries [dir,
                                // pic, txt, pic], tap at position 3, gives fileList [pic, pic] and
                                // index 1. If no picture sits at position, index stays -1.
                                int index = -1;
                                ArrayList<DMFile> fileList = new ArrayList<>();
                                for (int loop = 0; loop < dirView.getAllFiles().size(); loop++) {
                                    DMFile tmp = dirView.getAllFiles().get(loop);
                                    if (tmp.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                                        fileList.add(tmp);
                                        if (loop == position) {
                                            index = fileList.size() - 1;
                                        }
                                    }
                                }
                                XLog.p("index:" + index);
                                FileOperationHelper.getInstance().openPicture(_mActivity, fileList, index);
                            } else if (item.mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                                // The tapped track is opened with the full paths of every music
                                // entry in this directory, in listing order, as its companion
                                // list.
                                List<String> paths = getCurrentMusicFiles(dirView.getAllFiles());
                                FileOperationHelper.getInstance().openMusic(_mActivity, item, paths);
                            } else if (item.mType == DMFileCategoryType.E_BOOK_CATEGORY
                                    || item.mType == DMFileCategoryType.E_SOFTWARE_CATEGORY || item.mType == DMFileCategoryType.E_ZIP_CATEGORY) {
                                // Books, software and archives are told apart by extension,
                                // ignoring case. For example, "Notes.TXT" goes to openTxt and
                                // "a.PDF" goes to openPDF; anything else in these categories goes
                                // to openOthers.
                                String extention = Kits.File.getFileExtension(item.getName());
                                if (extention.equalsIgnoreCase("txt")) {
                                    FileOperationHelper.getInstance().openTxt(_mActivity, item);
                                } else if (extention.equalsIgnoreCase("pdf")) {
                                    FileOperationHelper.getInstance().openPDF(_mActivity, item);
                                }else
                                    FileOperationHelper.getInstance().openOthers(_mActivity, item);
                            } else {
                                // Any other category falls through to openUnknown.
                                FileOperationHelper.getInstance().openUnknown(_mActivity, item);
                            }
                        } else {
                            // Directories open in place; dirView then reports the new path through
                            // onDirStateChange.
                            dirView.gotoSubPage(item);
                        }
                    }
                }

                @Override
                public void onItemLongClick(int position, DMFile item, RecyclerView.ViewHolder viewHolder) {
                    // A long press only acts in mode 1 and not on bucket 65533 entries. It
                    // switches to mode 3, toggles the pressed item and posts EditStateEvent(true);
                    // onBackPressedSupport undoes the mode switch.
                    if(dirView.getMode() == 1&&item.mBucketId!=65533L) {
                        dirView.switchMode(3);
                        item.selected = !item.selected;
                        dirView.notifyDataSetChanged();
                        BusProvider.getBus().post(new EditStateEvent(true));
                    }

                }

                @Override
                public void onDirStateChange(int state, DMFile currentPath , List<DMFile> upperList) {
                    // When the upper list is a single entry named like the public folder string,
                    // dirView shrinks to its content height and the private-empty panel shows
                    // below it. Otherwise dirView fills its parent and the panel is hidden. Each
                    // branch resets both dimensions, so switching back and forth always restores
                    // the full layout.
                    if(upperList!=null && upperList.size()==1 && upperList.get(0).mName.equals(_mActivity.getString(R.string.DM_All_Folder_Public))){
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dirView.getLayoutParams();
                        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        dirView.setLayoutParams(layoutParams);
                        layout_private_empty.setVisibility(View.VISIBLE);
                    }else{
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dirView.getLayoutParams();
                        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        dirView.setLayoutParams(layoutParams);
                        layout_private_empty.setVisibility(View.GONE);
                    }
                    // The name may be null; it is logged either way and passed on unchanged in the
                    // DirChangeEvent.
                    String name = currentPath.getName();
                    if(name!=null) {
                        XLog.p("onDirStateChange name:" + name);
                    }else{
                        XLog.p("onDirStateChange name null");
                    }
                    // Only the page whose last visibility hint was true broadcasts the path
                    // change.
                    if(isVisibleToUser)
                        BusProvider.getBus().post(new DirChangeEvent(name));


                }
            });



            // Every subscription composes bindToLifecycle, so it ends with the fragment, and
            // observes on the main thread because it touches views. A bus BackEvent runs the same
            // back handling as the system back key.
            BusProvider.getBus().toObservable(BackEvent.class).compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BackEvent>() {
                        @Override
                        public void call(BackEvent event) {
                            onBackPressedSupport();
                        }
                    });

            BusProvider.getBus().toObservable(SearchEndEvent.class).compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<SearchEndEvent>() {
                        @Override
                        public void call(SearchEndEvent event) {
                            // Navigates to the path the search ended on; if dirView then reports
                            // an extra upper level, removeUpperPath drops it.
                            dirView.gotoSubPage(event.getPath());
                            if (dirView.isHadSubUpper()) {
                                dirView.removeUpperPath();
                            }
                        }
                    });

            BusProvider.getBus().toObservable(UMountUSBEvent.class).compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UMountUSBEvent>() {
                        @Override
                        public void call(UMountUSBEvent event) {
                            // Unmounting USB storage triggers a full reload of the current
                            // listing.
                            dirView.reloadItems();
                        }
                    });


            // onBackpressureBuffer queues change events when the main thread falls behind, instead
            // of failing the subscription.
            BusProvider.getBus().toObservable(FileChangeEvent.class).compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onBackpressureBuffer()
                    .subscribe(new Action1<FileChangeEvent>() {
                        @Override
                        public void call(final FileChangeEvent event) {
                            // Events are ignored when the page is offline, not visible, null, or
                            // of type ADD. DELETE, UPDATE and MOVE are each handled only when a
                            // listing is loaded.
                            if (!mOffLine&&isVisible() && event != null && event.getType() != FileChangeEvent.ADD) {
                                if (event.getType() == FileChangeEvent.DELETE && dirView.getAllFiles() != null) {
                                    Observable.create(new Observable.OnSubscribe<List<DMFile>>() {
                                        @Override
                                        public void call(Subscriber<? super List<DMFile>> subscriber) {
                                            List<DMFile> removeList = new ArrayList<DMFile>();
                                            // The list is copied so the io thread iterates a
                                            // snapshot. The DMFile objects are still shared, so
                                            // the leading-slash normalisation below rewrites the
                                            // entries dirView holds.
                                            List<DMFile> list = new CopyOnWriteArrayList<DMFile>(dirView.getAllFiles());
                                            for (DMFile s : event.getFile()) {
                                                for (DMFile t : list) {
                                                    // Listing paths are given a leading "/" so they
                                                    // compare equal to event paths; for example,
                                                    // "a/b.jpg" becomes "/a/b.jpg". A match needs both
                                                    // the path and the bucket id to be equal.
                                                    if (!t.mPath.startsWith("/")) {
                                                        t.mPath = "/"+t.mPath;
                                                    }
                                                    // There is no break here, so every listing entry
                                                    // matching any deleted file is collected.
                                                    if (s.mPath.equals(t.mPath) && s.mBucketId==t.mBucketId) {
                                                        removeList.add(t);
                                                    }
                                                }
                                            }
                                            // Emits exactly once, with an empty list when nothing
                                            // matched, and then completes.
                                            subscriber.onNext(removeList);
                                            subscriber.onCompleted();
                                        }
                                    }).subscribeOn(Schedulers.io()).compose(AllFilesPager.this.<List<DMFile>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<DMFile>>() {
                                        @Override
                                        public void call(List<DMFile> removeList) {
                                            // Removal is applied on the main thread, after the
                                            // io-thread match.
                                            dirView.removeFile(removeList);
                                        }
                                    });


                                }else if (event.getType() == FileChangeEvent.UPDATE  && dirView.getAllFiles() != null) {
                                    Observable.create(new Observable.OnSubscribe<DMFile>() {
                                        @Override
                                        public void call(Subscriber<? super DMFile> subscriber) {
                                            // For UPDATE, only the first entry matching the source
                                            // path and bucket is taken. null is emitted when
                                            // nothing matches, and the subscriber skips that case.
                                            DMFile matched = null;
                                            List<DMFile> list = new CopyOnWriteArrayList<DMFile>(dirView.getAllFiles());
                                            for (DMFile t : list) {
                                                if (!t.mPath.startsWith("/")) {
                                                    t.mPath = "/"+t.mPath;
                                                }
                                                if (event.getSrcPath().mPath.equals(t.mPath) && event.getSrcPath().mBucketId == t.mBucketId) {
                                                    matched = t;
                                                    break;
                                                }
                                            }
                                            subscriber.onNext(matched);
                                            subscriber.onCompleted();
                                        }
                                    }).subscribeOn(Schedulers.io()).compose(AllFilesPager.this.<DMFile>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DMFile>() {
                                        @Override
                                        public void call(DMFile t) {
                                            if (t != null) {
                                                // dirView receives the matched listing entry and the
                                                // event's destination to apply the change.
                                                dirView.updateFile(t, event.getDesPath());
                                            }
                                        }
                                    });
                                }else if (event.getType() == FileChangeEvent.MOVE  && dirView.getAllFiles() != null) {
                                    Observable.create(new Observable.OnSubscribe<List<DMFile>>() {
                                        @Override
                                        public void call(Subscriber<? super List<DMFile>> subscriber) {
                                            List<DMFile> removeList = new ArrayList<DMFile>();
                                            List<DMFile> list = new CopyOnWriteArrayList<DMFile>(dirView.getAllFiles());
                                            // For MOVE, the inner loop breaks after the first
                                            // match, so each moved file removes at most one entry
                                            // from this listing.
                                            for (DMFile s : event.getSrcFiles()) {
                                                for (DMFile t : list) {
                                                    if (!t.mPath.startsWith("/")) {
                                                        t.mPath = "/" + t.mPath;
                                                    }
                                                    if (s.mPath.equals(t.mPath) && s.mBucketId == t.mBucketId) {
                                                        removeList.add(t);
                                                        break;
                                                    }
                                                }
                                            }
                                            subscriber.onNext(removeList);
                                            subscriber.onCompleted();
                                        }
                                    }).subscribeOn(Schedulers.io()).compose(AllFilesPager.this.<List<DMFile>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<DMFile>>() {
                                        @Override
                                        public void call(List<DMFile> file) {
                                            // Matched entries are removed here and not re-added,
                                            // so moved files disappear from this listing.
                                            if (file != null) {
                                                dirView.removeFile(file);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });



            BusProvider.getBus().toObservable(CacheCallBackEvent.class).compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CacheCallBackEvent>() {
                        @Override
                        public void call(CacheCallBackEvent event) {
                            // Cache callbacks are dropped while MainFragment.hidden or
                            // FileFragment.hidden is set, or while FileFragment.mPrePos is
                            // non-zero.
                            if(MainFragment.hidden|| FileFragment.hidden || FileFragment.mPrePos!=0){
                                return;
                            }
                            Log.i("onCacheCallBack", event.getType()+"AllFilesPager"+event.getFlag());
                            // isAdded guards against forwarding to dirView once the fragment has
                            // left its activity.
                            if(isAdded())
                                dirView.callInside(event);
                        }
                    });



            // The first load runs only after the listener and subscriptions are registered, so its
            // begin/end and onDirStateChange callbacks reach them.
            if(!mOffLine)
                dirView.reloadItems();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Objects newP() {
        return null;
    }

    /**
     * The click is wired by the generated view binding; the page address is passed to WebActivity
     * under the "URL" extra.
     */
    @OnClick(R.id.tx_help)
    public void onPressHelp(){
        Intent intent = new Intent(_mActivity, WebActivity.class);
        intent.putExtra("URL", "https://docs.example/document/67.html?contentOnly");
        startActivity(intent);
    }

    /**
     * Back is handled in order: leave mode 3 and post EditStateEvent(false), then go up one
     * directory, and only then fall back to the default. Returning true marks the press as
     * consumed.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (dirView.getMode() == 3) {
            dirView.switchMode(1);
            BusProvider.getBus().post(new EditStateEvent(false));
            return true;
        }else if (dirView.isCanToUpper()) {
            dirView.toUpperPath();
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    /**
     * Collects full paths of music entries in listing order; returns an empty list when there are
     * none. files must not be null.
     */
    List<String> getCurrentMusicFiles(List<DMFile> files){
        List<String> list = new ArrayList<>();
        for(int loop=0;loop<files.size();loop++){
            if(files.get(loop).mType== DMFileCategoryType.E_MUSIC_CATEGORY){
                String path = FileOperationHelper.getInstance().getFullPath(files.get(loop));
                list.add(path);
            }
        }
        return list;
    }

    /**
     * Returns dirView's own list rather than a copy; it can be null before the first load, which
     * is why the handlers above check it.
     */
    public List<DMFile> getCurrentFiles(){
        return dirView.getAllFiles();

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_all_file;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with attachAodListener in initData.
        AodPlayer.getInstance().removeListener(cookie_aodStatus);
    }

    @Override
    public boolean useEventBus() {
        // Opts this fragment into the bus integration of its base class.
        return true;
    }

    @Override
    public int getMode() {
        // Reports mode 3 when the views are not bound.
        return dirView != null ? dirView.getMode() : 3;
    }

    @Override
    public void switchMode(int mode) {
        // Does nothing while the views are unbound.
        if (dirView != null) {
            dirView.switchMode(mode);
        }
    }

    @Override
    public void selectAll() {
        // Posts FileSelectedEvent just as a single-item toggle does, so bulk and single selection
        // notify the same way.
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
        // Recorded for the DirChangeEvent gate in onDirStateChange.
        this.isVisibleToUser = isVisibleToUser;
    }
}
