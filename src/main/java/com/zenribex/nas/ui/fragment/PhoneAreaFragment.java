/*
 * Shows a list of phone area codes read from a bundled JSON asset and returns the entry the user
 * taps. initData sets up the title bar and adapter, shows a progress dialog and starts
 * getPhoneAreaList. That method parses the asset on an IO thread and passes the list to
 * onGetPhoneAreaData on the main thread, which dismisses the dialog and fills the adapter. A tap
 * stores the chosen AreasBean under "AreasBean" as the fragment result and pops the page.
 */
package com.zenribex.nas.ui.fragment;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.nas.R;
import com.zenribex.nas.adapter.PhoneAreaAdapter;
import com.zenribex.nas.model.AreasBean;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PhoneAreaFragment extends SupportFragment {


    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.recyclerView)
    XRecyclerView recyclerView;

    private CircularProgressDialog mLoadingDialog;
    /**
     * Last list delivered by the loader. If reading failed partway, it holds whatever entries were
     * parsed before the failure.
     */
    private List<AreasBean> mAreas;

    public static PhoneAreaFragment newInstance() {
        Bundle args = new Bundle();
        PhoneAreaFragment fragment = new PhoneAreaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_area;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar.setTitle(getString(R.string.DM_Area_Code))
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _mActivity.onBackPressedSupport();
                    }
                })
                .hideTaskLayout()
                .hideEditLayout();


        // The adapter is created before the load starts, so onGetPhoneAreaData can hand it data as
        // soon as the data arrives.
        adapter = new PhoneAreaAdapter(_mActivity);
        adapter.setRecItemClick(new RecyclerItemCallback<AreasBean, PhoneAreaAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, AreasBean model, int tag, PhoneAreaAdapter.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                Bundle bundle = new Bundle();
                bundle.putSerializable("AreasBean", model);
                setFragmentResult(RESULT_OK, bundle);
                _mActivity.onBackPressedSupport();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.setAdapter(adapter);

        // The dialog stays up until onGetPhoneAreaData dismisses it.
        mLoadingDialog = new CircularProgressDialog(_mActivity);
        mLoadingDialog.show();

        getPhoneAreaList();

    }

    /**
     * Declared here but assigned in initData, before the list load begins.
     */
    private PhoneAreaAdapter adapter;


    private void getPhoneAreaList() {

        // Reading and parsing run on an IO thread. bindToLifecycle drops the subscription when the
        // fragment goes away. The result is observed on the main thread because the callback
        // touches views.
        Observable.create(new Observable.OnSubscribe<List<AreasBean>>() {
            @Override
            public void call(Subscriber<? super List<AreasBean>> subscriber) {

                // Collects entries as they are parsed. On any error the loop stops, and the
                // entries read so far are still emitted.
                List<AreasBean> areas = new ArrayList<>();

                try {

                    AssetManager am = _mActivity.getAssets();
                    InputStreamReader isr = new InputStreamReader(am.open("areacode.json"), "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so the lines are joined without them. JSON does
                    // not depend on line breaks outside of strings.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    isr.close();

                    JSONObject jsonObject = new JSONObject(sb.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("phoneAreaList");
                    // Each element needs both "country" and "code"; a missing key throws and ends
                    // the loop at that element. The code goes into area and the country name into
                    // msg.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp = jsonArray.getJSONObject(i);
                        String country = temp.getString("country");
                        String code = temp.getString("code");
                        AreasBean bean = new AreasBean();
                        bean.setArea(code);
                        bean.setMsg(country);
                        areas.add(bean);
                    }

                } catch (Exception e) {
                    // Failures are only printed. The subscriber still receives a list, possibly
                    // empty, so the dialog is dismissed either way.
                    e.printStackTrace();
                }


                subscriber.onNext(areas);
                subscriber.onCompleted();

            }
        })
                .subscribeOn(Schedulers.io())
                .compose(this.<List<AreasBean>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AreasBean>>() {
                    @Override
                    public void call(List<AreasBean> areasList) {
                        onGetPhoneAreaData(areasList);
                    }
                });
    }

    public void onGetPhoneAreaData(List<AreasBean> areasList) {
        // Must run on the main thread, because it dismisses the dialog and updates the adapter.
        mLoadingDialog.dismiss();
        mAreas = areasList;
        adapter.setData(mAreas);
    }
}
