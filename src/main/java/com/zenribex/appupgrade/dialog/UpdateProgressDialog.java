/*
 * Dialog that shows the update-progress layout as its whole content. Every constructor inflates
 * that layout through initView right after the base dialog is built. The one-argument constructor
 * applies a fixed dialog theme. The other constructors take the theme, or the cancel settings,
 * from the caller.
 */
package com.zenribex.appupgrade.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;

import com.zenribex.appupgrade.R;

public class UpdateProgressDialog extends XLBaseDialog {
    public UpdateProgressDialog(@NonNull Context context) {
        // Without a theme argument the dialog falls back to the bt_dialog_temp style.
        super(context, R.style.bt_dialog_temp);
        initView(context);
    }

    public UpdateProgressDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected UpdateProgressDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    /**
     * Public and called by each constructor, so calling it again inflates a fresh copy of the
     * layout and replaces the content view.
     */
    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent, so layout_ attributes on its root view have
        // no parent to apply against.
        final View customView = inflater.inflate(R.layout.dialog_update_progress, null);//自定义布局
        setContentView(customView);
    }


}
