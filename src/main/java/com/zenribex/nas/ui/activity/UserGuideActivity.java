/*
 * Shows six guide pages in a ViewPager, with a row of dots and a highlight dot that follows the
 * swipe, and picks Chinese or English images by locale. The highlight's position is computed from
 * pointWidth, the measured spacing between dots, which is known only after the first layout pass.
 * The start button appears only on the last page. Pressing it clears the GUIDE preference, so
 * SplashActivity skips the guide from then on, and opens ConnectActivity.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.zenribex.nas.R;
import com.zenribex.nas.adapter.ViewPaperAdapter;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.StatusBarUtil;

import java.util.ArrayList;

import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

public class UserGuideActivity extends BaseSupportActivity {
    @BindView(R.id.vp_guide)
    ViewPager mViewPager;
    @BindView(R.id.ll_point_group)
    LinearLayout ll_point_group;
    @BindView(R.id.btn_go)
    Button mBtnGo;
    private ViewPaperAdapter vpAdapter;
    @BindView(R.id.view_guide_point)
    View guide_point;
    private int pointWidth;

    @Override
    public void initData(Bundle savedInstanceState) {
        View view1 = View.inflate(this, R.layout.guide_view, null);
        View view2 = View.inflate(this, R.layout.guide_view, null);
        View view3 = View.inflate(this, R.layout.guide_view, null);
        View view4 = View.inflate(this, R.layout.guide_view, null);
        View view5 = View.inflate(this, R.layout.guide_view, null);
        View view6 = View.inflate(this, R.layout.guide_view, null);
        // Every page inflates the same guide_view layout; only the image set into tv_pic differs.
        if (AndroidConfig.isZh()) {
            ((ImageView) view1.findViewById(R.id.tv_pic)).setImageResource(R.drawable.guide1);
            ((ImageView) view2.findViewById(R.id.tv_pic)).setImageResource(R.drawable.guide2);
            ((ImageView) view3.findViewById(R.id.tv_pic)).setImageResource(R.drawable.guide3);
            ((ImageView) view4.findViewById(R.id.tv_pic)).setImageResource(R.drawable.guide4);
            ((ImageView) view5.findViewById(R.id.tv_pic)).setImageResource(R.drawable.guide5);
            ((ImageView) view6.findViewById(R.id.tv_pic)).setImageResource(R.drawable.guide6);
        } else {
            ((ImageView) view1.findViewById(R.id.tv_pic)).setImageResource(R.drawable.guide1_en);
            ((ImageView) view2.findViewById(R.id.tv_pic)).setImageResource(R.drawable.guide2_en);
            ((ImageView) view3.findViewById(R.id.tv_pic)).setImageResource(R.drawable.guide3_en);
            ((ImageView) view4.findViewById(R.id.tv_pic)).setImageResource(R.drawable.guide4_en);
            ((ImageView) view5.findViewById(R.id.tv_pic)).setImageResource(R.drawable.guide5_en);
            ((ImageView) view6.findViewById(R.id.tv_pic)).setImageResource(R.drawable.guide6_en);
        }

        mBtnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(UserGuideActivity.this).edit().putBoolean("GUIDE", false).apply();
                startActivity(new Intent(UserGuideActivity.this, ConnectActivity.class));
                finish();
            }
        });
        ArrayList<View> views = new ArrayList<>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);
        views.add(view6);

        // Adds six 5 dp dots, each after the first offset by a 5 dp left margin, so the left edges
        // of neighbouring dots are 10 dp apart. The count 6 must match the number of pages.
        for (int i = 0; i < 6; i++) {
            View point = new View(this);
            point.setBackgroundResource(R.drawable.shape_point_blue);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Kits.Dimens.dpToPxInt(this, 5), Kits.Dimens.dpToPxInt(this, 5));

            if (i > 0) {
                params.leftMargin = Kits.Dimens.dpToPxInt(this, 5);
            }
            point.setLayoutParams(params);
            ll_point_group.addView(point);
        }

        //获取两个小红点间的距离
        ll_point_group.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                XLog.p("layout已经结束");
                // Removed on the first call so the spacing is measured only once. Reading child 1
                // needs at least two dots, which the loop above always adds.
                ll_point_group.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // With the sizes above this is 10 dp expressed in pixels.
                pointWidth = ll_point_group.getChildAt(1).getLeft() - ll_point_group.getChildAt(0).getLeft();
                XLog.p("圆点距离:" + pointWidth);
            }
        });

        vpAdapter = new ViewPaperAdapter(views);
        // A limit equal to the page count keeps all six pages alive, so none is rebuilt while
        // swiping.
        mViewPager.setOffscreenPageLimit(views.size());
        mViewPager.setAdapter(vpAdapter);

        mViewPager.addOnPageChangeListener(new GuidePagerListener());
        StatusBarUtil.translucentBar(this, Color.parseColor("#3a97f6"), false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public Object newP() {
        return null;
    }

    class GuidePagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Places the highlight by whole pages plus the fraction of the current swipe,
            // truncated to int. For example, position 2, offset 0.5 and pointWidth 30 px give
            // 30*0.5 + 30*2 = 75 px. Before the first layout pass pointWidth is 0, so the
            // highlight stays at the start.
            RelativeLayout.LayoutParams redparams = (RelativeLayout.LayoutParams) guide_point.getLayoutParams();
            int len = (int) (pointWidth * positionOffset + pointWidth * position);
            redparams.leftMargin = len;
            guide_point.setLayoutParams(redparams);
        }

        @Override
        public void onPageSelected(int position) {
            //滑到了最后
            if (position + 1 == mViewPager.getAdapter().getCount()) {
                // The visibility checks start a fade only when the button actually changes state,
                // not on every page selection.
                if (mBtnGo.getVisibility() != View.VISIBLE) {
                    mBtnGo.setVisibility(View.VISIBLE);
                    mBtnGo.startAnimation(AnimationUtils.loadAnimation(UserGuideActivity.this, android.R.anim.fade_in));
                }
            } else {
                if (mBtnGo.getVisibility() != View.GONE) {
                    mBtnGo.setVisibility(View.GONE);
                    mBtnGo.startAnimation(AnimationUtils.loadAnimation(UserGuideActivity.this, android.R.anim.fade_out));
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
