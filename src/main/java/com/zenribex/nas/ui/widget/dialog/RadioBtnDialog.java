/*
 * Exposes the two option rows and their buttons from the dialog_radio layout. It sets no listeners
 * and never calls setCancelable, so selection handling stays with the caller.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenribex.nas.R;

/**
 * a radio button Dialog
 *
 */
public class RadioBtnDialog extends UDiskBaseDialog {

    public RadioBtnDialog(Context context, int mTheme) {
        super(context);
        super.initView(mTheme, R.layout.dialog_radio);
    }

    public RelativeLayout getFirstRadioContainer(){
        return (RelativeLayout)getCustomView().findViewById(R.id.layout_first_selection);
    }

    public RadioButton getFirstRadioBtn()
    {
        return (RadioButton)getCustomView().findViewById(R.id.btn_first_selection);
    }

    public RelativeLayout getSecondRadioContainer(){
        return (RelativeLayout)getCustomView().findViewById(R.id.layout_second_selection);
    }

    public RadioButton getSecondRadioBtn()
    {
        return (RadioButton)getCustomView().findViewById(R.id.btn_second_selection);
    }

    public TextView getFirstRadioBtnView()
    {
        // Looks up the same id as getFirstRadioBtn; a RadioButton is a TextView, so both casts
        // succeed and return the same view.
        return (TextView)getCustomView().findViewById(R.id.btn_first_selection);
    }

    public TextView getSecondRadioBtnView()
    {
        return (TextView)getCustomView().findViewById(R.id.btn_second_selection);
    }

}
