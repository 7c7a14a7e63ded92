/*
 * Lets the user rename a share group. initData fills an edit box with the current name and sets up
 * a Save button. The text watcher enables Save only while the box is non-empty, and a Save click
 * sends the trimmed name to the native API off the main thread. On a zero result the fragment
 * posts the new name on the event bus, sets a result and goes back; any other result shows a
 * failure toast. initData must run before a save, since it sets groupId and creates dialog.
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

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.nas.R;
import com.zenribex.nas.event.ShareGroupNameEvent;
import com.zenribex.nas.ui.widget.EditTextButtonView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ModifyShareGroupNameFragment extends SupportFragment  implements TextWatcher {
    @BindView(R.id.edit_view)
    EditTextButtonView edit_view;
    @BindView(R.id.title_back)
    ImageView tvTitleBack;
    @BindView(R.id.fw_edit_btn_select_all)
    TextView tvSelectBtn;
    @BindView(R.id.title_text)
    TextView tvTitleText;
    /**
     * Created in initData and shown around each native rename call; modifyShareGroupname assumes
     * it already exists.
     */
    private CircularProgressDialog dialog;
    /**
     * Alias of tvSelectBtn, which this screen uses as its Save button.
     */
    private TextView saveText;
    int groupId;
    /**
     * Stores the name and id as arguments so initData can read them back; a fragment created
     * without this has null arguments and fails in initData.
     */
    public static ModifyShareGroupNameFragment newInstance(String name,int shareGroupId){
        Bundle bundle=new Bundle();
        bundle.putString("name",name);
        bundle.putInt("groupId",shareGroupId);
        ModifyShareGroupNameFragment fragment=new ModifyShareGroupNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_create_sharegroup;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String name=getArguments().getString("name");
        // getInt yields 0 if no id was stored.
        groupId=getArguments().getInt("groupId");
        // The text is set before the watcher is added at the end of this method, so Save stays
        // disabled until the user edits the name.
        edit_view.getEditTextView().setText(name);
        tvTitleText.setText(R.string.DM_shareGroup_groupName);
        tvTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });
        dialog=new CircularProgressDialog(_mActivity);
        dialog.setTitle(getString(R.string.DM_SetUI_Watting));
        saveText = tvSelectBtn;
        saveText.setVisibility(View.VISIBLE);
        saveText.setTextColor(Color.LTGRAY);
        saveText.setText(R.string.DM_Admin_Password_Save_Btn);
        saveText.setClickable(false);
        saveText.setEnabled(false);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The watcher checks the untrimmed length, so a name of only spaces enables Save
                // but returns here without a call: "  " has length 2 but trims to empty.
                String groupName = edit_view.getEditTextView().getText().toString().trim();
                if (groupName.isEmpty()) {
                    return;
                }

                if (groupName.length()>19){
                }
               modifyShareGroupname(groupName);

            }
        });

        edit_view.setStyle(2);
        edit_view.getEditTextView().addTextChangedListener(this);
        Editable etext = edit_view.getEditTextView().getText();
        // Places the cursor after the last character of the prefilled name.
        Selection.setSelection(etext, etext.length());
    }
    public void modifyShareGroupname(String groupName){
        dialog.show();
        // The native call runs on an io scheduler and the result arrives on the main thread, where
        // views can be touched and the dialog dismissed.
        rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int res = DMNativeAPIs.getInstance().nativeModifyShareGroupname(groupId,groupName);
                subscriber.onNext(res);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer res) {
                        dialog.dismiss();
                        // Zero is the only result treated as success; the dialog has already been
                        // dismissed on both branches.
                        if (res == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("groupName", edit_view.getEditTextView().getText().toString().trim());
                            BusProvider.getBus().post(new ShareGroupNameEvent(edit_view.getEditTextView().getText().toString().trim()));
                            // The bundle carries the new name back under "groupName".
                            setFragmentResult(RESULT_OK, bundle);
                            _mActivity.onBackPressedSupport();
                        } else {
                            Toast.makeText(_mActivity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                        }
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
        // Reads the edit box directly rather than s; an empty box greys out and disables Save, and
        // any text enables it.
        if (edit_view.getEditTextView().getText().length() == 0) {
            saveText.setTextColor(Color.LTGRAY);
            saveText.setClickable(false);
            saveText.setEnabled(false);
        } else {
            saveText.setTextColor(Color.WHITE);
            saveText.setClickable(true);
            saveText.setEnabled(true);
        }
    }
}
