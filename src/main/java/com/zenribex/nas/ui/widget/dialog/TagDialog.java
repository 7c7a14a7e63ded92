/*
 * A cancelable dialog on the dialog_tag layout that exposes the file icon and name, the tag count
 * and add texts, the scroll view and the tag list. Each of these is looked up by id on every call.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.tagview.TagListView;
import com.zenribex.nas.ui.widget.tagview.TagListViewFlowLayout;

public class TagDialog extends UDiskBaseDialog {


    public TagDialog(Context context, int mTheme) {
        super(context);
        super.initView(mTheme, R.layout.dialog_tag);
        // Sets the static SHOW_LINE_NUM once at construction. The value is shared by every
        // TagListViewFlowLayout user and stays in force after this dialog is gone.
        TagListViewFlowLayout.SHOW_LINE_NUM = Double.POSITIVE_INFINITY;
        setCancelable(true);
    }

    public ImageView getTypeImageView(){
        return (ImageView) getCustomView().findViewById(R.id.tag_file_icon);
    }

    public TextView getNameTextView(){
        return (TextView)getCustomView().findViewById(R.id.tag_file_name);
    }

    public TextView getTagCountText(){return (TextView)getCustomView().findViewById(R.id.tx_tag_title);}

    public TextView getTagAddText(){return (TextView)getCustomView().findViewById(R.id.tx_add);}

    public ScrollView getTagScrollView() {return (ScrollView) getCustomView().findViewById(R.id.scroll);}

    public TagListView getTagListView(){return (TagListView) getCustomView().findViewById(R.id.tag_view);}

}
