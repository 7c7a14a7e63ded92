/*
 * Hosts GestureLoginFragment, created with true, in fl_container; it loads only when
 * savedInstanceState is null, so a recreated activity does not add a second copy.
 */
package com.zenribex.nas.ui.activity;

import android.os.Bundle;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.fragment.GestureLoginFragment;

public class GestureSettingActivity extends BaseSupportActivity {
    @Override
    public void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, GestureLoginFragment.newInstance(true));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gesture_setting;
    }

    @Override
    public Object newP() {
        return null;
    }
}
