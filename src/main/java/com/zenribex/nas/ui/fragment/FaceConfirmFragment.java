/*
 * Shows a face group's candidate pictures in a selectable picture grid and adds the chosen ones to
 * that group through the device user's face service. newInstance stores the group in the
 * arguments, and initData reads it back, sets up the title bar, points the picture view at an
 * album named CANDIDATE_PIC whose path is the group id, and loads the items. Every selection
 * change goes through updateSelect to refresh the count in the title. Tapping a picture opens a
 * preview with request code 1001. An OK result from the preview submits the selection the same way
 * the confirm tab does. A successful add returns RESULT_OK to the caller and leaves the screen.
 */
package com.zenribex.nas.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.api.IFaceService;
import com.zenribex.dmcsdk.model.DMFaceGroup;
import com.zenribex.dmcsdk.model.DMFaceImage;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.model.PicGroup;
import com.zenribex.nas.present.GroupPicturePresent;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FilePictureRecycleView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class FaceConfirmFragment extends SupportFragment {

  /**
   * 标题导航
   */
  @BindView(R.id.titleBar)
  BaseTitleBar titleBar;
  @BindView(R.id.pictureView)
  FilePictureRecycleView pictureView;
  /**
   * loading 加载界面
   */
  @BindView(R.id.layout_loading)
  LinearLayout layout_loading;

  /**
   * The group from the arguments; its id is both the album path of the grid and the group the
   * pictures are added to.
   */
  private DMFaceGroup mGroup;
  /**
   * One dialog per fragment, created in initData, shown while an add request is pending and
   * dismissed in both callbacks.
   */
  private CircularProgressDialog loadingDialog;

  /**
   * The key "DMFaceGroup" must match the one read in initData.
   */
  public static FaceConfirmFragment newInstance(DMFaceGroup group ) {
    Bundle args = new Bundle();
    args.putSerializable("DMFaceGroup", group);
    FaceConfirmFragment fragment = new FaceConfirmFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    loadingDialog = new CircularProgressDialog(_mActivity);
    // A fragment created without newInstance has no arguments, so this lookup fails.
    mGroup = (DMFaceGroup) getArguments().getSerializable("DMFaceGroup");
    titleBar.setBaseTitle(R.string.DM_People_Confirm);
    titleBar.showBackLayout(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          _mActivity.onBackPressedSupport();
        }
      })
      .setUploadLayoutVisible(View.GONE)
      .hideEditLayout()
      .hideTaskLayout();

    // The album handed to the picture view is just a name plus the group id as its path.
    DMFile path = new DMFile();
    path.setName("CANDIDATE_PIC");
    path.setPath(mGroup.getGroupId());

    // 文件图片View
    pictureView.switchMode(3);
    pictureView.setAlbumPath(path);
    pictureView.setIsUploadPage(true);
    pictureView.setIsHadTabLayout(false);
    pictureView.setIsHadBottomBar(false);
    pictureView.setPictureViewListener(new FilePictureRecycleView.OnPictureViewListener() {
        @Override
        public void begin() {
          layout_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public void end() {
          layout_loading.setVisibility(View.GONE);
        }

        @Override
        public void onItemClick(DMFile photo, int listPosition,
          int gridPosition, List<DMFile> photos) {
          // The preview gets the tapped photo, the whole list and the current selection; request
          // code 1001 is the one onFragmentResult checks.
          startForResult(FacePicturePreviewFragment.newInstance(photo, photos, pictureView.getSelectedFiles()), 1001);
        }

        @Override
        public void onItemLongClick(DMFile photo, int listPosition,
          int gridPosition, int clickPosition) {
        }

        @Override
        public void onGroupChecked(PicGroup group) {
          updateSelect();
        }

        @Override
        public void onItemChecked(DMFile photo, int listPosition,
          int gridPosition, List<DMFile> photos) {
          updateSelect();
        }

        @Override
        public void onDragSelectChange() {
          updateSelect();
        }
      });
    // Loading starts only after the listener is set, so begin and end toggle the loading layout
    // for this first load as well.
    pictureView.reloadItems();
  }

  @OnClick(R.id.tab_confirm)
  void confirmOtherPic() {
    addGroupPic(pictureView.getSelectedFiles());
  }

  /**
   * Turns the selected files into face images and submits them; an empty list only shows a
   * snackbar and returns before the dialog appears.
   */
  private void addGroupPic(List<DMFile> files) {
    List<DMFaceImage> images = new ArrayList<>();
    if (files.size() < 1) {
        Snackbar.make(pictureView, R.string.DM_FileOP_Warn_Select_File, Snackbar.LENGTH_SHORT)
          .show();
        return;
    }
    loadingDialog.show();
    for (int i = 0; i < files.size(); i++) {
      // Each selected DMFile must really be a DMFaceImage, otherwise this cast throws
      // ClassCastException.
      images.add((DMFaceImage) files.get(i));
    }
    App.getInstance().getDeviceUser().getFaceService()
      .addGroupImage(mGroup.getGroupId(), images, new IFaceService.FaceGroupAddImageListener() {
        @Override
        public void onAddSuccess() {
          // The success steps run in this order: close the dialog, reload the grid, hand RESULT_OK
          // to the caller, pop back, then show the toast.
          loadingDialog.dismiss();
          pictureView.reloadItems();
          setFragmentResult(Activity.RESULT_OK, null);
          _mActivity.onBackPressedSupport();
          Toast.makeText(_mActivity, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAddFailed(int errorCode) {
          // On failure the screen stays open, and only a toast and a log line with the error code
          // report it.
          loadingDialog.dismiss();
          Toast.makeText(_mActivity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
          Logger.d("添加分组里面图片失败：" + errorCode);
        }
      });
  }

  /**
   * 更新选择
   */
  private void updateSelect() {
    // The count fills the placeholder of the upload-count string; for example, 3 selected pictures
    // passes "3" to String.format.
    int selectCount = pictureView.getSelectedFiles().size();
    titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), "" + selectCount));
  }

  @Override
  protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    super.onFragmentResult(requestCode, resultCode, data);
    // 1001 is the preview opened from onItemClick. Its selection may have changed there, so the
    // title and grid are refreshed before an OK result submits it.
    if (requestCode == 1001) {   // 图片查看器返回
        updateSelect();
        pictureView.notifyDataSetChanged();
        if (resultCode == Activity.RESULT_OK) {
          addGroupPic(pictureView.getSelectedFiles());
        }
    } else { // 其他
      // Any other request code sends this fragment back.
      onBackPressedSupport();
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_face_confirm;
  }

  @Override
  public GroupPicturePresent newP() {
    return new GroupPicturePresent();
  }
}
