/*
 * Lets the user browse folders, select files and hand them to CopyTaskAboutSG together with a
 * target built from the "path" argument. FileExploreView lists directories and reports loading,
 * taps and directory changes; each change rebuilds mFolderArray and the FolderSelector breadcrumb,
 * whose taps climb back up a computed number of levels. A long press or the edit action switches
 * the list and title bar together into mode 3, where taps toggle selection and btn_ok shows;
 * cancel or back returns both to mode 1. A copy result of 0 closes the fragment with RESULT_OK.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.CopyTaskAboutSG;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FileExploreView;
import com.zenribex.nas.ui.widget.FolderSelector;

import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.log.XLog;

public class AddFileToSGFragment extends SupportFragment {

    @BindView(R.id.layout_loading)
    LinearLayout mLoadingView;
    @BindView(R.id.dirView)
    FileExploreView dirView;
    @BindView(R.id.et_navigate)
    FolderSelector mPathView;
    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;
    @BindView(R.id.btn_ok)
    Button btn_ok;
    @BindView(R.id.layout_search)
    RelativeLayout mRlSearch;

    /**
     * Built in initData from the "path" argument, with the app's public uid as bucket id; browsing
     * does not change it.
     */
    private DMFile mCurPath;
    /**
     * Path segments of the directory currently shown, rebuilt on each onDirStateChange and used to
     * turn a breadcrumb index into a number of levels; null until the first change.
     */
    private String[] mFolderArray;
    private String mRootName;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_file_to_sg;
    }

    @Override
    public Object newP() {
        return null;
    }


    /**
     * Stores the path in the arguments, where initData reads it back, so the value survives
     * fragment recreation.
     */
    public static AddFileToSGFragment newInstance(String path) {
        Bundle args = new Bundle();
        args.putString("path", path);
        AddFileToSGFragment fragment = new AddFileToSGFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mRlSearch.setVisibility(View.GONE);
        getArguments().getString("path");
        mCurPath = new DMFile();
        mCurPath.mPath = getArguments().getString("path");
        mCurPath.mBucketId = App.getInstance().getPublicUid();
        titleBar.hideTaskLayout().showBackLayout(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mActivity.onBackPressed();
            }
        }).setUploadLayoutVisible(View.GONE);
        titleBar.addTitleListener(new BaseTitleBar.TitleListener() {
            @Override
            public void onClickTitle(View view) {

            }

            @Override
            public void onClickUpload(View view) {

            }

            @Override
            public void onClickTask(View view) {

            }

            @Override
            public void onClickAdmin(View view) {

            }

            @Override
            public void onClickUserChange(View view) {

            }

            @Override
            public void onClickBack(View view) {
                _mActivity.onBackPressedSupport();
            }

            @Override
            public void onClickCancel(View view) {
                // Cancel leaves selection mode: list and title bar both return to mode 1, the
                // selection is cleared and the copy button is hidden.
                dirView.switchMode(1);
                titleBar.switchMode(1);
                titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);
                dirView.unselectAll();
                btn_ok.setVisibility(View.GONE);
            }

            @Override
            public void onClickSelectAll(View view, boolean isSelectAll) {
                // The title bar's select-all toggle either selects or clears every item;
                // updateSelect then puts the new count in the title.
                if (isSelectAll) {
                    dirView.selectAll();
                } else {
                    dirView.unselectAll();
                }
                updateSelect();
            }

            @Override
            public void onClickEdit(View view) {
                // List and title bar switch to mode 3 together so their states stay matched; the
                // back layout is hidden while selecting.
                dirView.switchMode(3);
                titleBar.switchMode(3);
                titleBar.hideBackLayout();
                btn_ok.setVisibility(View.VISIBLE);
            }
        });

        titleBar.setTitle("请选择文件");
        dirView.setVisibleHeader();
        dirView.addDirViewStateChangeListener(new FileExploreView.DirViewStateChangeListener() {

            @Override
            public void begin() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onItemClick(int position, DMFile item, RecyclerView.ViewHolder holder) {
                // In mode 3 a tap toggles the item's selected flag, except for the entry named by
                // DM_All_Folder_Public, which can never be selected; otherwise a tap on a folder
                // opens it and taps on files do nothing.
                if (dirView.getMode() == 3) {
                    if (!item.mName.equals(getString(R.string.DM_All_Folder_Public))) {
                        item.selected = !item.selected;
                        dirView.notifyDataSetChanged();
                    }
                } else {
                    if (item.isDir()) {
                        dirView.gotoSubPage(item);
                    }
                }
            }

            @Override
            public void onItemLongClick(int position, DMFile item, RecyclerView.ViewHolder holder) {
                // A long press acts only in mode 1: it enters selection mode and selects the
                // pressed item in the same gesture.
                if (dirView.getMode() == 1) {
                    dirView.switchMode(3);
                    titleBar.switchMode(3);
                    titleBar.hideBackLayout();
                    btn_ok.setVisibility(View.VISIBLE);

                    item.selected = !item.selected;
                    dirView.notifyDataSetChanged();

                }
            }

            @Override
            public void onDirStateChange(int state, DMFile path, List<DMFile> files) {
                path.getName();//当前存储的名字
                XLog.p("onDirStateChange:" + path.mPath);
                String tmp = path.mPath;
                // Strips one leading slash, then splits, so "/a/b/c" becomes "a/b/c" and then
                // ["a","b","c"]; a path of just "/" keeps its slash.
                if (tmp.startsWith("/") && tmp.length() > 1) {
                    tmp = tmp.substring(1);
                }
                String[] folder = tmp.split("/");
                mFolderArray = Arrays.copyOfRange(folder, 0, folder.length);
                mRootName = "AirDisk";
                mPathView.setFoder(mRootName, mFolderArray);
            }
        });
        mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {
            @Override
            public void onClick(int idx) {
                // step is the number of levels to climb: with ["a","b","c"], idx 0 gives 3-0-1 = 2
                // and lands on "a", while idx 2, the current folder, gives 0 and nothing moves.
                if (mFolderArray != null) {
                    int step = mFolderArray.length - idx - 1;
                    if (step > 0) {
                        dirView.toUpperPathByStep(step);
                    }
                }
            }
        });
    }


    /**
     * Shows the selected-file count in the title through the DM_Navigation_Upload_Num format
     * string.
     */
    private void updateSelect() {
        int cnt = dirView.getSelectedFiles().size();
        titleBar.setTitle(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num), cnt + ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the listing on every resume so it reflects changes made while the fragment was
        // hidden.
        dirView.reloadItems();
    }


    @Override
    public boolean onBackPressedSupport() {
        // Back first leaves selection mode, then climbs one folder level, and only at the top
        // falls through to the default handling; returning true marks the press as consumed.
        if (dirView.getMode() == 3) {
            dirView.switchMode(1);
            titleBar.switchMode(1);
            titleBar.showBackLayout().hideTaskLayout().setUploadLayoutVisible(View.GONE);
            btn_ok.setVisibility(View.GONE);
        } else if (dirView.isCanToUpper()) {
            dirView.toUpperPath();
        } else {
            return super.onBackPressedSupport();
        }
        return true;
    }

    @OnClick(R.id.btn_ok)
    public void onCopyClick() {
        boolean isCloseDst = true;
        CopyTaskAboutSG task = new CopyTaskAboutSG(_mActivity, isCloseDst, dirView.getSelectedFiles(), mCurPath);
        // Only a result of 0 sets RESULT_OK and leaves the fragment; any other result keeps it
        // open with the selection intact.
        task.execute(new CopyTaskAboutSG.OnCopyFinishListener() {

            @Override
            public void onCopyFinish(int result) {
                XLog.p("copyfragment result:" + result);
                if (result == 0) {
                    setFragmentResult(RESULT_OK, null);
                    _mActivity.onBackPressedSupport();
                }
            }
        });
    }

}
