/*
 * Shows details of the device's remote connection as reported by the SDK. initData sets up the
 * title bar, then asks the app's device user for the info; the callback fills the connection type,
 * NAT value and remote IP. A failed request changes nothing, so the fields keep whatever the
 * layout shows.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.model.DMTutkInfo;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

import me.yokeyword.fragmentation.SupportFragment;

public class TutkInfoFragment extends SupportFragment {

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.tx_type)
    TextView tx_type;

    @BindView(R.id.tx_nat)
    TextView tx_nat;

    @BindView(R.id.tx_ip)
    TextView tx_ip;

    public static TutkInfoFragment newInstance() {
        Bundle args = new Bundle();
        TutkInfoFragment fragment = new TutkInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // The title is a fixed string here, not a string resource.
        titleBar.setTitle("远程连接模式信息")
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _mActivity.onBackPressedSupport();
                    }
                })
                .hideTaskLayout()
                .hideEditLayout();

        getTutkInfo();

    }

    private void getTutkInfo() {
        App.getInstance().getDeviceUser().getTutkInfo(new IDeviceUser.TutkInfoListener() {
            @Override
            public void onGetSuccess(DMTutkInfo dmTutkInfo) {
                // The reply can arrive after the fragment has been detached, so views are only
                // touched while it is still added.
                if (isAdded() && dmTutkInfo != null) {
                    // A null remote IP leaves the IP field unchanged.
                    if (dmTutkInfo.getRemoteIP() != null) {
                        tx_ip.setText(dmTutkInfo.getRemoteIP());
                    }
                    // The NAT value is a number and is turned into text by string concatenation.
                    tx_nat.setText(dmTutkInfo.getNat() + "");
                    // Modes 0, 1 and 2 each map to a fixed label; any other mode leaves the type
                    // field unchanged.
                    if (dmTutkInfo.getMode() == 0) {
                        tx_type.setText("P2P");
                    } else if (dmTutkInfo.getMode() == 1) {
                        tx_type.setText("服务器转发");
                    } else if (dmTutkInfo.getMode() == 2) {
                        tx_type.setText("内网");
                    }
                }
            }

            @Override
            public void onGetFailed(int errorCode) {

            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_tutk_info;
    }

    @Override
    public Object newP() {
        return null;
    }
}
