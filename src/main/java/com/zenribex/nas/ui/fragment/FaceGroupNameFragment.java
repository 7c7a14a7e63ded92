/*
 * Renames a face group. The editor is prefilled with the current name, and the fragment watches
 * its own text to enable the Save button only while the text is non-empty and differs from that
 * name. Save rejects names longer than 19 characters. Otherwise it shows a progress dialog and
 * calls setGroupName on the device user's face service. On success the fragment posts a
 * FaceGroupUpdateEvent carrying the group id and the new name on the event bus, then goes back. On
 * failure it only shows a toast.
 */
package com.zenribex.nas.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.dmcsdk.api.IFaceService;
import com.zenribex.dmcsdk.model.DMFaceGroup;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.FaceGroupUpdateEvent;
import com.zenribex.nas.ui.widget.EditTextButtonView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

public class FaceGroupNameFragment extends SupportFragment implements TextWatcher {

  @BindView(R.id.title_back)
  ImageView tvTitleBack;
  @BindView(R.id.fw_edit_btn_select_all)
  TextView tvSelectBtn;
  @BindView(R.id.title_text)
  TextView tvTitleText;
  @BindView(R.id.edit_view)
  EditTextButtonView edit_view;

  /**
   * Read from the arguments in initData; afterTextChanged compares the edited text with its name.
   */
  private DMFaceGroup mGroup;
  /**
   * Created anew for each save request; held in a field so the service callbacks can dismiss it.
   */
  private CircularProgressDialog dialog;
  private TextView saveText;

  public static FaceGroupNameFragment newInstance(DMFaceGroup group) {
    Bundle args = new Bundle();
    args.putSerializable("DMFaceGroup", group);
    FaceGroupNameFragment fragment = new FaceGroupNameFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    // 获取group设置名字
    mGroup = (DMFaceGroup) getArguments().getSerializable("DMFaceGroup");
    // A group with a blank name gets a hint instead of prefilled text.
    if(mGroup != null && mGroup.getGroupName().length() > 0) {
      edit_view.getEditTextView().setText(mGroup.getGroupName());
    } else {
      edit_view.getEditTextView().setHint(R.string.DM_People_Add_Name_Tips);
    }
    // 设置title
    tvTitleText.setText(R.string.DM_People_Add_Name_Title);
    tvTitleBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        _mActivity.onBackPressedSupport();
      }
    });
    // The title bar's select-all button is reused as Save. It starts grey, unclickable and
    // disabled, and only afterTextChanged enables it.
    saveText = tvSelectBtn;
    saveText.setVisibility(View.VISIBLE);
    saveText.setTextColor(Color.LTGRAY);
    saveText.setText(R.string.DM_Admin_Password_Save_Btn);
    saveText.setClickable(false);
    saveText.setEnabled(false);
    saveText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String name = edit_view.getEditTextView().getText().toString();
        // At most 19 characters pass; a 20-character name is rejected with a toast and no request
        // is sent.
        if(name.length() > 19) {
          Toast.makeText(_mActivity, R.string.DM_Me_PerCenter_Nickname_Error, Toast.LENGTH_SHORT).show();
        } else {
          dialog = new CircularProgressDialog(_mActivity);
          dialog.setTitle(getString(R.string.DM_SetUI_Watting));
          dialog.show();
          setFaceGroupName(name);
        }
      }
    });

    edit_view.setStyle(2);
    // The watcher is added after the prefill set the text, so the initial setText does not run
    // afterTextChanged and enable Save.
    edit_view.getEditTextView().addTextChangedListener(this);
    // 添加设置光标位置
    Editable etable = edit_view.getEditTextView().getText();
    // Puts the cursor after the last character of the prefilled name.
    Selection.setSelection(etable, etable.length());
  }

  private void setFaceGroupName(final String name) {
    App.getInstance().getDeviceUser().getFaceService()
        .setGroupName(mGroup.getGroupId(), name, new IFaceService.FaceGroupNameSetListener() {
          @Override
          public void onSetSuccess() {
            dialog.dismiss();
            // After success Save goes back to the disabled state before the screen closes.
            saveText.setTextColor(Color.LTGRAY);
            saveText.setClickable(false);
            saveText.setEnabled(false);
            Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Succ, Toast.LENGTH_SHORT).show();
            // The event is posted before the back navigation and carries the same id and name that
            // were just saved.
            BusProvider.getBus().post(new FaceGroupUpdateEvent(mGroup.getGroupId(), name));
            _mActivity.onBackPressedSupport();
          }

          @Override
          public void onSetFailed(int errorCode) {
            dialog.dismiss();
            Toast.makeText(_mActivity, R.string.DM_Admin_Toast_Limit_Fail, Toast.LENGTH_SHORT).show();
          }
        });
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
  public void beforeTextChanged(CharSequence charSequence, int i, int i1,
    int i2) {
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // Save turns on only when the text differs from the stored name. For example, editing "Tom" to
    // "Tim" enables it, and typing back to "Tom" disables it.
    if (!edit_view.getEditTextView().getText().toString().equals(mGroup.getGroupName())) {
      saveText.setTextColor(Color.WHITE);
      saveText.setClickable(true);
      saveText.setEnabled(true);
    } else {
      saveText.setTextColor(Color.LTGRAY);
      saveText.setClickable(false);
      saveText.setEnabled(false);
    }
    // 名字为空时不可保存
    if (edit_view.getEditTextView().getText().length() == 0) {
      saveText.setTextColor(Color.LTGRAY);
      saveText.setClickable(false);
      saveText.setEnabled(false);
    }
  }
}
