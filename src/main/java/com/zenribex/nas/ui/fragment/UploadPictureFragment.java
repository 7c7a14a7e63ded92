/*
 * Lets the user pick local pictures and queue them for upload to a chosen target folder. initData
 * wires three picture views: a grid of all pictures, a list of albums, and a grid of one album's
 * pictures, which the back handler steps through in reverse. Each view's selection callbacks copy
 * its selected files into mSelectedFiles and refresh the bottom bar. Tags, the target path and the
 * selection are shared fields read by startUpload and by onFragmentResult, which handles the path
 * picker (1000) and the two preview screens (1001, 1002).
 */
package com.zenribex.nas.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.UploadAlbumAdapter;
import com.zenribex.nas.event.TaskCountChangeEvent;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.PassingTagList;
import com.zenribex.nas.model.PicAlbum;
import com.zenribex.nas.model.PicFile;
import com.zenribex.nas.model.PicGroup;
import com.zenribex.nas.present.UploadPicPresent;
import com.zenribex.nas.ui.widget.FilePictureRecycleView;
import com.zenribex.nas.ui.widget.NewPauseOnScrollListener;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.tagview.Tag;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.GlideUtil;
import com.zenribex.nas.util.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;

public class UploadPictureFragment extends SupportFragment<UploadPicPresent> {


    /**
     * Files of the album last opened from the album list, assigned just before
     * itemView.reloadItems(). Being static, it outlives this fragment and is shared by every
     * instance.
     */
    public static List<PicFile> filesInAlbum;

    /**
     * The path is stored under "PATH" and read back with the same key in initData.
     */
    public static UploadPictureFragment newInstance(DMFile path) {
        Bundle args = new Bundle();
        args.putSerializable("PATH", path);
        UploadPictureFragment fragment = new UploadPictureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.upload_select_num)
    TextView text_num;

    @BindView(R.id.titleBottom)
    RelativeLayout titleBottom;

    @BindView(R.id.upload_path_text)
    TextView text_path;

    @BindView(R.id.text_tag_count)
    TextView text_tag_count;

    @BindView(R.id.emptyRl)
    LinearLayout emptyLayout;

    @BindView(R.id.upload_pic_title_album)
    TextView tvTitleAlbum;

    @BindView(R.id.upload_pic_tv_title_cancle)
    TextView tvTitleCancle;

    @BindView(R.id.upload_pic_title_back)
    ImageView tvTitleBack;

    @BindView(R.id.upload_pic_title_text)
    TextView tvTitleText;

    @BindView(R.id.itemView)
    FilePictureRecycleView itemView;

    @BindView(R.id.albumView)
    RecyclerView albumView;

    @BindView(R.id.picView)
    FilePictureRecycleView picView;

    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;


    private DMFile mPath;
    private List<DMFile> mAllFiles;
    private List<DMFile> mSelectedFiles;

    private List<Tag> mTags;
    private UploadAlbumAdapter albumAdapter;
    /**
     * Created first in initData because startUpload, the network dialog and onFragmentResult all
     * show it.
     */
    CircularProgressDialog loadingDialog;


