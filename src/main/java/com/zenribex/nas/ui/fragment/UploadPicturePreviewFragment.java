/*
 * Full-screen pager for browsing pictures before they are uploaded or backed up, in one of two
 * modes chosen by the arguments. With a PATH argument it offers a destination folder, tags and an
 * Upload button; without one it hides those controls and shows a Backup button. initData reads the
 * arguments, fills the bars and wires the ViewPager, whose page changes keep pagerPosition current
 * so the select toggle acts on the visible picture. Selections are added to or removed from
 * mSelectedFiles, which drives the count label and whether the upload button is enabled. Leaving
 * passes the current tags and path back as a fragment result: RESULT_OK from the upload button, 11
 * from back.
 */
package com.zenribex.nas.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.ImagePagerAdapter;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.model.PassingTagList;
import com.zenribex.nas.ui.widget.ImageViewPager;
import com.zenribex.nas.ui.widget.tagview.Tag;
import com.zenribex.nas.util.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class UploadPicturePreviewFragment extends SupportFragment {

  @BindView(R.id.titlebar_parent) LinearLayout titlebar_parent;
  @BindView(R.id.ivBack) ImageView ivBack;
  @BindView(R.id.img_select) ImageView img_select;
  @BindView(R.id.tvImageName) TextView tvImageName;
  @BindView(R.id.tvImageTime) TextView tvImageTime;
  @BindView(R.id.pager) ImageViewPager pager;
  @BindView(R.id.titleBottom) RelativeLayout titleBottom;
  @BindView(R.id.upload_path) RelativeLayout upload_path;
  @BindView(R.id.upload_path_text) TextView text_path;
  @BindView(R.id.upload_select_num) TextView text_num;
  @BindView(R.id.upload_tag) RelativeLayout upload_tag;
  @BindView(R.id.text_tag_count) TextView text_tag_count;
  @BindView(R.id.upload_to_dir) LinearLayout uploadBtn;
  @BindView(R.id.upload_to_dir_text) TextView upload_to_dir_text;

  /**
   * Destination folder. It is null after the three-argument factory, which puts the screen in
   * backup mode, and is replaced by the path picker's result.
   */
  private DMFile mPath;
  /**
   * Tags to attach. This stays null in backup mode because the TAGS argument is read only when a
   * path exists.
   */
  private List<Tag> mTags;
  private List<DMFile> mFiles;
  /**
   * Pictures currently chosen; its size feeds the count label and the upload button state.
   */
  private List<DMFile> mSelectedFiles;
  private DMFile mFile;
  /**
   * Index into mFiles of the page on screen. It starts at the current file, follows page changes,
   * and is read by onClickSelect.
   */
  private int pagerPosition;
  private ImagePagerAdapter mAdapter;
  private boolean isBackup;

  /**
   * Upload-mode factory: the lists are wrapped in PassingFileList and PassingTagList so they can
   * travel as Serializable arguments.
   */
  public static UploadPicturePreviewFragment newInstance(DMFile path, DMFile file,
      List<DMFile> files, List<DMFile> selected, List<Tag> tags) {
    Bundle args = new Bundle();
    args.putSerializable("PATH", path);
    args.putSerializable("CURRENT", file);
    args.putSerializable("FILES", new PassingFileList(files));
    args.putSerializable("SELECTED", new PassingFileList(selected));
    args.putSerializable("TAGS", new PassingTagList(tags));
    UploadPicturePreviewFragment fragment = new UploadPicturePreviewFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Backup-mode factory: no PATH or TAGS are stored, so initData sees a null path and hides the
   * destination and tag controls.
   */
  public static UploadPicturePreviewFragment newInstance(DMFile file, List<DMFile> files, List<DMFile> selected) {
    Bundle args = new Bundle();
    args.putSerializable("FILES", new PassingFileList(files));
    args.putSerializable("CURRENT", file);
    args.putSerializable("SELECTED", new PassingFileList(selected));
    UploadPicturePreviewFragment fragment = new UploadPicturePreviewFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Object newP() {
    return null;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_image_preview;
  }

  /**
   * Writes into the bound text views, so it must run after binding. The mode split depends only on
   * whether a PATH argument was supplied.
   */
  @Override
  public void initData(Bundle savedInstanceState) {
    this.mPath = (DMFile) getArguments().getSerializable("PATH");
    this.mFiles = ((PassingFileList) getArguments().getSerializable("FILES")).getFiles();
    this.mSelectedFiles = new ArrayList<>();
    this.mSelectedFiles = ((PassingFileList) getArguments().getSerializable("SELECTED")).getFiles();
    this.mFile = (DMFile) getArguments().getSerializable("CURRENT");
    if (this.mPath != null) {
      this.mTags = ((PassingTagList) getArguments().getSerializable("TAGS")).getTags();
      // The badge shows the preset tag count, for example three tags give "3".
      if (this.mTags != null) this.text_tag_count.setText("" + this.mTags.size());
      updateUploadPath();
      upload_to_dir_text.setText(R.string.DM_Bottom_Bar_Btn_Upload);
    } else {
      isBackup = true;
      upload_path.setVisibility(View.GONE);
      upload_tag.setVisibility(View.GONE);
      text_tag_count.setVisibility(View.GONE);
      upload_to_dir_text.setText(R.string.DM_Photos_Btn_Backup);
    }
    // These two calls run in both modes, so the count label and button state match the preselected
    // files from the start.
    updateBottomBar();
    changeUploadBtnBg();
    StatusBarUtil.translucentBar(getActivity(), true);
    img_select.setVisibility(View.VISIBLE);
    // Without a file list there is nothing to page through, so the screen closes at once.
    if (mFiles == null) _mActivity.onBackPressedSupport();
    else {
      // The pager opens on the file the caller passed as CURRENT, found in mFiles through DMFile
      // equality.
      pagerPosition = mFiles.indexOf(mFile);
      mAdapter = new ImagePagerAdapter(_mActivity, mFiles);
      pager.setAdapter(mAdapter);
      pager.setCurrentItem(pagerPosition);
      pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
          // Keeping pagerPosition in step here lets onClickSelect act on the picture now shown;
          // the title count is one-based.
          pagerPosition = position;
          setImageInfo(mFiles.get(position), position + 1, mFiles.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
      });
      mAdapter.setOnImageTapListener(new ImagePagerAdapter.OnImageTapListener() {
        @Override
        public void onTapImage() {
          // A tap toggles the chrome: hiding both bars turns the backdrop black, and showing them
          // restores white.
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
      // The page listener is added after setCurrentItem, so the title for the first page is filled
      // once here.
      setImageInfo(mFiles.get(pagerPosition), pagerPosition + 1, mFiles.size());
    }
  }

  /**
   * The title is the name plus a one-based position, so a.jpg at index 0 of 5 gives "a.jpg(1/5)".
   * The check mark mirrors the file's own selected flag.
   */
  private void setImageInfo(DMFile file, int position, int count) {
    String name = file.getName() + "(" + position + "/" + count + ")";
    tvImageName.setText(name);
    String time = file.getLastModified("yyyy-MM-dd HH:mm");
    tvImageTime.setText(time);
    if (file.selected) img_select.setSelected(true);
    else img_select.setSelected(false);
  }

  private void updateBottomBar() {
    // Two selected files render as "(2)".
    text_num.setText("(" + mSelectedFiles.size() + ")");
  }

  /**
   * Builds "AirDisk/" + space label + folder and shows it through the upload-to format string. The
   * label is the public one when the bucket id equals the app's public uid, and the personal one
   * otherwise. For folder "/photos" the join gives "AirDisk/<label>//photos", and the replace
   * collapses that to a single slash. The root "/" shows only the label.
   */
  private void updateUploadPath() {
    if (mPath != null && !mPath.mPath.equals("/")) {
      if (mPath.mBucketId == App.getInstance().getPublicUid()) {
        String publicStr = "AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Public) + File.separator + mPath.mPath;
        publicStr = publicStr.replace("//", "/");
        text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), publicStr));
      } else {
        String publicStr = "AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Myspace) + File.separator + mPath.mPath;
        publicStr = publicStr.replace("//", "/");
        text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), publicStr));
      }
    } else {
      if (mPath.mBucketId == App.getInstance().getPublicUid()) {
        text_path.setText(String.format(
                _mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto),
                "AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Public)));
      } else {
        text_path.setText(String.format(
                _mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto),
                "AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Myspace)));
      }
    }

  }

  /**
   * Returns result code 11 with the current tags and path so the caller can keep edits without
   * uploading, then restores the blue status bar before leaving.
   */
  @OnClick(R.id.ivBack) void onClickBack() {
    Bundle bundle = new Bundle();
    bundle.putSerializable("TAGS", new PassingTagList(mTags));
    bundle.putSerializable("PATH", mPath);
    setFragmentResult(11, bundle);
    StatusBarUtil.translucentBar(getActivity(), Color.parseColor("#3a97f6"), false);
    _mActivity.onBackPressedSupport();
  }

  @OnClick(R.id.img_select) void onClickSelect() {
    // Toggles the flag on the DMFile itself, so setImageInfo shows the same state when paging
    // back. The add or remove keeps the count in step, and remove finds the entry by equality.
    DMFile picture = mFiles.get(pagerPosition);
    picture.selected = !picture.selected;
    if (picture.isSelected()) {
      img_select.setSelected(true);
      mSelectedFiles.add(picture);
    } else {
      img_select.setSelected(false);
      mSelectedFiles.remove(picture);
    }
    changeUploadBtnBg();
    updateBottomBar();
  }

  @OnClick(R.id.upload_tag) public void onClickTag() {
    // The dialog starts from the current tags; its callback replaces mTags wholesale and refreshes
    // the count badge.
    TagFragmentDialog dialog = TagFragmentDialog.newInstance(new PassingTagList(mTags));
    dialog.show(getFragmentManager(), "TagFragmentDialog");
    dialog.setTagChangerListener(new TagFragmentDialog.OnTagSelectChangeListener() {
      @Override
      public void onTagSelectChange(List<Tag> selectedTags) {
        UploadPicturePreviewFragment.this.mTags = selectedTags;
        UploadPicturePreviewFragment.this.text_tag_count.setText("" + selectedTags.size());
      }
    });
  }

  @OnClick(R.id.upload_path) public void selectPath() {
    // Request code 1000 is what onFragmentResult matches to pick up the chosen folder.
    startForResult(PathSelectFragment.newInstance(this.mPath), 1000);
  }

  /**
   * Same payload as back, but with RESULT_OK, so the caller proceeds with these tags and this
   * path.
   */
  @OnClick(R.id.upload_to_dir) public void startUpload() {
    Bundle bundle = new Bundle();
    bundle.putSerializable("TAGS", new PassingTagList(mTags));
    bundle.putSerializable("PATH", mPath);
    setFragmentResult(RESULT_OK, bundle);
    StatusBarUtil.translucentBar(getActivity(), Color.parseColor("#3a97f6"), false);
    _mActivity.onBackPressedSupport();
  }

  @Override protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    super.onFragmentResult(requestCode, resultCode, data);
    // Only RESULT_OK from the path picker replaces mPath. A cancelled pick keeps the
    // previous path.
    if (requestCode == 1000 && resultCode == RESULT_OK) {
      this.mPath = (DMFile) data.getSerializable("PATH");
      updateUploadPath();
    }
  }

  /**
   * At least one selection enables the button with the active background, and zero disables it. A
   * null list leaves the button as it was.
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
   * System back reports the same code 11 result as the back arrow and restores the status bar
   * before the default pop.
   */
  @Override
  public boolean onBackPressedSupport() {
    StatusBarUtil.translucentBar(getActivity(), Color.parseColor("#3a97f6"), false);
    Bundle bundle = new Bundle();
    bundle.putSerializable("TAGS", new PassingTagList(mTags));
    bundle.putSerializable("PATH", mPath);
    setFragmentResult(11, bundle);
    return super.onBackPressedSupport();
  }
}
