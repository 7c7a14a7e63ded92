/*
 * Lists the phone's music or video files, lets the user pick some, and queues upload tasks to a
 * chosen NAS folder with optional tags. initData reads the category and target folder from the
 * arguments, wires the adapter so that every item tap flips the file's selected flag and keeps
 * mSelectedFiles in step, then asks the presenter for files; onGetFiles fills the list. The bottom
 * bar shows the selection count and only appears when something is selected. PathSelectFragment
 * returns the new folder through onFragmentResult, and TagFragmentDialog returns tags. Uploading
 * passes true to the presenter directly on Wi-Fi; otherwise a dialog lets the user choose the
 * flag.
 */
package com.zenribex.nas.ui.fragment;

import android.app.Activity;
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
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.FileAdapter;
import com.zenribex.nas.event.TaskCountChangeEvent;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.PassingTagList;
import com.zenribex.nas.present.UploadMusicVideoPresent;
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

public class UploadMusicVideoFragment extends SupportFragment<UploadMusicVideoPresent> {


    @BindView(R.id.title_text)
    TextView tvTitleText;

    @BindView(R.id.title_back)
    ImageView tvTitleBack;

    @BindView(R.id.fw_edit_btn_select_all)
    TextView tvSelectBtn;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.upload_select_num)
    TextView text_num;

  @BindView(R.id.emptyRl)
  LinearLayout emptyLayout;

  @BindView(R.id.upload_path_text)
    TextView text_path;

    @BindView(R.id.text_tag_count)
    TextView text_tag_count;

    @BindView(R.id.titleBottom)
    RelativeLayout titleBottom;

    /**
     * mSelectedFiles mirrors the files whose selected flag is set; mTags stays null until the tag
     * dialog reports a choice, and mPath may be null, meaning the personal space root.
     */
    private FileAdapter mAdapter;
    private DMFile mPath;
    private int mType;
    private List<Tag> mTags;
    private List<DMFile> mSelectedFiles;
    CircularProgressDialog loadingDialog;

    public  static UploadMusicVideoFragment newInstance(int type, DMFile path) {
        Bundle args = new Bundle();
        args.putInt("TYPE",type);
        args.putSerializable("PATH", path);
        UploadMusicVideoFragment fragment = new UploadMusicVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadingDialog = new CircularProgressDialog(_mActivity);
        // get returns an Object that is unboxed, so a missing TYPE argument throws here;
        // newInstance always sets it.
        mType = (int) getArguments().get("TYPE");
        mPath = (DMFile) getArguments().getSerializable("PATH");
        // Runs before the adapter exists because it only needs the bound text_path and mPath.
        updateUploadPath();
        if(AndroidConfig.getPhoneModel().equals("SM-N9500"))
        {
            hideKeyboard();
        }
        mSelectedFiles = new ArrayList<>();
        mAdapter = new FileAdapter(_mActivity);
        mAdapter.setState(3);
        mAdapter.setRecItemClick(new RecyclerItemCallback<DMFile, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMFile model, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                // The file is read back from the adapter by position, and the list is updated from
                // its new flag, so a file is added once when turned on and removed when turned
                // off.
                DMFile file = mAdapter.getDataSource().get(position);
                file.selected = !file.selected;
                mAdapter.notifyDataSetChanged();
                if (file.isSelected()) {
                    mSelectedFiles.add(file);
                } else {
                    mSelectedFiles.remove(file);
                }
                updateBottomBar();
            }
        });
        recyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Any type other than video gets the music title.
        if(mType == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal()){
            tvTitleText.setText(getString(R.string.DM_Nav_Upload_Video));
        }else {
            tvTitleText.setText(getString(R.string.DM_Nav_Upload_Music));
        }
        tvTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });
        tvSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label holds the state: while it reads Select, a tap selects
                // everything and relabels it Cancel, and the reverse undoes it.
                if (tvSelectBtn.getText().equals(_mActivity.getString(R.string.DM_Control_Select))) {
                    tvSelectBtn.setText(R.string.DM_Control_Cancel);
                    selectAll();
                } else {
                    tvSelectBtn.setText(R.string.DM_Control_Select);
                    unselectAll();
                }
                updateBottomBar();
            }
        });
        // The same status bar colour is applied after the file request is made.
        getP().getFiles(_mActivity, mType);
        StatusBarUtil.translucentBar(getActivity(), Color.parseColor("#3a97f6"),false);
    }

    /**
     * A null folder or the root "/" shows only the space name, choosing public when the bucket id
     * matches the public uid and personal space otherwise, including when mPath is null. Deeper
     * folders are joined with a separator, and "//" is collapsed: mPath "/Movies" gives
     * "AirDisk/<public name>//Movies", which becomes "AirDisk/<public name>/Movies".
     */
    private void updateUploadPath() {
        if (mPath == null || mPath.mPath.equals("/")){
            if (mPath != null && mPath.mBucketId == App.getInstance().getPublicUid()) {
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto),
                        "AirDisk/"+_mActivity.getString(R.string.DM_Backup_USB_To_Public)));
            } else {
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto),
                        "AirDisk/"+_mActivity.getString(R.string.DM_Backup_USB_To_Myspace)));
            }
        }else {
            if (mPath.mBucketId == App.getInstance().getPublicUid()) {
                String path = ("AirDisk/"+_mActivity.getString(R.string.DM_Backup_USB_To_Public)+File.separator
                        +mPath.mPath).replace("//","/");
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), path));
            } else {
                String path = ("AirDisk/"+_mActivity.getString(R.string.DM_Backup_USB_To_Myspace)+File.separator
                        +mPath.mPath).replace("//","/");
                text_path.setText(String.format(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Uploadto), path));
            }
        }
    }

  /**
   * With a focused view, the keyboard is hidden from that view's window; with none, it falls back
   * to toggleSoftInput, which flips the input method's current state.
   */
  protected void hideKeyboard()
  {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
    if(imm != null)
    {
      if(getActivity().getCurrentFocus() != null)
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      else
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
  }

  @OnClick(R.id.upload_tag)
    public void onClickTag(){
        // The current mTags, possibly null, is wrapped and handed over so the dialog can open with
        // the earlier choice.
        TagFragmentDialog dialog = TagFragmentDialog.newInstance(new PassingTagList(mTags));
        dialog.show(getFragmentManager(), "SortFragmentDialog");
        dialog.setTagChangerListener(new TagFragmentDialog.OnTagSelectChangeListener() {
            @Override
            public void onTagSelectChange(List<Tag> tags) {
                // The dialog's list replaces mTags entirely, and the counter shows its size, e.g.
                // "2".
                mTags = tags;
                text_tag_count.setText(tags.size() + "");
            }
        });
    }

    /**
     * With 3 files selected the counter reads "(3)" and the bar is shown; at 0 it is hidden.
     */
    private void updateBottomBar(){
        text_num.setText("("+mSelectedFiles.size()+ ")");
        if(mSelectedFiles.size() > 0){
            if(titleBottom.getVisibility() == View.GONE){
                titleBottom.setVisibility(View.VISIBLE);
            }
        }else {
            titleBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Tags become their titles for the presenter; with no tag choice the list is empty, not null.
     */
    private List<String> getTags(){
        List<String> result = new ArrayList<>();
        if(mTags != null){
            for (Tag tag : mTags){
                result.add(tag.getTitle());
            }
        }
        return result;
    }

    /**
     * The empty view is only ever made visible here, so a later non-empty list would not hide it
     * again.
     */
    public void onGetFiles(List<DMFile> files) {
        mAdapter.setData(files);
        if (files == null || files.size() == 0) {
          emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_upload_music_video;
    }

    @OnClick(R.id.upload_path)
    public void selectPath(){
        // Request code 1000 is not checked on return; onFragmentResult accepts any OK result as
        // the new folder.
        startForResult(PathSelectFragment.newInstance(mPath), 1000);
    }

    @OnClick(R.id.upload_to_dir)
    public void startUpload(){
        boolean isWifi = Kits.NetWork.isWifiNetWork(App.getInstance());

        if (isWifi) {
          loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
          loadingDialog.show();
          // The loading dialog stays up until onAddTaskSuccess dismisses it.
          getP().addTask(_mActivity, mSelectedFiles, mPath, getTags(), true);

          //下载封面图到缓存
          if(mType == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal()){
            // Only the Wi-Fi path caches covers; the mobile-network dialog's buttons skip this
            // step.
            GlideUtil.cacheImage(mSelectedFiles, _mActivity, null);
          }
        } else {
            showMobileNetworkWarnDialog();
        }
    }


  /**
   * Both buttons queue the same files, folder and tags and differ only in the last flag: Later
   * passes false and Now passes true.
   */
  private void showMobileNetworkWarnDialog() {
    MessageDialog dialog = new MessageDialog(_mActivity);
    dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
    dialog.setMessage(getString(R.string.DM_Remind_Add_Task_UnWifi));
    dialog.setLeftBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Later), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dlg, int which) {
        loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
        loadingDialog.show();
        getP().addTask(_mActivity, mSelectedFiles, mPath, getTags(), false);
      }
    });
    dialog.setRightBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Now), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dlg, int which) {
        loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
        loadingDialog.show();
        getP().addTask(_mActivity, mSelectedFiles, mPath, getTags(), true);
      }
    });

    dialog.show();
  }

    /**
     * The posted TaskCountChangeEvent lets other screens refresh their task counts before this
     * fragment pops itself.
     */
    public void onAddTaskSuccess(){
        loadingDialog.dismiss();
        BusProvider.getBus().post(new TaskCountChangeEvent());
        Toast.makeText(_mActivity, R.string.DM_Toast_Add_Uploadlist, Toast.LENGTH_SHORT).show();
        _mActivity.onBackPressedSupport();
    }

    /**
     * The selection list is rebuilt from the whole data source rather than appended to, so it
     * cannot hold duplicates after earlier single taps.
     */
    public void selectAll() {
        FileOperationHelper.getInstance().selectAll(mAdapter.getDataSource());
        mSelectedFiles.clear();
        mSelectedFiles.addAll(mAdapter.getDataSource());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the flags and the list together so the two stay in step for updateBottomBar.
     */
    public void unselectAll() {
        FileOperationHelper.getInstance().unselectAll(mAdapter.getDataSource());
        mSelectedFiles.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only an OK result replaces the folder, and it is read from the PATH key; other results
        // keep the previous mPath and label.
        if (resultCode == Activity.RESULT_OK) {
            mPath = (DMFile) data.getSerializable("PATH");
            updateUploadPath();
        }
    }

    /**
     * Supplies the presenter instance that getP() returns for file loading and task creation.
     */
    @Override
    public UploadMusicVideoPresent newP() {
        return new UploadMusicVideoPresent();
    }
}
