/*
 * Screen for naming a new share group before members are added. newInstance stores an initial name
 * and, optionally, the names already in use, and initData puts that name in the text field. The
 * save button in the title bar stays grey and disabled while the field is empty. On save the name
 * is checked and given a numbered suffix if it clashes with an existing name. The keyboard is then
 * hidden and this screen is replaced by AddMem2ShareGroupFragment carrying the final name.
 */
package com.zenribex.nas.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.EditTextButtonView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.FileInfoUtils;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class CreateShareGroupFragment extends SupportFragment implements TextWatcher {

  @BindView(R.id.edit_view)
  EditTextButtonView edit_view;

  @BindView(R.id.title_back)
  ImageView tvTitleBack;
  @BindView(R.id.fw_edit_btn_select_all)
  TextView tvSelectBtn;
  @BindView(R.id.title_text)
  TextView tvTitleText;
  private TextView saveText;
  private List<String> strings;
  private CircularProgressDialog dialog;

  public static CreateShareGroupFragment newInstance(String name) {
    Bundle args = new Bundle();
    args.putString("name", name);
    CreateShareGroupFragment fragment = new CreateShareGroupFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The list of existing names may be left out, in which case strings stays null and no clash
   * check runs.
   */
  public static CreateShareGroupFragment newInstance(String name, ArrayList<String> strings) {
    Bundle args = new Bundle();
    args.putString("name", name);
    args.putStringArrayList("strings", strings);
    CreateShareGroupFragment fragment = new CreateShareGroupFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_create_sharegroup;
  }

  @Override
  public Object newP() {
    return null;
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    String name = getArguments().getString("name");
    strings = getArguments().getStringArrayList("strings");
    edit_view.getEditTextView().setText(name);
    tvTitleText.setText(R.string.DM_shareGroup_createNewTitle);
    tvTitleBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        _mActivity.onBackPressedSupport();
      }
    });

    // The title bar's select-all text view is reused as the save button. It starts disabled and
    // grey until the text check below runs.
    saveText = tvSelectBtn;
    saveText.setVisibility(View.VISIBLE);
    saveText.setTextColor(0xffcccccc);
    saveText.setText(R.string.DM_Share_Even_Album_Btn);
    saveText.setClickable(false);
    saveText.setEnabled(false);
    saveText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String temName = edit_view.getEditTextView().getText().toString();

        // An invalid name only shows a toast, and the user stays on this screen.
        if (!FileInfoUtils.isValidFileName(temName)) {
          Toast.makeText(_mActivity, R.string.DM_More_Rename_Name_Error, Toast.LENGTH_SHORT).show();
        } else {
          String name = temName;
          // i is the next suffix to try. For example, "A" checked against ["A", "A(1)"] becomes
          // "A(1)", then "A(2)" on the rescan; "A(2)" matches nothing, so it is used.
          int i = 1;
          if (strings != null) {
            // append "(n)" until the name no longer clashes, rescanning from the start after each change
            for (int j = 0; j < strings.size(); j++) {
              if (name.equals(strings.get(j))) {
                name = temName + "(" + i + ")";
                i++;
                j = -1;
              }
            }
          }
          if (AndroidConfig.isSoftShowing(_mActivity)){
            InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,0);
          }
          // startWithPop removes this fragment as it starts the next one, so back does not return
          // to the naming screen.
          startWithPop(AddMem2ShareGroupFragment.newInstance(name));
        }
      }
    });

    edit_view.setStyle(2);
    // The initial name was set before this listener is added, so the button state is set once by
    // hand just below.
    edit_view.getEditTextView().addTextChangedListener(this);
    Editable etext = edit_view.getEditTextView().getText();
    // Puts the cursor at the end of the pre-filled name.
    Selection.setSelection(etext, etext.length());
    if (edit_view.getEditTextView().getText().length() == 0) {
      saveText.setTextColor(0xffcccccc);
      saveText.setClickable(false);
      saveText.setEnabled(false);
    } else {
      saveText.setTextColor(0xffffffff);
      saveText.setClickable(true);
      saveText.setEnabled(true);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // Same rule as in initData: empty text gives grey #cccccc and a disabled button, and any other
    // text gives white and enabled.
    if (edit_view.getEditTextView().getText().length() == 0) {
      saveText.setTextColor(0xffcccccc);
      saveText.setClickable(false);
      saveText.setEnabled(false);
    } else {
      saveText.setTextColor(0xffffffff);
      saveText.setClickable(true);
      saveText.setEnabled(true);
    }
  }
}
