/*
 * Shows a swipeable full-screen preview of the files passed in its arguments and lets the user
 * select or deselect the image on screen. The files then leave through a back result or a confirm
 * result. newInstance packs the full list, the current file and the selected list into arguments,
 * and initData reads them back, hides the unused upload views and sets up the pager. The page
 * listener keeps pagerPosition and the title text in step with the visible page. onClickSelect
 * uses pagerPosition to flip that file's flag and update mSelectedFiles, which drives the count
 * label and the confirm button. Back and confirm both call StatusBarUtil, set a fragment result
 * and pop this fragment.
 */
package com.zenribex.nas.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.ImagePagerAdapter;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.ui.widget.ImageViewPager;
import com.zenribex.nas.util.StatusBarUtil;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class FacePicturePreviewFragment extends SupportFragment {

    @BindView(R.id.tvImageName)
    TextView tvImageName;
    @BindView(R.id.tvImageTime)
    TextView tvImageTime;
    @BindView(R.id.pager)
    ImageViewPager pager;
    @BindView(R.id.upload_path_text)
    TextView text_path;
    @BindView(R.id.upload_select_num)
    TextView text_num;
    @BindView(R.id.text_tag_count)
    TextView text_tag_count;
    private ImagePagerAdapter mAdapter;
    @BindView(R.id.upload_tag)
    RelativeLayout upload_tag;

    @BindView(R.id.upload_to_dir)
    LinearLayout uploadBtn;
    @BindView(R.id.upload_to_dir_text)
    TextView upload_to_dir_text;
    /**
     * The full list the pager shows, in pager order, so a page position is also an index into it.
     */
    private List<DMFile> mFiles;
    /**
     * Index of the visible page. It starts at the current file's index, onPageSelected updates it,
     * and onClickSelect reads it to find the file to toggle.
     */
    private int pagerPosition;
    private DMFile mFile;
    @BindView(R.id.titleBottom)
    RelativeLayout titleBottom;
    @BindView(R.id.titlebar_parent)
    LinearLayout titlebar_parent;

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.img_select)
    ImageView img_select;

    @BindView(R.id.upload_path)
    RelativeLayout upload_path;

    /**
     * Files selected so far. Its size sets the "(n)" label and whether the confirm button is
     * enabled.
     */
    private List<DMFile> mSelectedFiles;

    /**
     * The current file is stored on its own; initData finds its page with indexOf, so it must
     * equal an element of files.
     */
    public static FacePicturePreviewFragment newInstance(DMFile file, List<DMFile> files, List<DMFile> selectedFiles) {
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable("FILES", new PassingFileList(files));
        fragmentArgs.putSerializable("CURRENT", file);
        fragmentArgs.putSerializable("SELECTED", new PassingFileList(selectedFiles));
        FacePicturePreviewFragment fragment = new FacePicturePreviewFragment();
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_image_preview;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Reads the lists back under the same "FILES", "SELECTED" and "CURRENT" keys that
        // newInstance wrote.
        PassingFileList list = (PassingFileList) getArguments().getSerializable("FILES");
        mFiles = list.getFiles();

        PassingFileList selectedList = (PassingFileList) getArguments().getSerializable("SELECTED");
        mSelectedFiles = selectedList.getFiles();
        mFile = (DMFile) getArguments().getSerializable("CURRENT");
        // Hides the upload path and tag areas and relabels the button, leaving only the selection
        // count and the confirm button in the bottom bar.
        upload_path.setVisibility(View.GONE);
        upload_tag.setVisibility(View.GONE);
        text_tag_count.setVisibility(View.GONE);
        upload_to_dir_text.setText(R.string.DM_People_Confirm_Title);
        // These two need only mSelectedFiles, so they can run before the pager exists.
        updateBottomBar();
        changeUploadBtnBg();
        StatusBarUtil.translucentBar(getActivity(), true);
        img_select.setVisibility(View.VISIBLE);
        // Without a file list there is nothing to page through, so the fragment pops itself and
        // skips the pager setup.
        if (mFiles == null) {
            _mActivity.onBackPressedSupport();
        } else {
            // For example, if mFile is the third of ten files, pagerPosition becomes 2 and the
            // title later reads "(3/10)".
            pagerPosition = mFiles.indexOf(mFile);
            mAdapter = new ImagePagerAdapter(_mActivity, mFiles);
            pager.setAdapter(mAdapter);
            pager.setCurrentItem(pagerPosition);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // Keeps pagerPosition in step so the select toggle acts on the page the user
                    // is viewing.
                    pagerPosition = position;
                    // position is zero-based, so adding 1 gives the one-based index shown in the
                    // title.
                    setImageInfo(mFiles.get(position), position + 1, mFiles.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Tapping the image toggles the title bars between full-screen and normal mode
            mAdapter.setOnImageTapListener(new ImagePagerAdapter.OnImageTapListener() {
                @Override
                public void onTapImage() {
                    // The title bar's visibility decides the mode. Hiding both bars pairs with a
                    // black background, and showing them pairs with white.
                    if (titlebar_parent.getVisibility() == View.VISIBLE) {
                        titleBottom.setVisibility(View.GONE);
                        titlebar_parent.setVisibility(View.GONE);
                        pager.setBackgroundColor(Color.BLACK);
                    } else {
                        titlebar_parent.setVisibility(View.VISIBLE);
                        titleBottom.setVisibility(View.VISIBLE);
                        pager.setBackgroundColor(Color.WHITE);
                    }
                }
            });

            // The page listener is added after setCurrentItem, so the first page's title, time and
            // select state are filled in here.
            setImageInfo(mFiles.get(pagerPosition), pagerPosition + 1, mFiles.size());
        }


    }


    /**
     * Builds the title as name plus "(index/size)", for example "a.jpg(3/10)", formats the
     * modified time with the given pattern, and sets the select icon from the file's selected
     * flag.
     */
    private void setImageInfo(DMFile file, int currentImageIndex, int size) {
        String name = file.getName() + "(" + currentImageIndex + "/" + size + ")";
        tvImageName.setText(name);

        String time = file.getLastModified("yyyy-MM-dd HH:mm");
        tvImageTime.setText(time);

        if (file.selected) {
            img_select.setSelected(true);
        } else {
            img_select.setSelected(false);
        }
    }

    private void updateBottomBar() {
        // Shows the selected count in brackets; two selected files give "(2)".
        text_num.setText("(" + mSelectedFiles.size() + ")");
    }

    /**
     * Back from the title bar reports result code 11 with an empty bundle, the same code as
     * onBackPressedSupport.
     */
    @OnClick(R.id.ivBack)
    void onClickBack() {
        // Calls StatusBarUtil again with a fixed colour and false, unlike the translucentBar(...,
        // true) call in initData.
        StatusBarUtil.translucentBar(getActivity(), Color.parseColor("#090909"), false);
        Bundle bundle = new Bundle();
        setFragmentResult(11, bundle);
        _mActivity.onBackPressedSupport();

    }

    @OnClick(R.id.img_select)
    void onClickSelect() {
        // Acts on the file at pagerPosition, so it relies on the page listener having updated that
        // index.
        DMFile file = mFiles.get(pagerPosition);
        // The flag on the DMFile and its membership in mSelectedFiles change together.
        // remove(Object) drops the first element equal to the file.
        file.selected = !file.selected;
        if (file.isSelected()) {
            img_select.setSelected(true);
            mSelectedFiles.add(file);
        } else {
            img_select.setSelected(false);
            mSelectedFiles.remove(file);
        }
        // The button state is refreshed on every toggle, so removing the last selected file
        // disables confirm again.
        changeUploadBtnBg();
        updateBottomBar();
    }

    /**
     * Confirm reports AppCompatActivity.RESULT_OK, which the receiver can tell apart from the 11
     * sent on back.
     */
    @OnClick(R.id.upload_to_dir)
    public void startUpload() {
        StatusBarUtil.translucentBar(getActivity(), Color.parseColor("#090909"), false);
        Bundle bundle = new Bundle();
        setFragmentResult(AppCompatActivity.RESULT_OK, bundle);
        _mActivity.onBackPressedSupport();

    }


    /**
     * Enables the confirm button and gives it the active background only when at least one file is
     * selected. A null list leaves the button untouched.
     */
    private void changeUploadBtnBg() {
        if (mSelectedFiles != null) {
            if (mSelectedFiles.size() > 0) {
                uploadBtn.setEnabled(true);
                uploadBtn.setBackgroundResource(R.drawable.retry_btn_bg);
            } else {
                uploadBtn.setEnabled(false);
                uploadBtn.setBackgroundResource(R.drawable.retry_btn_unclick_bg);
            }
        }

    }


    /**
     * Returns null, so this fragment gets no presenter object.
     */
    @Override
    public Object newP() {
        return null;
    }

    /**
     * System back reports the same result code 11 as the title-bar back button before the default
     * back handling runs.
     */
    @Override
    public boolean onBackPressedSupport() {
        StatusBarUtil.translucentBar(getActivity(), Color.parseColor("#090909"), false);
        Bundle bundle = new Bundle();
        setFragmentResult(11, bundle);
        return super.onBackPressedSupport();
    }


}
