/*
 * Shows the album list, with a title bar and a loading indicator driven by the album view's begin
 * and end callbacks. Tapping an album builds a DMFile from its name, path and the bucket id of its
 * first shown file, then opens FilePictureFragment for it. Two bus subscriptions, both tied to the
 * fragment's lifecycle and observed on the main thread, keep the list current. An album change
 * event reloads the list, and cache callbacks go to the album view while the fragment is added.
 * onResume also reloads the list.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.model.DMAlbumInfo;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.R;
import com.zenribex.nas.event.FileAlbumChangeEvent;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FileAlbumView;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FileAlbumFragment extends SupportFragment {
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.albumView)
    FileAlbumView albumView;
    @BindView(R.id.layout_search)
    RelativeLayout mRlSearch;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_file;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Search is hidden on this screen.
        mRlSearch.setVisibility(View.GONE);
        // Sets the title, hides the edit, upload and task areas, and makes back call the
        // activity's onBackPressed.
        titleBar.setBaseTitle(R.string.DM_Pictures_Switch_Album).hideEditLayout().setUploadLayoutVisible(View.GONE).hideTaskLayout().showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });

        // begin and end show and hide the loading layout around album loading.
        albumView.setAlbumListener(new FileAlbumView.OnAlbumListener() {
            @Override
            public void begin() {
                layout_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onItemClick(int position, DMAlbumInfo item, RecyclerView.ViewHolder holder) {
                DMFile file = new DMFile();
                file.mName = item.mName;
                file.mPath = item.mPath;
                // The bucket id comes from the album's first shown file, so an album with an empty
                // mShowFiles list would throw here.
                file.mBucketId = item.mShowFiles.get(0).mBucketId;
                XLog.p("album user:" + file.mBucketId);
                start(FilePictureFragment.newInstance(file));
            }
        });
        // bindToLifecycle ends the subscription with the fragment, and observeOn moves delivery to
        // the main thread because the handler touches views.
        BusProvider.getBus().toObservable(FileAlbumChangeEvent.class)
                .compose(this.<FileAlbumChangeEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FileAlbumChangeEvent>() {
                    @Override
                    public void call(FileAlbumChangeEvent fileAlbumChangeEvent) {
                        albumView.reloadItems();
                    }
                });
        BusProvider.getBus().toObservable(CacheCallBackEvent.class)
                .compose(this.<CacheCallBackEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CacheCallBackEvent>() {
                    @Override
                    public void call(CacheCallBackEvent cacheCallBackEvent) {

                        Log.i("onCacheCallBack",cacheCallBackEvent.getType()+"-----"+cacheCallBackEvent.getFlag());

                        // Cache events can arrive after detach, so they reach the album view only
                        // while the fragment is added.
                        if (isAdded()) {
                            albumView.callInside(cacheCallBackEvent);
                        }
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from FilePictureFragment.
        albumView.reloadItems();

    }

    @Override
    public Object newP() {
        return null;
    }
}
