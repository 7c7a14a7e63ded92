/*
 * Lets the user pick a folder in a ShareGroupFileExploreView and copies or moves the argument
 * files into it with CopyTask. The MOVE and OUT arguments choose the title, button text, analytics
 * event and the browser's file type, and groupPath is handed to the browser through setGroupPath.
 * As in the other picker, the directory-change callback keeps mCurPath and mFolderArray current,
 * breadcrumb clicks and the back key climb the tree, and result 0 from the task sets RESULT_OK and
 * leaves. Before starting the task, onCopyClick refuses a target that is one of the selected files
 * or lies inside one.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.CopyTask;
import com.zenribex.nas.filemanager.NewDirTask;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FolderSelector;
import com.zenribex.nas.ui.widget.ShareGroupFileExploreView;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.log.XLog;

public class CopyToSGFragment extends SupportFragment {

    @BindView(R.id.layout_loading)
    LinearLayout mLoadingView;
    @BindView(R.id.dirView)
    ShareGroupFileExploreView dirView;
    @BindView(R.id.et_navigate)
    FolderSelector mPathView;

    @BindView(R.id.titleBar)
    BaseTitleBar titleBar;

    @BindView(R.id.btn_ok)
    Button btn_ok;

    /**
     * Read from the arguments; the second factory stores no "groupPath", so getString returns null
     * and setGroupPath receives null.
     */
    private String groupPath;

    /**
     * True for a move, false for a copy; forwarded to CopyTask and used to pick the labels and
     * warning texts.
     */
    private boolean move;
    /**
     * -1 from the group-path factory, otherwise the caller's value; 0 together with move selects
     * the out-to labels, and any value above 0 selects file type 40.
     */
    private int out;
    private List<DMFile> files;
    private DMFile mCurPath;

    private String[] mFolderArray;
    private String mRootName;

    /**
     * Fixes OUT at -1, so this entry point never gets the out-to labels or file type 40.
     */
    public static CopyToSGFragment newInstance(boolean move, PassingFileList files,String groupPath) {

        Bundle args = new Bundle();
        args.putSerializable("FILES", files);
        args.putBoolean("MOVE", move);
        args.putInt("OUT", -1);
        args.putString("groupPath",groupPath);
        CopyToSGFragment fragment = new CopyToSGFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Passes the caller's out value but no group path.
     */
    public static CopyToSGFragment newInstance(boolean move, int out, PassingFileList files) {

        Bundle args = new Bundle();
        args.putSerializable("FILES", files);
        args.putBoolean("MOVE", move);
        args.putInt("OUT", out);
        CopyToSGFragment fragment = new CopyToSGFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_copy_to_sg;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        PassingFileList passingFileList = (PassingFileList) getArguments().getSerializable("FILES"); // pass over the files
        files = passingFileList.getFiles();
        move = getArguments().getBoolean("MOVE");
        out = getArguments().getInt("OUT");
        groupPath=getArguments().getString("groupPath");
        dirView.setGroupPath(groupPath);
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
        // Three label cases: move with out 0 shows the out-to texts, any other move shows cut
        // texts and logs "Click_Move", and a copy shows copy texts and logs "Click_Copy".
        if (move) {
            if (out == 0) {
                titleBar.setTitle(_mActivity.getString(R.string.DM_Private_Out_To));
                btn_ok.setText(_mActivity.getString(R.string.DM_Private_Out_To_Here));
            } else {
                MobclickAgent.onEvent(_mActivity, "Click_Move");
                titleBar.setTitle(_mActivity.getString(R.string.DM_Task_Cut));
                btn_ok.setText(_mActivity.getString(R.string.DM_Bottom_Bar_Btn_Cut));
            }
        } else {
            MobclickAgent.onEvent(_mActivity, "Click_Copy");
            titleBar.setBaseTitle(R.string.DM_Task_Copy);
            btn_ok.setText(R.string.DM_Bottom_Bar_Btn_Copy);
        }
        // Only out above 0 picks 40; both 0 and the default -1 fall to 10.
        if (out > 0)
            dirView.setFileType(40);
        else
            dirView.setFileType(10);
        dirView.addDirViewStateChangeListener(new ShareGroupFileExploreView.DirViewStateChangeListener() {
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
                // Each listing change records the folder that becomes the copy or move target.
                mCurPath = file;
                file.getName();
                XLog.p("onDirStateChange:" + file.mPath);
                String path = file.mPath;
                // Only a leading slash is removed before splitting: "/x/y/z" becomes
                // ["x","y","z"], while the root "/" keeps its slash and splits into zero segments.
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
                    // Levels to climb: for three segments and position 1, 3-1-1 gives 1, so the
                    // browser goes up one folder; zero or less does nothing.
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
        boolean handled = false;
        // Back climbs one folder while possible and only then lets the default handling leave the
        // fragment.
        if (dirView.isCanToUpper()) {
            dirView.toUpperPath();
            handled = true;
        } else {
            handled = super.onBackPressedSupport();
        }
        return handled;
    }

    @OnClick(R.id.btn_ok)
    public void onCopyClick()
    {
        // No folder has been reported yet, so there is no target and the click is ignored.
        if (mCurPath == null) {
            return;
        }
        // Checks each selected file in turn; the first conflict shows a Snackbar and returns
        // before the button is disabled or any task starts.
        for (DMFile file : files) {
            String parentpath_file = file.getParent();
            XLog.d("omCopyClick","parent_file:"+parentpath_file);
            String path = mCurPath.getParent();
            XLog.d("omCopyClick","parent_path:"+path);
            // When the file and the target share a parent, the file passes unless both mPath
            // values match, that is unless the target is the file itself.
            if (parentpath_file.equals(path)) {
                String warn;
                if (mCurPath.mPath.equals(file.mPath)) {
                    // A move uses the cut error text and a copy the copy error text, each
                    // formatted with the file's name.
                    if (move)
                        warn = String.format(getString(R.string.DM_Remind_CutTo_Error1), file.mName);
                    else
                        warn = String.format(getString(R.string.DM_Remind_CopyTo_Error), file.mName);
                    Snackbar.make(btn_ok, warn, Snackbar.LENGTH_SHORT).show();
                    return;
                }
            }else if (mCurPath.mPath.equals(file.mPath) || mCurPath.mPath.startsWith(file.mPath + "/")) {
            // Reached when the parents differ and the target's mPath is the file's mPath or lies
            // inside it. For example, file "/a/b" with target "/a/b/c".
            String warn;
                if (move)
                    warn = String.format(getString(R.string.DM_Remind_CutTo_Error1), file.mName);
                else
                    warn = String.format(getString(R.string.DM_Remind_CopyTo_Error), file.mName);
                Snackbar.make(btn_ok, warn, Snackbar.LENGTH_SHORT).show();
                return;
            }
        }
        // Disabled until the task calls back, so a second tap cannot start a parallel copy or
        // move.
        btn_ok.setEnabled(false);
        new CopyTask(_mActivity,move,files,mCurPath).execute(new CopyTask.OnCopyFinishListener() {
            @Override
            public void onCopyFinish(int result) {
                XLog.p("copyfragment result:"+result);
                btn_ok.setEnabled(true);
                // Only result 0 reports RESULT_OK and leaves; otherwise the re-enabled button
                // allows another try.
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
