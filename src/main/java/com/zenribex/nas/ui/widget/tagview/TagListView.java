package com.zenribex.nas.ui.widget.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Shows a list of Tag models as TagViews in lines, each checked as its model is. Once a listener is
 * set, a tap toggles the tag (the model's checked flag too) and tells the listener.
 */
public class TagListView extends TagListViewFlowLayout {

    public interface OnTagCheckedChangedListener {
        void onTagCheckedChanged(TagView tagView, Tag tag);
    }

    private static final int TAG_SPACING_DP = 8;

    private OnTagCheckedChangedListener mOnTagCheckedChangedListener;

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagCheckedChangedListener(OnTagCheckedChangedListener listener) {
        mOnTagCheckedChangedListener = listener;
    }

    /**
     * Replaces the shown tags.
     *
     * @param picking true from the pickers, false once the tags are read from the NAS; it changes
     *                nothing in how they show or toggle
     */
    public void setTags(List<? extends Tag> tags, boolean picking) {
        removeAllViews();
        int spacing = (int) (TAG_SPACING_DP * getResources().getDisplayMetrics().density);
        for (final Tag tag : tags) {
            final TagView tagView = new TagView(getContext());
            tagView.setText(tag.getTitle());
            tagView.setChecked(tag.isChecked());
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagCheckedChangedListener == null) {
                        return;
                    }
                    tag.setChecked(!tag.isChecked());
                    tagView.setChecked(tag.isChecked());
                    mOnTagCheckedChangedListener.onTagCheckedChanged(tagView, tag);
                }
            });
            MarginLayoutParams params = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
            params.rightMargin = spacing;
            params.bottomMargin = spacing;
            addView(tagView, params);
        }
    }
}
