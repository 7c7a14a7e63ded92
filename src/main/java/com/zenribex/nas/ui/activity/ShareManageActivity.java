package com.zenribex.nas.ui.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.fragment.MyShareFragment;
import com.zenribex.nas.util.StatusBarUtil;

/**
 * Lets the user cancel existing share links, e.g. when the device refuses a new share because
 * there are too many (error 41053). The list is MyShareFragment.
 */
public class ShareManageActivity extends BaseSupportActivity {

    @Override
    public int getLayoutId() {
        // Reuses the main layout for its fl_container.
        return R.layout.activity_main;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.translucentBar(this, Color.parseColor("#3a97f6"), false);
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MyShareFragment.newInstance());
        }
    }
}
