/*
 * Shows the lab page: a title bar with a back button, then either the lab content or an empty
 * notice, depending on the "SHARE" argument, and a notes text whose line breaks are kept. Tapping
 * the notes or the share entry opens WebActivity with a title and a page address passed as extras.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.activity.WebActivity;
import com.zenribex.nas.ui.widget.BaseTitleBar;

import me.yokeyword.fragmentation.SupportFragment;

public class MyLabFragment extends SupportFragment {
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.tx_empty)
    TextView tx_empty;
    @BindView(R.id.tx_policy)
    TextView tx_policy;
    @BindView(R.id.layout_content)
    LinearLayout layout_content;

    /**
     * The flag is stored under "SHARE" and read back in initData to choose between the content and
     * the empty notice.
     */
    public static MyLabFragment newInstance(boolean isShare) {
        Bundle args = new Bundle();
        args.putBoolean("SHARE",isShare);
        MyLabFragment fragment = new MyLabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titleBar.setBaseTitle(R.string.DM_Me_Lab)
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _mActivity.onBackPressedSupport();
                    }
                }).showBackLayout().hideTaskLayout().hideEditLayout()
        ;
        boolean isShare = getArguments().getBoolean("SHARE");
        if(isShare){
            layout_content.setVisibility(View.VISIBLE);
        }else {
            tx_empty.setVisibility(View.VISIBLE);
            // The empty notice is framed by a dash run with spaces on each side.
            tx_empty.setText("————    "+getString(R.string.DM_Me_Lab_Null) + "    ————");
        }
        // Newlines are turned into <br /> because HTML rendering would otherwise collapse them
        // into spaces.
        tx_policy.setText(Html.fromHtml(getString(R.string.DM_Me_Lab_Notes).replace("\n","<br />")));
    }


    /**
     * Both click handlers pass the page title and address as the TITLE and URL extras.
     */
    @OnClick(R.id.tx_policy)
    void onClickPolicy(){
        Intent intent = new Intent(_mActivity, WebActivity.class);
        intent.putExtra("TITLE",getString(R.string.DM_Me_Lab_Notes_Title));
        intent.putExtra("URL","https://www.nasvendor.example/knowledge/15.html?contentOnly");

        startActivity(intent);
    }

    @OnClick(R.id.layout_share)
    void onClickShare(){
        Intent intent = new Intent(_mActivity, WebActivity.class);
        intent.putExtra("TITLE",getString(R.string.DM_Me_Lab_Function_Share));
        intent.putExtra("URL","https://www.nasvendor.example/document/71.html?contentOnly");
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mylab;
    }

    @Override
    public Object newP() {
        return null;
    }
}
