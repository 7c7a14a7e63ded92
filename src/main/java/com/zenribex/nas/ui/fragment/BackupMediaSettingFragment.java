/*
 * Lets the user pick which local photo albums are backed up, and whether pictures and videos are
 * included. The choices are stored in the app's DMTaskSetting. initData restores the toggles and
 * folder list from that setting, then asks the presenter for picture files. onGetPictureFiles
 * passes the files back for grouping, and onGetPictureAlbums fills the list and hides the loading
 * view. Tapping an album flips its selected flag and rebuilds mFolders. Confirming writes the
 * folders into the setting and queues tasks, and the setting is saved in onDestroyView.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;

import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.UploadAlbumAdapter;
import com.zenribex.nas.event.TaskCountChangeEvent;
import com.zenribex.nas.model.DMTaskSetting;
import com.zenribex.nas.model.PicAlbum;
import com.zenribex.nas.model.PicFile;
import com.zenribex.nas.present.BackupMediaSettingPresent;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

public class BackupMediaSettingFragment extends SupportFragment<BackupMediaSettingPresent> {
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.albumView)
    RecyclerView albumView;
    @BindView(R.id.titleBottom)
    RelativeLayout titleBottom;
    @BindView(R.id.layout_backup_picture)
    LinearLayout layout_backup_picture;
    @BindView(R.id.layout_backup_video)
    LinearLayout layout_backup_video;
    @BindView(R.id.iv_picture_backup_choose)
    ImageView iv_picture_backup_choose;
    @BindView(R.id.iv_video_backup_choose)
    ImageView iv_video_backup_choose;
    @BindView(R.id.backup_select_num)
    TextView text_num;
    @BindView(R.id.layout_backup_confirm)
    LinearLayout layout_backup_confirm;
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;
    CircularProgressDialog loadingDialog;

    /**
     * Selected album paths: replaced in initData by the setting's list, or an empty list when that
     * is null, then cleared and refilled by updateSelectNumber.
     */
    private List<String> mFolders = new ArrayList<>();

    private UploadAlbumAdapter albumAdapter;
    private DMTaskSetting setting;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_backupmedia_setting;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadingDialog = new CircularProgressDialog(_mActivity);
        titleBar
                .setBaseTitle(R.string.DM_Backup_Settings_Choose_Album)
                .setUploadLayoutVisible(View.GONE)
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _mActivity.onBackPressedSupport();
                    }
                })
                .hideTaskLayout()
                .hideEditLayout();

        //初始化相册适配器
        albumAdapter = new UploadAlbumAdapter(_mActivity);
        // State 3 is set here and checked in the click handler, so taps toggle selection only
        // while the adapter stays in that state.
        albumAdapter.setState(3);
        albumAdapter.setRecItemClick(new RecyclerItemCallback<PicAlbum, UploadAlbumAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, PicAlbum model, int tag, UploadAlbumAdapter.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                if (albumAdapter.getState() == 3) {
                    model.selected = !model.selected;
                    albumAdapter.notifyDataSetChanged();
                    updateSelectNumber();
                }
            }
        });
        albumView.setAdapter(albumAdapter);
        albumView.setLayoutManager(new LinearLayoutManager(_mActivity));

        // Taken from App; the toggle handlers write into this object directly, and onDestroyView
        // saves it.
        setting = App.getInstance().getTaskSetting();
        //根据setting显示上次设定的状态
        iv_picture_backup_choose.setSelected(setting.getBackPic() == 1);
        iv_video_backup_choose.setSelected(setting.getBackVideo() == 1);
        mFolders = setting.getDirPaths();
        if (mFolders == null) {
            mFolders = new ArrayList<>();
        }
        // Before any album is loaded, the count shows the saved folder count, so two saved paths
        // display "(2)".
        text_num.setText("(" + mFolders.size() + ")");
        //加载相册
        layout_loading.setVisibility(View.VISIBLE);
        // The loading layout stays visible until onGetPictureAlbums, the end of the
        // files-to-albums chain this call starts.
        getP().getPictureFiles(_mActivity);
    }

    /**
     * Rebuilds mFolders from scratch on every album tap, so the paths restored in initData are
     * replaced at the first tap. With albums A and C of three selected, mFolders becomes [A's
     * path, C's path] and the label reads "(2)". A null or empty data source gives "(0)" and an
     * empty list.
     */
    private void updateSelectNumber() {
        //统计选择相册个数并记录其路径
        mFolders.clear();
        int num = 0;
        if (albumAdapter.getDataSource() != null && albumAdapter.getDataSource().size() != 0) {
            for (PicAlbum f : albumAdapter.getDataSource()) {
                if (f.isSelected()) {
                    num++;
                    mFolders.add(f.getPath());
                }
            }
        }
        text_num.setText("(" + num + ")");
    }

    @OnClick(R.id.layout_backup_picture)
    void onSelectPicture() {
        // The icon's selected state is the source of truth; it is stored as 1 or 0, matching the
        // == 1 checks in initData.
        boolean set = !iv_picture_backup_choose.isSelected();
        iv_picture_backup_choose.setSelected(set);
        //此状态需要保存
        setting.setBackPic(set ? 1 : 0);
    }

    @OnClick(R.id.layout_backup_video)
    void onSelectVideo() {
        boolean set = !iv_video_backup_choose.isSelected();
        iv_video_backup_choose.setSelected(set);
        //此状态需要保存
        setting.setBackVideo(set ? 1 : 0);
    }

    @OnClick(R.id.layout_backup_confirm)
    void onConfirm() {
        // With no folder chosen only a Snackbar is shown; otherwise the folders are written into
        // the setting before addTask is called.
        if (mFolders.size() < 1) {
            Snackbar.make(titleBottom, R.string.DM_FileOP_Warn_Select_File, Snackbar.LENGTH_SHORT).show();
        } else {
            loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
            loadingDialog.show();
            setting.setDirPaths(mFolders);
            getP().addTask(_mActivity);
        }
    }

    /**
     * Dismisses the dialog that onConfirm showed.
     */
    public void onAddTaskSuccess() {
        loadingDialog.dismiss();
        //发消息并更新tab上的进度数量
        BusProvider.getBus().post(new TaskCountChangeEvent());
        _mActivity.onBackPressedSupport();
    }

    public void onGetPictureFiles(List<PicFile> files) {
        //相册照片加载完成后开始分类
        getP().getPictureAlbum(_mActivity, files);
    }

    /**
     * Ends the loading state begun in initData.
     */
    public void onGetPictureAlbums(List<PicAlbum> albums) {
        layout_loading.setVisibility(View.GONE);
        albumAdapter.setData(albums);
    }


    @Override
    public void onDestroyView() {
        // Saving here keeps the picture and video toggles; mFolders enters the setting through
        // setDirPaths in onConfirm.
        super.onDestroyView();
        //保存备份相册的状态在配置文件
        setting.saveOrUpdate();
    }

    @Override
    public BackupMediaSettingPresent newP() {
        return new BackupMediaSettingPresent();
    }
}
