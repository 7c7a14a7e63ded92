/*
 * Shows a folder browser where the user picks a destination, then copies the argument files into
 * it with CopyTaskAboutSG, passing false as its flag argument. The browser's directory-change
 * callback holds the shared state: it stores the folder now shown in mCurPath and splits its path
 * into mFolderArray for the breadcrumb selector. Breadcrumb clicks and the back key both climb the
 * folder tree through the browser before the fragment itself is left. A copy that reports result 0
 * sets RESULT_OK and pops the fragment.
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
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.CopyTaskAboutSG;
import com.zenribex.nas.filemanager.NewDirTask;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FileExploreView;
import com.zenribex.nas.ui.widget.FolderSelector;

import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.log.XLog;

public class CopyToMySpaceFragment extends SupportFragment {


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
     * Files to copy, read from the "FILES" argument in initData and passed unchanged to the copy
     * task.
     */
    private List<DMFile> files;
    /**
     * Folder now shown, and the copy destination; set on each directory change and null until the
     * first one arrives.
     */
    private DMFile mCurPath;

    /**
     * Path segments of mCurPath, written by the directory listener and read by the breadcrumb
     * click handler.
     */
    private String[] mFolderArray;
    private String mRootName;

    /**
     * Stores the list under "FILES", the same key initData reads back, so the list travels with
     * the fragment's arguments.
     */
    public static CopyToMySpaceFragment newInstance(PassingFileList files) {

        Bundle args = new Bundle();
        args.putSerializable("FILES", files);
        CopyToMySpaceFragment fragment = new CopyToMySpaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_copy_to;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mRlSearch.setVisibility(View.GONE);
        PassingFileList passingFileList = (PassingFileList)getArguments().getSerializable("FILES"); // pass over the files
        files = passingFileList.getFiles();
        titleBar.hideEditLayout().hideTaskLayout()
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _mActivity.onBackPressed();
                    }
                })
                .setUploadLaout(R.drawable.image_newfolder_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Creates a folder under the one shown; on result 0 the browser steps into
                        // the new folder, and any other result leaves the view unchanged.
                        new NewDirTask(_mActivity, dirView.getCurrentPath()).execute(new NewDirTask.OnCreateDirFinishListener() {
                            @Override
                            public void OnCreateDirFinished(int result, DMFile file) {
                                if (result == 0) {
                                    dirView.gotoSubPage(file);
                                }
                            }
                        });
                    }
                });
        titleBar.setTitle(_mActivity.getString(R.string.DM_shareGroup_saveToMySpace));
        btn_ok.setText(_mActivity.getString(R.string.DM_Admin_Password_Save_Btn));

        dirView.setFileType(10);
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
            public void onItemClick(int position, DMFile file, RecyclerView.ViewHolder holder) {
                dirView.gotoSubPage(file);
            }

            @Override
            public void onItemLongClick(int position, DMFile file, RecyclerView.ViewHolder holder) {

            }

            @Override
            public void onDirStateChange(int state, DMFile file, List<DMFile> files) {
                mCurPath = file;
                file.getName();
                XLog.p("onDirStateChange:" + file.mPath);
                String path = file.mPath;
                // Only a leading slash is stripped so split yields no empty first segment: "/a/b"
                // becomes "a/b" and then ["a","b"]. The root "/" keeps its slash and splits into
                // zero segments.
                if (path.startsWith("/") && path.length() > 1) {
                    path = path.substring(1);
                }
                String[] pathArray = path.split("/");
                mFolderArray = Arrays.copyOfRange(pathArray, 0, pathArray.length);
                mRootName = "AirDisk";
                mPathView.setFoder(mRootName, mFolderArray);
            }
        });

        mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {
            @Override
            public void onClick(int position) {
                if (null != mFolderArray) {
                    // Levels to climb, treating position as an index into mFolderArray: with
                    // ["a","b","c"], position 0 gives 3-0-1 = 2 and returns to "a", while the last
                    // segment gives 0 and nothing happens.
                    int backForward = mFolderArray.length - position - 1;
                    if (backForward > 0) {
                        dirView.toUpperPathByStep(backForward);
                    }
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        dirView.reloadItems();
    }

    @Override
    public boolean onBackPressedSupport() {
        boolean handled=false;
        // Back first climbs one folder; only at the top does it fall through to the default
        // handling that leaves the fragment.
        if (dirView.isCanToUpper()) {
            dirView.toUpperPath();
            handled=true;
        }else {
            handled=super.onBackPressedSupport();
        }
        return handled;
    }
    @OnClick(R.id.btn_ok)
    public void onCopyClick()
    {
        // Disabled while the task runs so a second tap cannot start another copy; the callback
        // enables it again whatever the result.
        btn_ok.setEnabled(false);
        new CopyTaskAboutSG(_mActivity,false,files,mCurPath).execute(new CopyTaskAboutSG.OnCopyFinishListener() {
            @Override
            public void onCopyFinish(int result) {
                XLog.p("copyfragment result:"+result);
                btn_ok.setEnabled(true);
                // Only result 0 reports RESULT_OK to the caller and leaves; on any other result
                // the user stays here and can retry.
                if (result==0)
                {
                    Bundle bundle = new Bundle();
                    setFragmentResult(RESULT_OK, bundle);
                    _mActivity.onBackPressedSupport();
                }
            }
        });
    }

    @Override
    public Object newP() {
        return null;
    }
}
