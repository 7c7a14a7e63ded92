/*
 * A cancelable dialog on the dialog_detail layout that only hands out its child views, for callers
 * to fill in name, type, path, size, contents, modification time and tags. Each getter looks its
 * view up by id through getCustomView on every call and casts it, and nothing is cached, so
 * repeated calls return views from the current tree.
 */
package com.zenribex.nas.ui.widget.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenribex.nas.R;
import com.zenribex.nas.ui.widget.tagview.TagListView;
import com.zenribex.nas.ui.widget.tagview.TagListViewFlowLayout;

public class DetailDialog extends UDiskBaseDialog {


    /**
     * The mTheme value goes straight to initView together with the layout, and setCancelable(true)
     * lets the back key dismiss the dialog.
     */
    public DetailDialog(Context context, int mTheme) {
        super(context);
        super.initView(mTheme, R.layout.dialog_detail);
        setCancelable(true);
    }

    public RelativeLayout getTypeLayout(){
        return (RelativeLayout) getCustomView().findViewById(R.id.layout_type);
    }

    public ImageView getTypeImageView(){
        return (ImageView) getCustomView().findViewById(R.id.attribute_icon);
    }

    public TextView getNameTextView(){
        return (TextView)getCustomView().findViewById(R.id.attribute_name);
    }
    public TextView getTypeTextView(){
        return (TextView)getCustomView().findViewById(R.id.attribute_type);
    }
    public TextView getPathTextView(){
        return (TextView)getCustomView().findViewById(R.id.attribute_path);
    }
    public TextView getSizeTextView(){
        return (TextView)getCustomView().findViewById(R.id.attribute_size);
    }
    public TextView getContainTextView(){
        return (TextView)getCustomView().findViewById(R.id.attribute_contain);
    }
    public TextView getLastModifyTextView(){
        return (TextView)getCustomView().findViewById(R.id.attribute_lastmodify_time);
    }

    /**
     * Looks up the same attribute_contain id as getContainTextView and casts it to TextView, so
     * both getters return the same view.
     */
    public TextView getContainRelativeLayout(){
        return (TextView) getCustomView().findViewById(R.id.attribute_contain);
    }

    public RelativeLayout getPathLayout(){
        return (RelativeLayout)getCustomView().findViewById(R.id.layout_path);
    }

    public RelativeLayout getModifyLayout(){
        return (RelativeLayout)getCustomView().findViewById(R.id.layout_modify);
    }

    public RelativeLayout getTagLayout()
    {
        return (RelativeLayout) getCustomView().findViewById(R.id.layout_tag);
    }

    public TagListView getTagView()
    {
        // Each call assigns positive infinity to the static SHOW_LINE_NUM before the lookup.
        // Because the field is static, the value stays in force for every other
        // TagListViewFlowLayout user after this dialog is gone.
        TagListViewFlowLayout.SHOW_LINE_NUM = Double.POSITIVE_INFINITY;
        return (TagListView)getCustomView().findViewById(R.id.tag_view);
    }

    public ScrollView getTagScrollView()
    {
        return (ScrollView)getCustomView().findViewById(R.id.scroll);
    }

    public RelativeLayout getTagModifyButton()
    {
        return (RelativeLayout)getCustomView().findViewById(R.id.btn_modify);
    }

    public TextView getTagEmptyView()
    {
        return (TextView)getCustomView().findViewById(R.id.tv_tag_empty_view);
    }


}
