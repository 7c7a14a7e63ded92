/*
 * Lets the user pick a device model and pushes BindGuideOneFragment with a type number for that
 * model. The toolbar shows the selection title and goes back on navigation, and each of the three
 * model entries has its own click handler.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.nas.R;

import me.yokeyword.fragmentation.SupportFragment;

public class BindTypeSelectFragment extends SupportFragment {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    public static BindTypeSelectFragment newInstance() {
        Bundle args = new Bundle();
        BindTypeSelectFragment fragment = new BindTypeSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_type_select;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        toolbar.setTitle(R.string.DM_Bind_Selcet_Model);
        toolbar.setTitleTextColor(ContextCompat.getColor(_mActivity, R.color.black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });
    }

    @OnClick(R.id.tv_select_s6)
    void selectS6() {
        // Both S6 entries pass type 0 and only S3 passes 1, so the two S6 models open the same
        // guide.
        start(BindGuideOneFragment.newInstance(0));
    }

    @OnClick(R.id.tv_select_s6x)
    void selectS6X() {
        start(BindGuideOneFragment.newInstance(0));
    }

    @OnClick(R.id.tv_select_s3)
    void selectS3() {
        start(BindGuideOneFragment.newInstance(1));
    }
}
