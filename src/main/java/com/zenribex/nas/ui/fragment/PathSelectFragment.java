/*
 * Lets the user browse a tree of folders and pick one as a destination, then hands it back to the
 * fragment that opened this page. newInstance stores the starting DMFile under "PATH", and
 * initData reads it and wires up the title bar, the folder list and the breadcrumb. Each time the
 * list enters a folder, onDirStateChange updates mCurPath and rebuilds the breadcrumb segments in
 * mFolderArray. Tapping a breadcrumb climbs back by counting from the end of that array. The back
 * key climbs one level while it can, and the OK button returns mCurPath as the fragment result.
 */
package com.zenribex.nas.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.filemanager.NewDirTask;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FileExploreView;
import com.zenribex.nas.ui.widget.FolderSelector;
import com.zenribex.nas.util.AndroidConfig;

import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.log.XLog;

/**
 * 目标路径 选择页面
 */

public class PathSelectFragment extends SupportFragment {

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
    /**
     * Folder the list is showing now. It starts as the argument and is replaced on every directory
     * change, so OK returns wherever the user ended up.
     */
    private DMFile mCurPath;
    /**
     * Label shown before the path segments. It is set only when the root of the client bucket or
     * the public bucket is entered.
     */
    private String mRootName;
    /**
     * Segments of the current path, in order. It stays null until the first directory change,
     * which is why the breadcrumb click handler checks it.
     */
    private String[] mFolderArray;

    public static PathSelectFragment newInstance(DMFile path) {
        Bundle args = new Bundle();
        args.putSerializable("PATH", path);
        PathSelectFragment fragment = new PathSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_path_select;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Expects the fragment to have been created with newInstance, which puts the starting
        // folder under "PATH".
        mCurPath = (DMFile) getArguments().getSerializable("PATH");

        titleBar.setBaseTitle(R.string.DM_Navigation_Upload_Path)
                .hideEditLayout()
                .hideTaskLayout()
                .showBackLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _mActivity.onBackPressedSupport();
                    }
                }).setUploadLaout(R.drawable.image_newfolder_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new folder is created inside mCurPath, so it lands in whatever folder is on
                // screen when the button is tapped.
                new NewDirTask(_mActivity, mCurPath).execute(new NewDirTask.OnCreateDirFinishListener() {
                    @Override
                    public void OnCreateDirFinished(int requestCode, DMFile createdDir) {
                        // Only request code 0 counts as success; any other code leaves the list
                        // where it was.
                        if (requestCode == 0) {
                            dirView.gotoSubPage(createdDir);//跳转到新建目录页面
                            //检测软键盘是否占用页面，及时关闭
                            if (AndroidConfig.isSoftShowing(_mActivity)) {
                                InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);//toggleSoftInput方法，可控制键盘的隐藏或打出
                            }
                        }

                    }
                });
            }
        });
        // 只显示目录
        dirView.setFileType(10);
        // begin and end bracket each load of the list, so the loading overlay shows only while a
        // folder is being fetched.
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
            public void onItemClick(int position, DMFile fileInfo, RecyclerView.ViewHolder itemView) {

                // Tapping an entry descends into it.
                dirView.gotoSubPage(fileInfo);

            }

            @Override
            public void onItemLongClick(int position, DMFile fileInfo, RecyclerView.ViewHolder viewHolder) {

            }

            @Override
            public void onDirStateChange(int state, DMFile dirInfo, List<DMFile> subD2DModels) {
                mCurPath = dirInfo;
                dirInfo.getName();
                XLog.p("onDirStateChange:" + dirInfo.mPath);
                String path = dirInfo.mPath;
                // Strips one leading slash so that split does not yield an empty first segment.
                // For example, "/a/b" becomes "a/b" and splits to ["a","b"]. The bare root "/" is
                // left whole and splits to an empty array, because split drops trailing empty
                // strings.
                if (path.startsWith("/") && path.length() > 1) {
                    path = path.substring(1);
                }
                String[] array = path.split("/");
                mFolderArray = Arrays.copyOfRange(array, 0, array.length);
                // At the root, the label depends on which bucket is open: the client's bucket gets
                // a fixed label and the public bucket a localized one. Below the root, the last
                // label set is kept.
                if ((dirInfo.mPath.equals("/")) && dirInfo.mBucketId == App.getInstance().getClientUid()) {
                    mRootName = "AirDisk";
                } else if ((dirInfo.mPath.equals("/")) && dirInfo.mBucketId == App.getInstance().getPublicUid()) {
                    mRootName = _mActivity.getString(R.string.DM_All_Folder_Public);
                }
                mPathView.setFoder(mRootName, mFolderArray);
            }
        });

        mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {
            @Override
            public void onClick(int position) {
                if (mFolderArray != null) {
                    // Position indexes the segments. With ["a","b","c"], position 0 climbs 3-0-1 =
                    // 2 levels to "a", while the last position gives 0 and is ignored.
                    int jump = mFolderArray.length - position - 1;
                    if(jump>0){
                        dirView.toUpperPathByStep(jump);
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the page comes back to the foreground, so changes made while
        // it was away are picked up.
        dirView.reloadItems();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back climbs one folder while that is possible; only at the top does the fragment itself
        // pop.
        if (dirView.isCanToUpper()) {
            dirView.toUpperPath();
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    /**
     * Returns mCurPath under "PATH" with result code RESULT_OK.
     */
    @OnClick(R.id.btn_ok)
    public void onPathSelect() {
        // The value returned is mCurPath as set by the last directory change, or the starting
        // argument if no change happened.
        Bundle bundle = new Bundle();
        bundle.putSerializable("PATH", mCurPath);
        setFragmentResult(RESULT_OK, bundle);
        // Popping after setFragmentResult delivers the bundle to the fragment that opened this
        // page for a result.
        _mActivity.onBackPressedSupport();
    }

}
