/*
 * Shows picture albums in a FileAlbumView under a title bar and opens a tapped album's pictures in
 * EvenFilePictureFragment. initData hides the soft keyboard and the search layout, wires the title
 * bar's back button, and sets an album listener that shows the loading layout between begin and
 * end. Two bus subscriptions, bound to the lifecycle and observed on the main thread, reload the
 * albums on FileAlbumChangeEvent and, on EvenAlbumPoPEvent, forward the event and pop this
 * fragment. onResume also reloads the albums each time the fragment comes back to the front.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.zenribex.dmcsdk.model.DMAlbumInfo;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.R;
import com.zenribex.nas.event.EvenAlbumPoPEvent;
import com.zenribex.nas.event.FileAlbumChangeEvent;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FileAlbumView;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class EvenFileAlbumFragment extends SupportFragment {

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.albumView)
    FileAlbumView albumView;
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;
    @BindView(R.id.layout_search)
    RelativeLayout mRlSearch;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_file;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Hides any keyboard left open by the previous screen, using the window's decor view
        // token.
        InputMethodManager imm = (InputMethodManager)_mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if ( imm != null ) {
            imm.hideSoftInputFromWindow( _mActivity.getWindow().getDecorView().getWindowToken(), 0);
        }
        mRlSearch.setVisibility(View.GONE);
        // Shows only a back action, which delegates to the activity's back handling.
        titleBar.setBaseTitle(R.string.DM_Pictures_Switch_Album)
                .hideEditLayout()
                .setUploadLayoutVisible(View.GONE)
                .hideTaskLayout()
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _mActivity.onBackPressed();
                    }
                });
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
            public void onItemClick(int position, DMAlbumInfo model, RecyclerView.ViewHolder holder) {
                // The album is passed on as a DMFile carrying its name and path; the bucket id is
                // taken from the first file in mShowFiles.
                DMFile file =  new DMFile();
                file.mName = model.mName;
                file.mPath = model.mPath;
                file.mBucketId = model.mShowFiles.get(0).mBucketId;
                XLog.p("album user:" + file.mBucketId);
                start(EvenFilePictureFragment.newInstance(file));
            }
        });
        BusProvider.getBus().toObservable(FileAlbumChangeEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FileAlbumChangeEvent>() {
                    @Override
                    public void call(FileAlbumChangeEvent fileAlbumChangeEvent) {
                        albumView.reloadItems();
                    }
                });

        BusProvider.getBus().toObservable(EvenAlbumPoPEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EvenAlbumPoPEvent>() {
                    @Override
                    public void call(EvenAlbumPoPEvent event) {
                        // Posts the same event on the bus again before popping this fragment off
                        // the stack.
                        BusProvider.getBus().post(event);
                        pop();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the list current after returning from the picture
        // screen.
        albumView.reloadItems();
    }
}
