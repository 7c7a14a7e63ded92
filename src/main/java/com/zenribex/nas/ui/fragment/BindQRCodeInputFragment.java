/*
 * Lets the user enter the device code and starts DeviceSearchFragment with it once it is complete.
 * A code counts as complete at exactly 19 characters including spaces. The text watcher and the
 * next button both apply this check and strip spaces before passing the code on. The device type
 * only chooses the title and example texts. The LAN link leaves this path for
 * BindGuideThreeFragment.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.CardInputEditText;

import me.yokeyword.fragmentation.SupportFragment;

//输入bc-code
public class BindQRCodeInputFragment extends SupportFragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tx_guide)
    TextView tx_guide;
    @BindView(R.id.bind_by_lan)
    TextView bind_by_lan;
    @BindView(R.id.et_code)
    CardInputEditText et_code;
    @BindView(R.id.tx_title)
    TextView tx_title;
    private int deviceType;//设备类型
    public static BindQRCodeInputFragment newInstance(int deviceType) {
        Bundle args = new Bundle();
        args.putInt("DEVICETYPE",deviceType);
        BindQRCodeInputFragment fragment = new BindQRCodeInputFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Object newP() {
        return null;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_qr_code_input;
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        toolbar.setTitle(R.string.DM_Bind_Btn_Scan_QR_Code);
        toolbar.setTitleTextColor(ContextCompat.getColor(_mActivity, R.color.black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The length is checked before removing spaces; for example, 19 characters that
                // include three spaces are passed on as a 16-character code.
                if (text.length() == 19) {
                    text=text.replace(" ", "");
                    // Runs on any edit that leaves the length at 19, so the search starts without
                    // pressing next.
                    start(DeviceSearchFragment.newInstance(text));
                }
            }
        });
        // A missing key reads as 0; values other than 0 or 1 leave the title and guide texts as
        // set by the layout.
        deviceType = getArguments().getInt("DEVICETYPE");
        if (deviceType == 0) {
            tx_title.setText(R.string.DM_Bind_Remind_Enter_BC_Code);
            tx_guide.setText(R.string.DM_Bind_Enter_BC_Code_Example_Tip);
        } else if (deviceType == 1) {
            tx_title.setText(R.string.DM_Bind_Remind_Enter_BC_Code_S3);
            tx_guide.setText(R.string.DM_Bind_Enter_BC_Code_Example_Tip_S3);
        }
        // The string is parsed as HTML, so markup inside it renders as styled text.
        bind_by_lan.setText(Html.fromHtml(getString(R.string.DM_Bind_Remind_Lan)));
    }
    @OnClick(R.id.bind_by_lan)
    public void onClickBindByLan(){
        start(BindGuideThreeFragment.newInstance());
    }
    @OnClick(R.id.btn_next)
    public void onClickNext(){
        // Repeats the watcher's length rule so typing and the button agree; any other length only
        // shows a toast and stays here.
        if(et_code.getText()!=null && et_code.getText().length()==19) {
            String text=et_code.getText().toString();
            text=text.replace(" ", "");
            start(DeviceSearchFragment.newInstance(text));
        }else{
            Toast.makeText(_mActivity, "长度不正确", Toast.LENGTH_SHORT).show();
        }

    }
}
