/*
 * Screen titled for remote connection mode. Its tutk row is shown only when the app's host is a
 * loopback address, and tapping tv_tutk_info pushes TutkInfoFragment.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.BaseTitleBar;

import me.yokeyword.fragmentation.SupportFragment;

public class DebugFragment extends SupportFragment {

  @BindView(R.id.titleBar)
  BaseTitleBar titleBar;
  @BindView(R.id.layout_tutk)
  RelativeLayout layout_tutk;

  /**
   * The arguments bundle is empty; it is set so that getArguments returns a bundle rather than
   * null.
   */
  public static DebugFragment newInstance() {
    Bundle args = new Bundle();
    DebugFragment fragment = new DebugFragment();
    fragment.setArguments(args);
    return fragment;
  }


  @Override
  public void initData(Bundle savedInstanceState) {
    titleBar.setTitle("远程连接模式")
            .setUploadLayoutVisible(View.GONE)
            .showBackLayout(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                _mActivity.onBackPressedSupport();
              }
            })
            .hideTaskLayout()
            .hideEditLayout();
    if (App.getInstance().getHost() != null  &&  App.getInstance().getHost().startsWith("127.0.0.1")){
      layout_tutk.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_debug;
  }

  @Override
  public Object newP() {
    return null;
  }

  @OnClick(R.id.tv_tutk_info)
  void gotoTutkInfo() {
    start(TutkInfoFragment.newInstance());
  }
}
