/*
 * Shows a full-screen tag picker dialog: it builds a list of tags from the names saved by
 * FileOperationHelper, marks those passed in through newInstance as checked, and lets the user
 * toggle tags or create new ones. onCreateView fills mTags (every tag shown) and mSelectedTags
 * (the checked ones), and a checked-change listener keeps both in step with the count in the
 * title. New tags typed in the input dialog are appended as checked and written back to storage at
 * once. Pressing OK dismisses, fires the dismiss callback, then hands mSelectedTags to the
 * select-change listener.
 */
package com.zenribex.nas.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.PassingTagList;
import com.zenribex.nas.ui.widget.dialog.UDiskEditTextDialog;
import com.zenribex.nas.ui.widget.tagview.Tag;
import com.zenribex.nas.ui.widget.tagview.TagListView;
import com.zenribex.nas.ui.widget.tagview.TagListViewFlowLayout;
import com.zenribex.nas.ui.widget.tagview.TagView;
import com.zenribex.nas.util.AndroidConfig;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.log.XLog;

public class TagFragmentDialog extends DialogFragment implements View.OnClickListener {

    private TagListView tagListView;
    /**
     * Every tag on screen, in display order; passed-in tags missing from storage go to the front.
     */
    private List<Tag> mTags = new ArrayList<>();
    /**
     * The checked tags in the order they were checked; this same list object is what the OK button
     * hands to the listener.
     */
    private List<Tag> mSelectedTags = new ArrayList<>();
    private TextView tx_tag_title;
    private Handler mHandler;
    private ScrollView scrollView;
    /**
     * Saved tag names as loaded in onCreateView; names created here are appended and the whole
     * list is saved again.
     */
    private List<String> save;

