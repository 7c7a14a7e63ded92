/*
 * Handles the guide step for binding over the local network. initData records the current network
 * type name. The next button goes to DeviceSearchFragment only when that name is "wifi"; otherwise
 * it opens the system Wi-Fi settings. onResume checks the type again, so returning from the
 * settings screen on Wi-Fi moves on to the search without another tap.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.nas.R;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.kit.Kits;

public class BindGuideThreeFragment extends SupportFragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Compared against the literal "wifi"; it holds the value from initData or from the last
     * onResume that saw a change.
     */
    private String mNetType;// 当前连接网络
    public static BindGuideThreeFragment newInstance() {
        Bundle args = new Bundle();
        BindGuideThreeFragment fragment = new BindGuideThreeFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Object newP() {
        return null;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_guide_three;
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        toolbar.setTitle(R.string.DM_MDNS_Title_Add_New);
        toolbar.setTitleTextColor(ContextCompat.getColor(_mActivity, R.color.black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();

            }
        });
        // The network type is captured here, and onResume compares against and updates this value.
        mNetType=Kits.NetWork.getNetworkTypeName(_mActivity);
    }
    @OnClick(R.id.btn_next)
    public void OnBtnClick(){
        // Uses the stored type, not a fresh lookup, so it depends on onResume having refreshed it
        // after any settings visit.
        if(mNetType.equals("wifi")){
            start(DeviceSearchFragment.newInstance());
        }else{
            // The user comes back from this screen through onResume, which handles the switch to
            // Wi-Fi.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        String type=Kits.NetWork.getNetworkTypeName(_mActivity);
        // A resume whose network type differs from the stored one updates it, and starts device
        // search when the new type is Wi-Fi.
        if(!type.equals(mNetType)){
            mNetType=type;
            if(type.equals("wifi")){
                start(DeviceSearchFragment.newInstance());
            }
        }

    }
}
