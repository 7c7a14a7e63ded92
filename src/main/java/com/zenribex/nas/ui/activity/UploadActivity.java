/*
 * Hosts a single upload fragment, chosen from the TYPE extra, in the fl_container frame of the
 * activity_main layout, and passes it the folder from CURPATH. Picture type gets the picture
 * fragment. Video and music share one fragment that also receives the type. Any other value falls
 * back to the generic file fragment.
 */
package com.zenribex.nas.ui.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.R;
import com.zenribex.nas.present.MainPresent;
import com.zenribex.nas.ui.fragment.UploadFileFragment;
import com.zenribex.nas.ui.fragment.UploadMusicVideoFragment;
import com.zenribex.nas.ui.fragment.UploadPictureFragment;
import com.zenribex.nas.util.StatusBarUtil;

public class UploadActivity extends BaseSupportActivity {


    @Override
    public void initData(Bundle savedInstanceState) {
        // Makes the status bar translucent and tints it with a fixed color, matching
        // UserGuideActivity.
        StatusBarUtil.translucentBar(this, Color.parseColor("#3a97f6"), false);
        int type = getIntent().getIntExtra("TYPE", 0);
        // If CURPATH is absent this is null and is passed on to the fragment unchanged.
        DMFile curPath = (DMFile) getIntent().getSerializableExtra("CURPATH");
        // TYPE is compared with enum ordinals, so the sender must put the ordinal of a
        // DMFileCategoryType, not another code.
        if (type == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal()) {
            loadRootFragment(R.id.fl_container, UploadPictureFragment.newInstance(curPath));
        } else if (type == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal() || type == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal()) {
            loadRootFragment(R.id.fl_container, UploadMusicVideoFragment.newInstance(type, curPath));
        } else {
            loadRootFragment(R.id.fl_container, UploadFileFragment.newInstance(curPath));
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public MainPresent newP() {
        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