    /**
     * The tags travel as a Serializable under "TAGS", so a dialog rebuilt by the system still
     * finds them in its arguments.
     */
    public static TagFragmentDialog newInstance(PassingTagList tags) {
        TagFragmentDialog fragment = new TagFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAGS", tags);
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface OnTagSelectChangeListener {
        void onTagSelectChange(List<Tag> tags);
    }

    private OnTagSelectChangeListener mListener;

    /**
     * Optional; if no listener is set, OK only dismisses and the selection is dropped.
     */
    public void setTagChangerListener(OnTagSelectChangeListener litener) {
        this.mListener = litener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener mDismissListener;

    public void setOnDismissListener(OnDismissListener listener) {
        this.mDismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here because showCreateTagDialog posts its delayed keyboard call on it, and that
        // dialog can only be opened from this view.
        mHandler = new Handler();
        View dialogView = inflater.inflate(R.layout.fragment_dailog_tag, container);
        dialogView.findViewById(R.id.tx_add).setOnClickListener(this);
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(this);
        dialogView.findViewById(R.id.tag_exit).setOnClickListener(this);
        // A null PassingTagList leaves tags null, so the picker opens with nothing checked.
        PassingTagList passingTagList = (PassingTagList) getArguments().getSerializable("TAGS");
        List<Tag> tags = null;
        if (passingTagList != null)
            tags = passingTagList.getTags();
        tx_tag_title = (TextView) dialogView.findViewById(R.id.tx_tag_title);
        tagListView = (TagListView) dialogView.findViewById(R.id.tag_view);
        scrollView = (ScrollView) dialogView.findViewById(R.id.scroll);

        // The field is set on the class, not this view, so it stays at the unlimited value after
        // this dialog closes.
        TagListViewFlowLayout.SHOW_LINE_NUM = Double.POSITIVE_INFINITY;

        // Each stored name becomes an unchecked Tag before the passed-in tags are matched against
        // them.
        save = FileOperationHelper.getInstance().getTagList(getContext());
        XLog.p("tag save:" + save.size());
        for (String name : save) {
            Tag mTag = new Tag();
            mTag.setTitle(name);
            mTag.setChecked(false);
            mTags.add(mTag);
        }
        // Tags are matched by title; a match is checked and reused, and anything else is inserted
        // at the front. Example: stored [a, b] and passed [b, c] give mTags [c, a, b] with b
        // checked, and mSelectedTags [b, c].
        if (tags != null) {
            for (Tag tag : tags) {
                boolean isContain = false;
                for (Tag t : mTags) {
                    if (t.getTitle().equals(tag.getTitle())) {
                        t.setChecked(true);
                        isContain = true;
                        mSelectedTags.add(t);
                        break;
                    }
                }
                if (!isContain) {
                    // The passed Tag object is used as is, so whether it shows as checked depends
                    // on the flag it arrived with.
                    mTags.add(0, tag);
                    mSelectedTags.add(tag);
                }
            }
        }

        // The count is passed as a String, so the resource format must take it through a string
        // placeholder.
        tx_tag_title.setText(String.format(getString(R.string.DM_Upload_Btn_Choose_Tag), mSelectedTags.size() + ""));
        tagListView.setTags(mTags, true);
        tagListView.setOnTagCheckedChangedListener(new TagListView.OnTagCheckedChangedListener() {
            @Override
            public void onTagCheckedChanged(TagView tagView, Tag tag) {
                // The tag's flag has already changed when this runs, so it decides whether to add
                // or remove; remove drops the first equal entry.
                if (tag.isChecked()) {
                    mSelectedTags.add(tag);
                } else {
                    mSelectedTags.remove(tag);
                }
                tx_tag_title.setText(String.format(getString(R.string.DM_Upload_Btn_Choose_Tag), mSelectedTags.size() + ""));
            }
        });


        return dialogView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_add:
                showCreateTagDialog();
                break;
            case R.id.tag_exit:
                dismiss();
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
                break;
            // Dismisses before notifying, so the listeners run with the dialog already closing.
            case R.id.btn_ok:
                dismiss();
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
                if (mListener != null) {
                    mListener.onTagSelectChange(mSelectedTags);
                }
                break;
        }
    }

    private void showCreateTagDialog() {
        // The dialog is final because both button callbacks read its text and release it.
        final UDiskEditTextDialog builder = new UDiskEditTextDialog(getContext(), 2);
        builder.setTitleContent(getString(R.string.DM_More_Detail_New_Tag));
        builder.getEditTextView().setHint(R.string.DM_Tips_Tags_Split);
        builder.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.releaseDialog();
            }
        });
        builder.setRightBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the whole input is trimmed; spaces around each comma-separated piece stay
                // in the tag names.
                String newName = builder.getEditContent().trim();
                if (newName != null && !newName.equals("")) {

                    builder.releaseDialog();
                    // Splits on an ASCII comma or a full-width comma, and empty pieces are skipped
                    // below. Example: "x,,y" yields tags "x" and "y".
                    String[] names = newName.split(",|\\，");
                    for (String name : names) {
                        if (name.length() > 0) {
                            Tag mTag = new Tag();
                            mTag.setTitle(name);
                            mTag.setChecked(true);
                            // No duplicate check: a name that already exists adds a second tag and
                            // a second saved entry.
                            mTags.add(mTag);
                            mSelectedTags.add(mTag);
                            save.add(name);
                        }
                    }
                    // The whole list is handed over again so the view shows the new tags.
                    tagListView.setTags(mTags, true);
                    tx_tag_title.setText(String.format(getString(R.string.DM_Upload_Btn_Choose_Tag), mSelectedTags.size() + ""));
                    // Posted so the scroll runs after the new tags are laid out, bringing the
                    // appended ones into view.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    // Saves after the view update, using the same save list that was loaded in
                    // onCreateView.
                    FileOperationHelper.getInstance().saveTagList(getContext(), save);
                } else {
                    // Empty or all-space input sets a warning instead of adding tags.
                    builder.setWarnText(getString(R.string.DM_More_Rename_No_Enpty));
                    builder.lockDialog();
                }
            }
        });
        builder.show();
        builder.getEditTextView().setFocusable(true);
        builder.getEditTextView().setFocusableInTouchMode(true);
        builder.getEditTextView().requestFocus();
        // The keyboard is requested 300 ms after show, giving the edit box time to take focus.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidConfig.showInput(getContext());
            }
        }, 300);
    }
}
