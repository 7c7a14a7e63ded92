/*
 * Lets the user pick a share group to copy a list of files into. The files arrive as a serialized
 * PassingFileList. The group list is loaded from the native SDK on an io thread and then shown, or
 * an empty panel is shown instead. The list is loaded once at setup and again on pull-to-refresh
 * and on each ShareGroupChangeEvent from the bus. Tapping a group with tag 0 asks for confirmation
 * and copies the files into a folder named after that group in the public bucket; a copy result of
 * 0 returns RESULT_OK and closes the screen.
 */
package com.zenribex.nas.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.trello.rxlifecycle.android.FragmentEvent;
import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMShareGroupInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.ShareGroupAdapter;
import com.zenribex.nas.event.ShareGroupChangeEvent;
import com.zenribex.nas.filemanager.CopyTaskAboutSG;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShareGoupFragment extends SupportFragment {

    @BindView(R.id.titleBar) BaseTitleBar titleBar;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.dirView) XRecyclerView mList;
    @BindView(R.id.emptyRl) LinearLayout emptyRl;
    @BindView(R.id.emptyTextView) TextView emptyTextView;
    @BindView(R.id.layout_loading) LinearLayout layout_loading;

    private ShareGroupAdapter mAdapter;
    private List<DMFile> files;

    /**
     * Written on the io thread in getGroupData and read on the main thread in its subscriber; it
     * is replaced only when the SDK returns a non-null array.
     */
    List<DMShareGroupInfo> shareGroupInfos;

    public static ShareGoupFragment newInstance(PassingFileList list) {
        Bundle args = new Bundle();
        args.putSerializable("FILES", list);
        ShareGoupFragment fragment = new ShareGoupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_group;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        PassingFileList list = (PassingFileList) getArguments().getSerializable("FILES");

        // files must contain at least one entry for the create-group button, because it names the
        // new group after files.get(0).
        files = list.getFiles();

        titleBar.hideEditLayout()
                .hideTaskLayout()
                .hidePlusBtn()
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _mActivity.onBackPressed();
                    }
                })
                .setNewShareGroup(R.string.DM_shareGroup_createNew, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // DM_Open_To_AirDisk_Files is used as a format string; for example, if the
                        // first file is a.jpg, that name fills its placeholder, and the result is
                        // passed as the new group's name.
                        String name  = String.format(_mActivity.getString(R.string.DM_Open_To_AirDisk_Files),files.get(0).getName());
                        start(CreateShareGroupFragment.newInstance(name));
                    }
                });
        titleBar.setBaseTitle(R.string.DM_shareGoup);

        // A cache size of 0 keeps no off-screen item views, so items scrolled back into view are
        // bound again through the adapter.
        mList.setItemViewCacheSize(0);
        mAdapter = new ShareGroupAdapter(_mActivity, true);
        mAdapter.setRecItemClick(new RecyclerItemCallback<DMShareGroupInfo, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMShareGroupInfo item, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, item, tag, holder);
                // Only tag 0 opens the add-files dialog; any other tag shows a not-allowed toast
                // instead.
                if (tag == 0) {
                    showMessageDialog(item);
                }else {
                    Toast.makeText(_mActivity, R.string.DM_shareGroup_notAllowModify, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onItemLongClick(int position, DMShareGroupInfo item, int tag, RecyclerView.ViewHolder holder) {
                super.onItemLongClick(position, item, tag, holder);
            }
        });
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGroupData();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(mAdapter);


        getGroupData();

        // bindToLifecycle ends this subscription at the lifecycle event paired with the current
        // one, so change events stop triggering reloads once the fragment is torn down.
        BusProvider.getBus().toObservable(ShareGroupChangeEvent.class)
                .compose(this.<ShareGroupChangeEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareGroupChangeEvent>() {
                    @Override
                    public void call(ShareGroupChangeEvent event) {
                        getGroupData();
                    }
                });
    }

    /**
     * Shows the loader, fetches the group list off the main thread and emits only its size; the
     * subscriber reads the list itself from shareGroupInfos. For example, an array of 3 groups
     * emits 3 and the list is shown, while null emits 0 and the empty panel appears.
     * bindUntilEvent(DESTROY_VIEW) drops the result if the view is already gone, so the bound
     * views are not touched afterwards.
     */
    public void getGroupData(){
        layout_loading.setVisibility(View.VISIBLE);
        Observable
                .create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        DMShareGroupInfo[] dmShareGroupInfos = DMNativeAPIs.getInstance().nativeGetShareGroupList();
                        if(dmShareGroupInfos != null) {
                            shareGroupInfos = new ArrayList<>(Arrays.asList(dmShareGroupInfos));
                            subscriber.onNext(shareGroupInfos.size());
                        }else {
                            subscriber.onNext(0);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        layout_loading.setVisibility(View.GONE);
                        mRefreshLayout.setRefreshing(false);
                        if(result != 0){
                            mAdapter.setData(shareGroupInfos);
                            mList.setVisibility(View.VISIBLE);
                            emptyRl.setVisibility(View.GONE);
                        }else {
                            emptyRl.setVisibility(View.VISIBLE);
                            emptyTextView.setText("无共享组");
                            mList.setVisibility(View.GONE);

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        layout_loading.setVisibility(View.GONE);
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Builds the copy destination before the dialog opens: a DMFile whose path is "/" plus the
     * group name (group "Team" gives "/Team"), in the public bucket taken from App.
     */
    private void showMessageDialog(DMShareGroupInfo item) {
        final DMFile dmFile = new DMFile();
        dmFile.mPath = "/" + item.getName();
        dmFile.mBucketId = App.getInstance().getPublicUid();
        MessageDialog builder = new MessageDialog(_mActivity);
        builder.setTitleContent(_mActivity.getString(R.string.DM_Remind_Tips));
        String message = _mActivity.getString(R.string.DM_shareGroup_whetherAddFileToGroup);
        builder.setMessage(message);
        builder.setLeftBtn(_mActivity.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setRightBtn(_mActivity.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a result of 0 counts as success: the fragment sets RESULT_OK with an empty
                // bundle and goes back, while any other result leaves this screen open.
                new CopyTaskAboutSG(_mActivity,true, files, dmFile).execute(new CopyTaskAboutSG.OnCopyFinishListener() {
                    @Override
                    public void onCopyFinish(int result) {
                        XLog.p("copyfragment result:" + result);
                        if (result == 0) {
                            Bundle bundle = new Bundle();
                            setFragmentResult(RESULT_OK, bundle);
                            _mActivity.onBackPressedSupport();
                        }
                    }
                });
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }
}
