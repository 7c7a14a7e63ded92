/*
 * Shows the USB tasks reported by the native SDK for the path passed in. The list is fetched on
 * open, on pull-to-refresh, on each ShareGroupChangeEvent, every 2 seconds from a Timer, and after
 * a detail screen returns RESULT_OK. Each fetch goes through getTaskData: the native call runs on
 * the io scheduler and stores the list in the shared usbTaskInfos field, then the main thread
 * shows either that list or the empty view. Leaving the screen cancels the timer and posts a
 * USBTaskNumEvent.
 */
package com.zenribex.nas.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.USBTaskInfo;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.USBTaskAdapter;
import com.zenribex.nas.event.ShareGroupChangeEvent;
import com.zenribex.nas.event.USBTaskNumEvent;
import com.zenribex.nas.ui.widget.BaseTitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class USBTaskListFragment extends SupportFragment {
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;
    /**
     * Created in initData and cancelled in onDestroyView and onBackPressedSupport. A cancelled
     * Timer cannot be rescheduled, so polling only restarts when initData runs again.
     */
    private Timer timer;
    @BindView(R.id.emptyRl)
    LinearLayout emptyRl;
    @BindView(R.id.emptyTextView)
    TextView emptyTextView;
    @BindView(R.id.dirView)
    XRecyclerView mList;
    private USBTaskAdapter mAdapter;
    /**
     * Both values come from the fragment arguments. path is handed to nativeGetUsbTaskList on
     * every fetch, and name goes to the adapter and to each detail screen.
     */
    String path;
    String name;
    /**
     * Written on an io thread inside getTaskData and read on the main thread when the size
     * arrives. A null native result leaves the previous list here, but the UI then takes the empty
     * branch and never reads it.
     */
    List<USBTaskInfo> usbTaskInfos;

    /**
     * Arguments are stored under the "path" and "name" keys that initData reads back, so the
     * values survive fragment re-creation.
     */
    public static USBTaskListFragment newInstance(String sPath, String name) {

        Bundle args = new Bundle();
        args.putString("path", sPath);
        args.putString("name", name);
        USBTaskListFragment fragment = new USBTaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        path = getArguments().getString("path");
        name = getArguments().getString("name");
        titleBar.hideEditLayout().hideTaskLayout().hidePlusBtn().showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count event is posted before navigating back, so listeners can refresh their
                // USB task count.
                BusProvider.getBus().post(new USBTaskNumEvent());
                _mActivity.onBackPressed();
            }
        });
        titleBar.setBaseTitle(R.string.DM_USB_Title_Task);
        mAdapter = new USBTaskAdapter(_mActivity,name);
        mAdapter.setRecItemClick(new RecyclerItemCallback<USBTaskInfo, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, USBTaskInfo model, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);

                // Request code 1000. onFragmentResult does not check the code; any RESULT_OK
                // result triggers a reload.
                startForResult(USBTaskDetailFragment.newInstance(model,name), 1000);

            }

            @Override
            public void onItemLongClick(int position, USBTaskInfo model, int tag, RecyclerView.ViewHolder holder) {
                super.onItemLongClick(position, model, tag, holder);
            }
        });
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"),Color.RED,Color.GREEN);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops in the getTaskData subscriber whether the result is empty or
                // not.
                getTaskData();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(mAdapter);
        // The loading layout is hidden again by the first getTaskData result, including an empty
        // one.
        layout_loading.setVisibility(View.VISIBLE);
        getTaskData();
        //监听事件
        BusProvider.getBus().toObservable(ShareGroupChangeEvent.class)
                .compose(this.<ShareGroupChangeEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareGroupChangeEvent>() {
                    // bindToLifecycle ties this bus subscription to the fragment lifecycle, so
                    // group changes stop reloading once the fragment is gone.
                    @Override
                    public void call(ShareGroupChangeEvent event) {
                        getTaskData();
                    }
                });

        // 定时监听
        timer =new Timer();
        // First run after 2000 ms, then every 2000 ms on the Timer's own thread. That thread only
        // subscribes; the native call runs on the io scheduler and view updates on the main
        // thread. The timer is cancelled in onBackPressedSupport and onDestroyView.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getTaskData();
            }
        }, 2000, 2000);
    }
    /**
     * Emits only a count, and the list itself travels through the usbTaskInfos field. Several
     * calls can overlap, for example a timer tick during a pull-to-refresh, and each one replaces
     * the field when its native call returns.
     */
    public void getTaskData(){

        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                USBTaskInfo[] usbTaskInfos1= DMNativeAPIs.getInstance().nativeGetUsbTaskList(path);
                if (usbTaskInfos1!=null){
                    // The array is copied into a new ArrayList, so the adapter gets a fresh list
                    // object on each successful fetch. An empty array emits 0 and is shown as the
                    // empty state, the same as null.
                    usbTaskInfos= new ArrayList<USBTaskInfo>(Arrays.asList(usbTaskInfos1));
                    subscriber.onNext(usbTaskInfos.size());
                }else {
                    subscriber.onNext(0);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer length) {
                        // Results can arrive after the fragment is detached, for example from a
                        // tick that started before the timer was cancelled. This check skips view
                        // access in that case.
                        if (isAdded()) {
                            layout_loading.setVisibility(View.GONE);
                            mRefreshLayout.setRefreshing(false);
                            // For example, a 3-element result sets the adapter data and shows the
                            // list, while 0 hides the list and shows the fixed empty text.
                            if (length != 0){
                                mAdapter.setData(usbTaskInfos);
                                mList.setVisibility(View.VISIBLE);
                                emptyRl.setVisibility(View.GONE);
                            }else {
                                emptyRl.setVisibility(View.VISIBLE);
                                emptyTextView.setText("无任务");
                                mList.setVisibility(View.GONE);
                            }
                        }
                    }
                });

    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // Stops further ticks before the views are released; a fetch already started is caught by
        // the isAdded check.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_usb_task_list;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public boolean onBackPressedSupport() {
        if (timer !=null){
            timer.cancel();
        }
        // This event is also posted by the title bar back button before it calls onBackPressed.
        BusProvider.getBus().post(new USBTaskNumEvent());
        return super.onBackPressedSupport();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            layout_loading.setVisibility(View.VISIBLE);
            getTaskData();
        }
    }
}
