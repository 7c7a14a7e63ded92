/*
 * Shows a warning screen, which the scanner opens when the scanned text has no BC; the toolbar has
 * an empty title and goes back on navigation, and the next button moves on to manual entry.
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

public class BindQRCodeWarnFragment extends SupportFragment {


    @BindView(R.id.toolbar)
    Toolbar toolbar;


    public static BindQRCodeWarnFragment newInstance() {
        Bundle args = new Bundle();
        BindQRCodeWarnFragment fragment = new BindQRCodeWarnFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_qr_code_warn;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        toolbar.setTitle("");
        toolbar.setTitleTextColor(ContextCompat.getColor(_mActivity, R.color.black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });
    }

    /**
     * Opens the same BindGuideThreeFragment that the scanner's code_by_input link opens, so both
     * paths lead to the same next step.
     */
    @OnClick(R.id.btn_next)
    public void onClickNext() {
        start(BindGuideThreeFragment.newInstance());
    }
}
