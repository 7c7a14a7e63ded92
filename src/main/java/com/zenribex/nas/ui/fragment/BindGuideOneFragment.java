/*
 * Shows the first step of the add-device guide: a two-page ViewPager of guide images chosen by the
 * device type argument, with a row of dots and a marker view that follows the swipe. initData
 * reads the type, inflates both pages, and builds one dot per page. After the first layout pass it
 * measures the spacing between dot 0 and dot 1 into pointWidth. The page listener then places the
 * marker at that spacing times the scroll position. The next button passes the same device type on
 * to BindGuideTwoFragment.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.ViewPaperAdapter;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

public class BindGuideOneFragment extends SupportFragment {
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.ll_point_group)
    LinearLayout ll_point_group;
    @BindView(R.id.view_guide_point)
    View guide_point;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tx_guide)
    TextView tx_guide;
    /**
     * Left-edge distance between neighbouring dots in pixels; it stays 0 until the first layout
     * pass has run.
     */
    private int pointWidth;
    private int deviceType;//设备类型

    /**
     * Stores the type under the DEVICETYPE key that initData reads back; the later guide and QR
     * fragments use the same key.
     */
    public static BindGuideOneFragment newInstance(int deviceType) {
        Bundle args = new Bundle();
        args.putInt("DEVICETYPE",deviceType);
        BindGuideOneFragment fragment = new BindGuideOneFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Object newP() {
        return null;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_guide_one;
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
        // Bundle.getInt returns 0 when the key is absent, so a fragment built without newInstance
        // behaves as type 0.
        deviceType = getArguments().getInt("DEVICETYPE");
        ArrayList<View> views = new ArrayList<View>();

        //view1
        View view1 = View.inflate(_mActivity, R.layout.bind_guide_view, null);
        ImageView img_view1=(ImageView)view1.findViewById(R.id.img_guide) ;
        // Type 0 loads the drawable as an animated GIF and type 1 as a still image; any other
        // value leaves the page without an image.
        if(deviceType==0){
            Glide.with(App.getContext()).load(R.drawable.bind_guide_2).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_view1);
        }else if(deviceType==1){
            Glide.with(App.getContext()).load(R.drawable.bind_guide_2_s3).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_view1);
        }


        View view2 = View.inflate(_mActivity, R.layout.bind_guide_view, null);
        ImageView img_view2=(ImageView)view2.findViewById(R.id.img_guide) ;
        if(deviceType==0){
            Glide.with(App.getContext()).load(R.drawable.bind_guide_3).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_view2);
        }else if(deviceType==1){
            Glide.with(App.getContext()).load(R.drawable.bind_guide_3_s3).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img_view2);
        }

        // Page order here is the order the adapter shows, and it also fixes which dot the marker
        // sits over.
        views.add(view1);
        views.add(view2);
        //viewPager的适配器
        ViewPaperAdapter vpAdapter = new ViewPaperAdapter(views);
        viewPager.setAdapter(vpAdapter);
        //监听ViewPager的页面切换事件
        viewPager.addOnPageChangeListener(new GuidePagerListener());
        //批量添加导航点
        for (int i = 0; i < 2; i++) {
            View point = new View(_mActivity);
            point.setBackgroundResource(R.drawable.shape_point_white);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Kits.Dimens.dpToPxInt(_mActivity, 8), Kits
                    .Dimens.dpToPxInt(_mActivity, 8));
            // Each dot after the first gets an 8dp left margin, so with 8dp dots their left edges
            // end up 16dp apart.
            if (i > 0) {
                params.leftMargin = Kits.Dimens.dpToPxInt(_mActivity, 8);
            }
            point.setLayoutParams(params);
            ll_point_group.addView(point);
        }
        //页面layout结束后的监听事件
        ll_point_group.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                XLog.p( "layout已经结束");
                // Removing the listener here makes the measurement run only once; child positions
                // are known only after layout, so this cannot be done inline.
                ll_point_group.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // For example, at a density of 3 the dots are 24px wide with a 24px gap, giving a
                // pointWidth of 48.
                pointWidth = ll_point_group.getChildAt(1).getLeft() - ll_point_group.getChildAt(0).getLeft();
                XLog.p( "圆点距离:" + pointWidth);
            }
        });
        tx_guide.setText(R.string.DM_MDNS_Remind_Port_Connection);
    }
    //页面切换事件处理
    class GuidePagerListener implements ViewPager.OnPageChangeListener {
        //页面正在滚动的回调
        @Override
        public void onPageScrolled(int position, float positionOffset, int arg2) {
            // The cast requires the marker's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams redparams = (RelativeLayout.LayoutParams) guide_point.getLayoutParams();
            //左边的距离
            //指定当前红色的坐标，对应着当前位置和当前移动到坐标的百分比
            int len = (int) (pointWidth * positionOffset + pointWidth *position);
            //左边的距离代表着点离左边的距离；
            redparams.leftMargin = len;
            //重新给他设置参数
            guide_point.setLayoutParams(redparams);
        }
        //页面跳转后的回调
        @Override
        public void onPageSelected(int position) {

        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
    @OnClick(R.id.btn_next)
    public void OnBtnClick(){
        // Hands the device type on so the next step picks the matching text and image.
        start(BindGuideTwoFragment.newInstance(deviceType));
    }
}
