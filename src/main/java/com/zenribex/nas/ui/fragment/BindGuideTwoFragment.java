/*
 * Second guide step: shows a start-up instruction text and image for the device type passed in,
 * then hands the type on to BindQRCodeOneFragment.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zenribex.nas.R;

import me.yokeyword.fragmentation.SupportFragment;

public class BindGuideTwoFragment extends SupportFragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tx_guide)
    TextView tx_guide;
    @BindView(R.id.img_guide)
    ImageView img_guide;
    private int deviceType;//设备类型

    public static BindGuideTwoFragment newInstance(int deviceType) {
        Bundle args = new Bundle();
        args.putInt("DEVICETYPE",deviceType);
        BindGuideTwoFragment fragment = new BindGuideTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Object newP() {
        return null;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_guide_two;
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
        // A missing DEVICETYPE key reads as 0.
        deviceType = getArguments().getInt("DEVICETYPE");
        // Type 0 gets an animated GIF and its own text, and type 1 a still image and the S3 text.
        // For any other value, this code sets neither the text nor the image.
        if(deviceType==0) {
            tx_guide.setText(R.string.DM_MDNS_Remind_How_Start_Device);
            Glide.with(getContext()).load(R.drawable.bind_guide_1).asGif().into(img_guide);
        }else if(deviceType==1){
            tx_guide.setText(R.string.DM_MDNS_Remind_How_Start_Device_S3);
            Glide.with(getContext()).load(R.drawable.bind_guide_1_s3).into(img_guide);
        }

    }
    @OnClick(R.id.btn_next)
    public void OnBtnClick(){
        // Keeps the device type flowing through the chain of guide fragments.
        start(BindQRCodeOneFragment.newInstance(deviceType));


    }
}
