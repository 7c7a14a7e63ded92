/*
 * A cancelable dialog on the dialog_image layout whose picture callers set from a drawable
 * resource id.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.widget.ImageView;

import com.zenribex.nas.R;

public class ImageDialog extends UDiskBaseDialog {

    /**
     * Passes the fixed theme value 2 to initView and is otherwise the same as the themed
     * constructor.
     */
    public ImageDialog(Context context) {
        super(context);
        super.initView(2, R.layout.dialog_image);
        setCancelable(true);
    }

    public ImageDialog(Context context, int mTheme) {
        super(context);
        super.initView(mTheme, R.layout.dialog_image);
        setCancelable(true);
    }

    public void setImageSource(int imgId) {

        ImageView img = (ImageView) getCustomView().findViewById(R.id.dialog_img);
        img.setImageResource(imgId);
    }
}
