/*
 * Lets the user edit either their own nickname or the device's nickname, as chosen by the NAMETYPE
 * argument, and saves it through the user service or the device user. initData fills the edit box
 * from NICKNAME, sets the title, and turns the title bar's select-all TextView into a save button
 * that starts disabled. afterTextChanged enables save only when the text is non-empty and differs
 * from mNickName. Save rejects names longer than 19 characters; otherwise it shows a progress
 * dialog and calls updateUserInfo or setDeviceNickName. Their callbacks dismiss the dialog and
 * show a toast, and on success disable save again; a user rename also leaves the screen.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.service.UserService;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.MeUpdateEvent;
import com.zenribex.nas.ui.widget.EditTextButtonView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

public class NickNameFragment extends SupportFragment implements TextWatcher{
    @BindView(R.id.edit_view)
    EditTextButtonView edit_view;
    @BindView(R.id.title_back)
    ImageView tvTitleBack;
    @BindView(R.id.fw_edit_btn_select_all)
    TextView tvSelectBtn;
    @BindView(R.id.title_text)
    TextView tvTitleText;

    /**
     * The value edits are compared against. It is null when no NICKNAME was passed, and then any
     * non-empty text enables save.
     */
    private String mNickName;
    /**
     * A new dialog is made on every save; the callbacks dismiss the most recent one.
     */
    private CircularProgressDialog dialog;
    private TextView saveText;
    private int mNameType;

    public static final int NICK_TYPE_USER = 0;
    public static final int NICK_TYPE_DEVICE = 1;

    /**
     * Packs both values under NAMETYPE and NICKNAME, the same keys initData reads back.
     */
    public static NickNameFragment newInstance(int nameType, String nickName) {
        Bundle args = new Bundle();
        args.putInt("NAMETYPE",nameType);
        args.putString("NICKNAME",nickName);

        NickNameFragment fragment = new NickNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nickname;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mNickName = getArguments().getString("NICKNAME");
        if (mNickName != null) {
            edit_view.getEditTextView().setText(mNickName);
        }else {
            edit_view.getEditTextView().setHint(R.string.DM_Me_PerCenter_Nickname_New);
        }

        // getInt returns 0 for a missing key, which counts as NICK_TYPE_USER; any other value gets
        // the device title and takes the device save path.
        mNameType = getArguments().getInt("NAMETYPE");
        if (mNameType == NICK_TYPE_USER) {
            tvTitleText.setText(R.string.DM_Me_PerCenter_Nickname);
        }else {
            tvTitleText.setText(R.string.DM_Device_Nickname);
        }

        tvTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });

        // Grey 0xffcccccc together with clickable and enabled set to false is the disabled look
        // used throughout; white 0xffffffff marks it enabled.
        saveText = tvSelectBtn;
        saveText.setVisibility(View.VISIBLE);
        saveText.setTextColor(0xffcccccc);
        saveText.setText(R.string.DM_Admin_Password_Save_Btn);
        saveText.setClickable(false);
        saveText.setEnabled(false);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edit_view.getEditTextView().getText().toString();
                // The limit counts UTF-16 chars: a 20-character name shows the error toast and
                // sends nothing, while a 19-character name is saved.
                if (name.length() > 19) {
                    Toast.makeText(_mActivity, R.string.DM_Me_PerCenter_Nickname_Error, Toast.LENGTH_SHORT).show();
                }else {
                    dialog = new CircularProgressDialog(_mActivity);
                    String watting = getString(R.string.DM_SetUI_Watting);
                    dialog.setTitle(watting);
                    dialog.show();
                    if(mNameType == NICK_TYPE_USER){
                        updateUserInfo(name);
                    }else{
                        setDeviceNickName(name);
                    }
                }
            }
        });

        edit_view.setStyle(2);
        // The listener is added after the initial setText, so prefilling does not fire
        // afterTextChanged and save stays disabled until the user edits.
        edit_view.getEditTextView().addTextChangedListener(this);
        Editable editable = edit_view.getEditTextView().getText();
        // Puts the cursor at the end of the prefilled text.
        Selection.setSelection(editable, editable.length());
    }

    private void setDeviceNickName(final String name){
        App.getInstance().getDeviceUser().setDeviceNickName(name, new IDeviceUser.NickNameSetListener() {
            @Override
            public void onSetSuccess() {
                dialog.dismiss();
                saveText.setTextColor(0xffcccccc);
                saveText.setClickable(false);
                saveText.setEnabled(false);
                Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Succ, Toast.LENGTH_SHORT).show();
                // A device rename stays on this screen and posts MeUpdateEvent. mNickName is
                // updated, so later edits compare against the saved value.
                mNickName = name;
                BusProvider.getBus().post(new MeUpdateEvent());
            }

            @Override
            public void onSetFailed(int error) {
                dialog.dismiss();
                Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The fail and error callbacks behave the same: dismiss the dialog and show the failure toast.
     */
    private void updateUserInfo(String name){
        App.getInstance().getUserService().setNickname(name, new UserService.SetNickNameListener() {
            @Override
            public void onSetFail(int error, String message) {
                dialog.dismiss();
                Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSetSuccess() {
                dialog.dismiss();
                saveText.setTextColor(0xffcccccc);
                saveText.setClickable(false);
                saveText.setEnabled(false);
                Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Succ, Toast.LENGTH_SHORT).show();
                // Unlike a device rename, a successful user rename closes this screen.
                _mActivity.onBackPressedSupport();
            }

            @Override
            public void onSetError(Exception e) {
                dialog.dismiss();
                Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the view's text rather than s. Example: with mNickName "box", typing "boxe"
        // enables save and deleting back to "box" disables it.
        if (edit_view.getEditTextView().getText().toString().equals(mNickName)) {
            saveText.setTextColor(0xffcccccc);
            saveText.setClickable(false);
            saveText.setEnabled(false);
        }else {
            saveText.setTextColor(0xffffffff);
            saveText.setClickable(true);
            saveText.setEnabled(true);
        }
        // Runs after the comparison and overrides it. Empty text never equals a null mNickName, so
        // the first branch would enable save; this check disables it again.
        if(edit_view.getEditTextView().getText().length() == 0) {
            saveText.setTextColor(0xffcccccc);
            saveText.setClickable(false);
            saveText.setEnabled(false);
        }
    }
}
