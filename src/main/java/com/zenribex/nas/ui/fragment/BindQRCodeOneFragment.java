/*
 * Guide step before QR scanning: shows a scan hint and an image for the device type, plus a link
 * to bind another way. On next it asks for the camera permission before opening
 * BindQRCodeTwoFragment. The permission result arrives asynchronously through the observable from
 * getRxPermissions, so navigation happens in the callback rather than in the click handler itself.
 */
package com.zenribex.nas.ui.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zenribex.nas.R;

import me.yokeyword.fragmentation.SupportFragment;

import rx.functions.Action1;

public class BindQRCodeOneFragment extends SupportFragment {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.img_guide)
    ImageView img_guide;
    @BindView(R.id.tx_guide)
    TextView tx_guide;
    @BindView(R.id.code_by_input)
    TextView code_by_input;
    private int deviceType;//设备类型

    public static BindQRCodeOneFragment newInstance(int deviceType) {
        Bundle args = new Bundle();
        args.putInt("DEVICETYPE", deviceType);
        BindQRCodeOneFragment fragment = new BindQRCodeOneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_qr_code_one;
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
        // A missing key reads as 0.
        deviceType = getArguments().getInt("DEVICETYPE");
        // Both types set the same hint string; only the image resource differs.
        if (deviceType == 0) {
            tx_guide.setText(R.string.DM_Bind_Tip_Scan_QR_Code_S3);
            Glide.with(getContext()).load(R.drawable.img_qr_scan).into(img_guide);
        } else if (deviceType == 1) {
            tx_guide.setText(R.string.DM_Bind_Tip_Scan_QR_Code_S3);
            Glide.with(getContext()).load(R.drawable.img_qr_scan_s3).into(img_guide);
        }
        // Parsed as HTML so markup in the string renders as styled text.
        code_by_input.setText(Html.fromHtml(getString(R.string.DM_Bind_Tip_Enter_BC_Code)));

    }

    @OnClick(R.id.code_by_input)
    public void onClickInputCode() {
        // Leaves the QR path for the local-network guide, which leads to device search.
        start(BindGuideThreeFragment.newInstance());
    }

    @OnClick(R.id.btn_next)
    public void OnBtnClick() {
        // The Boolean is true only when the permission is granted; a denial shows a toast and
        // keeps the user on this screen.
        getRxPermissions().request(Manifest.permission.CAMERA)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            start(BindQRCodeTwoFragment.newInstance(deviceType));

                        } else {
                            Toast.makeText(getActivity(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
