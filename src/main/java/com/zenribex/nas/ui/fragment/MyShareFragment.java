/*
 * Shows the list of files this device user has shared, loaded from the storage service, together
 * with a data-usage line from the user service. initData wires the title bar, the adapter and its
 * click callbacks, then starts both loads; their callbacks fill either the list or the empty view,
 * and the usage text. A long press or the title bar's edit button enters selection mode through
 * switchMode. Selection mode clears every item's selected flag and swaps the info bar for the task
 * bar; taps then toggle items, and updateSelect shows the count in the title. Delete asks for
 * confirmation, then cancelShare revokes the selected items on an IO thread and, on success,
 * returns to browsing and reloads the list. Back in selection mode returns to browsing instead of
 * leaving the screen.
 */
package com.zenribex.nas.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.model.DMShareInfo;
import com.zenribex.dmcsdk.model.DMSharePage;
import com.zenribex.dmcsdk.model.UserShareInfoResponse;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.ShareFileAdapter;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.util.FileInfoUtils;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyShareFragment extends SupportFragment {
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.dirView)
    XRecyclerView mList;
    @BindView(R.id.emptyRl)
    LinearLayout emptyRl;
    @BindView(R.id.emptyTextView)
    TextView emptyTextView;
    /**
     * Visible only while a share-page request is outstanding; both result callbacks hide it.
     */
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;
    /**
     * Task bar, holding the delete action; switchMode shows it only in mode 3.
     */
    @BindView(R.id.layout_task)
    LinearLayout layout_task;
    /**
     * Info bar, shown in mode 1; the whole bar is also the click target that opens the learn-more
     * page.
     */
    @BindView(R.id.layout_info)
    RelativeLayout layout_info;
    @BindView(R.id.tx_policy)
    TextView tx_policy;

    @BindView(R.id.tx_share_info)
    TextView tx_share_info;

    /**
     * Holds the DMShareInfo items. The selected flag on each item is the only selection state;
     * getSelectedFiles, select-all, the item callbacks and switchMode all read or write it.
     */
    private ShareFileAdapter mAdapter;
    /**
     * Created once in initData and reused for every cancelShare run.
     */
    private CircularProgressDialog loadingDialog;

    // 1 = normal browsing, 3 = selection (edit) mode
    private int mState = 1;

    /**
     * Takes no parameters, so the argument Bundle stays empty.
     */
    public static MyShareFragment newInstance() {
        Bundle args = new Bundle();

        MyShareFragment fragment = new MyShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_share;
    }

    @Override
    public Object newP() {
        // No presenter is used; all loading is done directly in this fragment.
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The title bar starts in browsing form: back button shown, upload and task areas hidden.
        titleBar.setBaseTitle(R.string.DM_Me_List_My_Share).setUploadLayoutVisible(View.GONE).showBackLayout().hideTaskLayout();
        titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
            @Override
            public void onClickBack(View v) {
                _mActivity.onBackPressedSupport();
            }

            @Override
            public void onClickCancel(View v) {
                // Leaves selection mode the same way onBackPressedSupport does when the mode is 3.
                switchMode(1);
                titleBar.switchMode(1);
                titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);
                if (layout_task.getVisibility() == View.VISIBLE) {
                    layout_task.setVisibility(View.GONE);
                    layout_info.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClickSelectAll(View v, boolean isSelected) {
                // Sets every item's flag to the title bar's select-all state, then redraws and
                // refreshes the count. With no data source, nothing changes.
                if (mAdapter.getDataSource() != null) {
                    Iterator<DMShareInfo> iter = mAdapter.getDataSource().iterator();
                    while (iter.hasNext()) {
                        if (isSelected) {
                            iter.next().selected = true;
                        } else {
                            iter.next().selected = false;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    updateSelect();
                }
            }

            @Override
            public void onClickTitle(View v) {
            }

            @Override
            public void onClickUpload(View v) {
            }

            @Override
            public void onClickEdit(View v) {
                // The title bar's edit button enters selection mode with nothing selected, because
                // switchMode(3) clears every flag.
                switchMode(3);
                titleBar.switchMode(3);
                titleBar.hideBackLayout();
            }

            @Override
            public void onClickTask(View v) {
            }
            @Override
            public void onClickAdmin(View view) {

            }

            @Override
            public void onClickUserChange(View view) {

            }

        });

        loadingDialog = new CircularProgressDialog(_mActivity);
        mAdapter = new ShareFileAdapter(_mActivity);
        mAdapter.setRecItemClick(new RecyclerItemCallback<DMShareInfo, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMShareInfo item, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, item, tag, holder);
                // Taps only toggle selection in mode 3; in browsing mode nothing happens beyond
                // the superclass call.
                if (getMode() == 3) {
                    item.selected = !item.selected;
                    mAdapter.notifyDataSetChanged();
                    updateSelect();
                }
            }

            @Override
            public void onItemLongClick(int position, DMShareInfo item, int tag, RecyclerView.ViewHolder holder) {
                super.onItemLongClick(position, item, tag, holder);
                // A long press in browsing mode enters selection mode and selects the pressed
                // item. The order matters: switchMode(3) first clears all flags, so the toggle
                // then turns this item's flag from false to true and the title shows a count of 1.
                if (getMode() == 1) {
                    switchMode(3);
                    item.selected = !item.selected;
                    mAdapter.notifyDataSetChanged();
                    titleBar.switchMode(3);
                    titleBar.hideBackLayout();
                    updateSelect();
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(mAdapter);

        // Wraps the learn-more string in u tags so that Html.fromHtml renders it underlined.
        tx_policy.setText(Html.fromHtml("<u>" + getString(R.string.DM_Share_Learn_More) + "</u>"));

        // The two requests run independently, and their callbacks may arrive in either order.
        getShareData();
        getUserShareInfo();
    }

    /**
     * Fills tx_share_info with current and maximum usage. On failure or error the result is only
     * logged, and the text keeps its layout value.
     */
    private void getUserShareInfo(){
        App.getInstance().getUserService().getUserShareInfo(new UserService.UserShareInfoListener() {
            @Override
            public void onGetUserShareInfoFail(int error, String msg) {
                Logger.d("onGetUserShareInfoFail:" + error);
            }

            @Override
            public void onGetUserShareInfoSuccess(UserShareInfoResponse.DataBean data) {
                // The format string receives the current flow first and the maximum flow second,
                // each converted to a readable size by FileInfoUtils.
                String text = String.format(getString(R.string.DM_Share_Data_Usage),
                        FileInfoUtils.getLegibilityFileSize(data.getCurUseFlow()),
                        FileInfoUtils.getLegibilityFileSize(data.getMaxUseFlow()));
                tx_share_info.setText(text);
            }

            @Override
            public void onUserShareInfoError(Exception e) {
                e.printStackTrace();
                Logger.d("onUserShareInfoError:" + e.getMessage());
            }
        });
    }

    private void getShareData() {
        layout_loading.setVisibility(View.VISIBLE);
        // Shows the spinner, then asks the storage service for the share page, passing 0 for both
        // numeric arguments.
        App.getInstance().getDeviceUser().getStorageService().getShareFilePageAsync(0,0, new IStorageService.ShareFilePageListener() {
            @Override
            public void onGetSuccess(DMSharePage data) {
                layout_loading.setVisibility(View.GONE);
                // A null page or a total count of 0 shows the empty view with its message.
                // Otherwise the page's files replace the adapter data.
                if (data != null && data.getTotalCount() > 0) {
                    mAdapter.setData(data.files);
                    mList.setVisibility(View.VISIBLE);
                    emptyRl.setVisibility(View.GONE);
                }else {
                    emptyRl.setVisibility(View.VISIBLE);
                    emptyTextView.setText(R.string.DM_Remind_Phone_Null);
                    mList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGetFailed(int error) {
                // On failure only the spinner is hidden; the list and the empty view keep their
                // previous visibility.
                layout_loading.setVisibility(View.GONE);
            }
        });
    }

    public int getMode() {
        return mState;
    }

    /**
     * Mode 1 shows the info bar. Mode 3 clears every selected flag and shows the task bar. Any
     * other value only updates mState. In every case the adapter is given the new state and
     * redrawn.
     */
    public void switchMode(int state) {
        mState = state;
        if (state == 1) {
            layout_task.setVisibility(View.GONE);
            layout_info.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            if (mAdapter != null) {
               Iterator<DMShareInfo> iter = mAdapter.getDataSource().iterator();
                    while (iter.hasNext()) {
                      iter.next().selected = false;
                    }
            }
            layout_info.setVisibility(View.GONE);
            layout_task.setVisibility(View.VISIBLE);
        }
        mAdapter.setState(state);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the selection through getSelectedFiles and inserts it, as a string, into the title
     * format. For example, two flagged items give the format filled with "2".
     */
    private void updateSelect() {
        int num = getSelectedFiles().size();
        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num),"" + num));
    }

    /**
     * Builds a new list on each call, in adapter order. It is empty when there is no data source
     * or nothing is flagged.
     */
    public List<DMShareInfo> getSelectedFiles() {
        List<DMShareInfo> mPathList = new ArrayList<DMShareInfo>();
        if (mAdapter.getDataSource() != null) {
            for (DMShareInfo item : mAdapter.getDataSource()) {
                if (item.selected) {
                    mPathList.add(item);
                }
            }
        }
        return mPathList;
    }

    /**
     * Opens WebActivity with TITLE and URL extras. The binding class attaches this handler to the
     * whole info bar.
     */
    @OnClick(R.id.layout_info)
    void onClickPolicy() {
        Intent intent = new Intent(_mActivity, WebActivity.class);
        intent.putExtra("TITLE", getString(R.string.DM_Me_Lab_Function_Share));
        intent.putExtra("URL", "https://www.vendor.example/document/71.html?contentOnly");
        startActivity(intent);
    }

    @OnClick(R.id.task_delete)
    void onPressDelete() {
        // With nothing selected, a toast is shown and no dialog opens.
        List list = getSelectedFiles();
        if (list.size() == 0) {
            Toast.makeText(_mActivity, R.string.DM_FileOP_Warn_Select_File, Toast.LENGTH_SHORT).show();
        }else {
            showConfirmDialog();
        }
    }

    /**
     * The cancel button has an empty handler. Only the confirm button starts cancelShare.
     */
    private void showConfirmDialog() {
        MessageDialog builder = new MessageDialog(_mActivity);
        builder.setTitleContent(_mActivity.getString(R.string.DM_Remind_Tips));
        builder.setMessage(_mActivity.getString(R.string.DM_Me_Share_Tip_Revoke_Share));
        builder.setLeftBtn(_mActivity.getString(R.string.DM_Control_Cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setRightBtn(_mActivity.getString(R.string.DM_Control_Definite),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelShare();
            }
        });
        builder.show();
    }

    private void cancelShare() {
        loadingDialog.show();
        // On an IO thread, calls cancelShare for each selected item in order and stops at the
        // first non-zero return, emitting false; calls made before it are not undone here. It
        // emits true only when every call returns 0, and also when the selection is empty.
        // bindToLifecycle ends the subscription with the fragment's lifecycle, and the result is
        // observed on the main thread.
        Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean result = true;
                // The selection is read on the IO thread, from the adapter data as it stands when
                // the job starts.
                List<DMShareInfo> list = getSelectedFiles();
                for (DMShareInfo item : list) {
                    int ret = App.getInstance().getDeviceUser().getStorageService().cancelShare(item);
                    if (ret != 0) {
                        result = false;
                        break;
                    }
                }

                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).compose(MyShareFragment.this.<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        loadingDialog.dismiss();
                        if (result) {
                            Toast.makeText(_mActivity, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
                            // Called while the mode is 3, this leaves selection mode rather than
                            // the screen. The list is then reloaded from the service.
                            onBackPressedSupport();
                            getShareData();
                        }else {
                            Toast.makeText(_mActivity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean onBackPressedSupport() {
        boolean result = true;
        if (getMode() == 3) {
            switchMode(1);
            titleBar.switchMode(1);
            titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);
            if (layout_task.getVisibility() == View.VISIBLE) {
                layout_task.setVisibility(View.GONE);
                layout_info.setVisibility(View.VISIBLE);
            }
        }else{
            result = super.onBackPressedSupport();
        }
        return  result;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }
}