    @Override
    public void initData(Bundle savedInstanceState) {
        loadingDialog = new CircularProgressDialog(_mActivity);
        mPath = (DMFile) getArguments().getSerializable("PATH");
        updateUploadPath();
        // The soft keyboard is hidden only when the reported model string equals this one; all
        // other models skip the call.
        if (AndroidConfig.getPhoneModel().equals("SM-N9500")) {
            hideKeyboard();
        }
        // Must be non-null before updateBottomBar or the album-title click runs, since they read
        // its size and clear it.
        mSelectedFiles = new ArrayList<>();
        tvTitleText.setText(getString(R.string.DM_Nav_Upload_Pictures));
        // Opening the album list first clears every selection and tag, so files picked in the
        // all-pictures grid are not carried into an album. The back arrow is then wired to this
        // fragment's own back handler, so it steps back through the views.
        tvTitleAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedFiles.clear();
                FileOperationHelper.getInstance().unselectAll(picView.getAllFiles());
                if (mTags != null) {
                    mTags.clear();
                    text_tag_count.setText("" + mTags.size());
                }
                updateBottomBar();
                picView.setVisibility(View.GONE);
                albumView.setVisibility(View.VISIBLE);
                tvTitleBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UploadPictureFragment.this.onBackPressedSupport();
                    }
                });
                tvTitleAlbum.setVisibility(View.GONE);
                tvTitleBack.setVisibility(View.VISIBLE);
                tvTitleText.setText(getString(R.string.DM_Upload_Pic_Btn_Album));
            }
        });
        tvTitleCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mActivity.onBackPressedSupport();
            }
        });
        albumAdapter = new UploadAlbumAdapter(_mActivity);
        itemView.setIsHadBottomBar(false);
        itemView.setIsHadTabLayout(false);
        // Tapping an album assigns its files to filesInAlbum before calling
        // itemView.reloadItems(), so the list is in place when the reload starts.
        albumAdapter.setRecItemClick(new RecyclerItemCallback<PicAlbum, UploadAlbumAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, PicAlbum model, int tag, UploadAlbumAdapter.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                albumView.setVisibility(View.GONE);
                itemView.setVisibility(View.VISIBLE);
                filesInAlbum = model.getList();
                itemView.reloadItems();
            }
        });
        albumView.setAdapter(albumAdapter);
        albumView.setLayoutManager(new LinearLayoutManager(_mActivity));
        albumView.addOnScrollListener(new NewPauseOnScrollListener(_mActivity));
        // Each grid gets a DMFile carrying only a name (LOCAL_PIC here, ALBUM_PIC for the album
        // grid). Mode 3 and the upload-page flag are set before its listener is attached and its
        // items are loaded.
        DMFile all_pic = new DMFile();
        all_pic.setName("LOCAL_PIC");
        picView.setAlbumPath(all_pic);
        picView.switchMode(3);
        picView.setIsUploadPage(true);
        picView.setPictureViewListener(new FilePictureRecycleView.OnPictureViewListener() {
            @Override
            public void onItemClick(DMFile file, int listPosition, int gridPosition, List<DMFile> allFiles) {
                // Opening a picture hands the preview the current path, the grid's files, its
                // selection and the tags; the result returns under request code 1001 (1002 for the
                // album grid).
                startForResult(UploadPicturePreviewFragment.
                        newInstance(mPath, file, allFiles, picView.getSelectedFiles(), mTags), 1001);
            }

            @Override
            public void onItemChecked(DMFile file, int listPosition, int gridPosition, List<DMFile> allFiles) {
                // Selection changes re-read the whole selected list from the view rather than
                // tracking single items, so mSelectedFiles mirrors the grid that fired.
                mSelectedFiles = picView.getSelectedFiles();
                updateBottomBar();
            }

            @Override
            public void onGroupChecked(PicGroup group) {
                mSelectedFiles = picView.getSelectedFiles();
                updateBottomBar();
            }

            @Override
            public void onItemLongClick(DMFile file, int listPosition, int gridPosition, int index) {

            }

            @Override
            public void begin() {
                layout_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onDragSelectChange() {
                mSelectedFiles = picView.getSelectedFiles();
                updateBottomBar();
            }
        });
        picView.reloadItems();
        DMFile album_pic = new DMFile();
        album_pic.setName("ALBUM_PIC");
        itemView.setAlbumPath(album_pic);
        itemView.switchMode(3);
        itemView.setIsUploadPage(true);
        itemView.setPictureViewListener(new FilePictureRecycleView.OnPictureViewListener() {
            @Override
            public void onItemClick(DMFile file, int listPosition, int gridPosition, List<DMFile> allFiles) {
                startForResult(UploadPicturePreviewFragment.
                        newInstance(mPath, file, allFiles, itemView.getSelectedFiles(), mTags), 1002);
            }

            @Override
            public void onItemChecked(DMFile file, int listPosition, int gridPosition, List<DMFile> allFiles) {
                mSelectedFiles = itemView.getSelectedFiles();
                updateBottomBar();
            }

            @Override
            public void onGroupChecked(PicGroup group) {
                mSelectedFiles = itemView.getSelectedFiles();
                updateBottomBar();
            }

            @Override
            public void onItemLongClick(DMFile file, int listPosition, int gridPosition, int index) {

            }

            @Override
            public void begin() {

            }

            @Override
            public void end() {

            }

            @Override
            public void onDragSelectChange() {
                mSelectedFiles = itemView.getSelectedFiles();
                updateBottomBar();
            }
        });
        // Asks the presenter for the local pictures; onGetPictureFiles, when handed them, requests
        // the date groups and albums in turn.
        getP().getPictrueFiles(_mActivity);
        StatusBarUtil.translucentBar(getActivity(), Color.parseColor("#3a97f6"), false);
    }

    /**
     * Builds the "upload to" label as AirDisk/<space label>/<path>, where the space label depends
     * on whether the bucket id equals the public uid. Example: path "/Photos" in the public bucket
     * gives "AirDisk/<public label>//Photos", and the "//" collapses to "AirDisk/<public
     * label>/Photos". A root path "/" shows only AirDisk/<space label>.
     */
    private void updateUploadPath() {
        if (mPath != null && !mPath.mPath.equals("/")) {
            if (mPath.mBucketId == App.getInstance().getPublicUid()) {
                String path = ("AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Public)
                        + File.separator + mPath.mPath).replace("//", "/");
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), path));
            } else {
                String path = ("AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Myspace)
                        + File.separator + mPath.mPath).replace("//", "/");
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), path));
            }
        } else {
            if (mPath.mBucketId == App.getInstance().getPublicUid()) {
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto),
                        "AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Public)));
            } else {
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto),
                        "AirDisk/" + _mActivity.getString(R.string.DM_Backup_USB_To_Myspace)));
            }
        }

    }

    private void updateBottomBar() {
        // Shows the count as "(n)". The bar appears once n is above zero and hides at zero;
        // deselecting the last file, for example, gives "(0)" and a hidden bar.
        text_num.setText("(" + mSelectedFiles.size() + ")");
        if (mSelectedFiles.size() > 0) {
            if (titleBottom.getVisibility() == View.GONE)
                titleBottom.setVisibility(View.VISIBLE);
        } else {
            titleBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_upload_pic;
    }

    @OnClick(R.id.upload_tag)
    public void onClickTag() {
        // The dialog starts from the current tags, which may still be null here. Its listener
        // replaces mTags wholesale and updates the count.
        TagFragmentDialog dialog = TagFragmentDialog.newInstance(new PassingTagList(mTags));
        dialog.show(getFragmentManager(), "SortFragmentDialog");
        dialog.setTagChangerListener(new TagFragmentDialog.OnTagSelectChangeListener() {
            @Override
            public void onTagSelectChange(List<Tag> tags) {
                mTags = tags;
                text_tag_count.setText("" + tags.size());
            }
        });
    }

    @OnClick(R.id.upload_path)
    public void selectPath() {
        // The chosen folder comes back through onFragmentResult under request code 1000.
        startForResult(PathSelectFragment.newInstance(mPath), 1000);
    }

    @OnClick(R.id.upload_to_dir)
    public void startUpload() {
        // On Wi-Fi the tasks are added at once with the flag true and the selected images are also
        // cached; on any other network the user first chooses in a dialog.
        if (Kits.NetWork.isWifiNetWork(App.getInstance())) {
            loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
            loadingDialog.show();
            getP().addTask(_mActivity, mSelectedFiles, mPath, getTags(), true);
            GlideUtil.cacheImage(mSelectedFiles, _mActivity, null);
        } else {
            showMobileNetworkWarnDialog();
        }
    }

    /**
     * Both buttons show the scan dialog and add the tasks. The left button passes false, the right
     * passes true like the Wi-Fi path, and neither caches images.
     */
    private void showMobileNetworkWarnDialog() {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessage(getString(R.string.DM_Remind_Add_Task_UnWifi));
        dialog.setLeftBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity, mSelectedFiles, mPath, getTags(), false);
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity, mSelectedFiles, mPath, getTags(), true);
            }
        });
        dialog.show();
    }

    public void onGetPictureFiles(List<PicFile> result) {
        // A new list replaces mAllFiles on each call, so repeated loads don't accumulate. The same
        // result also feeds the presenter's date-group and album requests.
        mAllFiles = new ArrayList<>();
        getP().getPictureDate(result);
        getP().getPictureAlbum(result);
        for (DMFile temp : result
        ) {
            mAllFiles.add(temp);
        }

    }

    public void onGetPictureDates(List<PicGroup> result) {

        // The empty view is only shown here and never hidden, so a later non-empty result leaves
        // it visible.
        if (result == null || result.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);

        }

    }

    public void onGetPictureAlbums(List<PicAlbum> result) {
        albumAdapter.setData(result);
    }

    /**
     * Hides the scan dialog and posts a TaskCountChangeEvent on the bus so task counts can
     * refresh. It then confirms with a toast and leaves the fragment.
     */
    public void onAddTaskSuccess() {
        loadingDialog.dismiss();
        BusProvider.getBus().post(new TaskCountChangeEvent());
        Toast.makeText(_mActivity, R.string.DM_Toast_Add_Uploadlist, Toast.LENGTH_SHORT).show();
        _mActivity.onBackPressedSupport();
    }

    /**
     * Passes only the tag titles; with no tags yet it returns an empty list, not null.
     */
    private List<String> getTags() {
        List<String> result = new ArrayList<>();
        if (mTags != null) {
            for (Tag temp : mTags) {
                result.add(temp.getTitle());
            }
        }
        return result;
    }

    @Override
    public UploadPicPresent newP() {
        return new UploadPicPresent();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With no focused view there is no focused window token to hide by, so the decor
            // view's token is used instead.
            if (getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                mPath = (DMFile) data.getSerializable("PATH");
                updateUploadPath();
            }
        } else if (requestCode == 1001) {
            // "TAGS" must hold a PassingTagList, or this cast and getTags call fail before the
            // path is read.
            mTags = ((PassingTagList) data.getSerializable("TAGS")).getTags();
            mPath = (DMFile) data.getSerializable("PATH");
            updateUploadPath();
            // Selection is read back from picView because the preview may have changed it.
            mSelectedFiles = picView.getSelectedFiles();
            if (resultCode == Activity.RESULT_OK) {
                if (Kits.NetWork.isWifiNetWork(App.getInstance())) {
                    loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                    loadingDialog.show();
                    getP().addTask(_mActivity, mSelectedFiles, mPath, getTags(), true);
                } else {
                    showMobileNetworkWarnDialog();
                }
            } else {
                if (mTags != null) {
                    text_tag_count.setText("" + mTags.size());
                } else {
                    text_tag_count.setText("0");
                }
                if (mSelectedFiles != null) {
                    picView.notifyDataSetChanged();
                    updateBottomBar();
                }
            }
        } else if (requestCode == 1002) {
            mTags = ((PassingTagList) data.getSerializable("TAGS")).getTags();
            mPath = (DMFile) data.getSerializable("PATH");
            updateUploadPath();
            // As above, the album grid's selection is re-read after its preview returns.
            mSelectedFiles = itemView.getSelectedFiles();
            if (resultCode == Activity.RESULT_OK) {
                if (Kits.NetWork.isWifiNetWork(App.getInstance())) {
                    loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                    loadingDialog.show();
                    getP().addTask(_mActivity, mSelectedFiles, mPath, getTags(), true);
                } else {
                    showMobileNetworkWarnDialog();
                }
            } else {
                if (mTags != null) {
                    text_tag_count.setText("" + mTags.size());
                } else {
                    text_tag_count.setText("0");
                }
                if (mSelectedFiles != null) {
                    itemView.notifyDataSetChanged();
                    updateBottomBar();
                }
            }
        } else {
            // Any other request code that returns RESULT_OK closes this fragment as well.
            if (resultCode == Activity.RESULT_OK)
                _mActivity.onBackPressedSupport();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        if (itemView.getVisibility() == View.VISIBLE) {
            mSelectedFiles.clear();
            updateBottomBar();
            itemView.setVisibility(View.GONE);
            albumView.setVisibility(View.VISIBLE);
            return true;
        } else if (albumView.getVisibility() == View.VISIBLE) {
            picView.setVisibility(View.VISIBLE);
            albumView.setVisibility(View.GONE);
            tvTitleBack.setVisibility(View.GONE);
            tvTitleAlbum.setVisibility(View.VISIBLE);
            tvTitleText.setText(getString(R.string.DM_Nav_Upload_Pictures));
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }
}
