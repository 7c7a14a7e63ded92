/*
 * Lets the user pick a destination folder, then copies or moves the passed files there. initData
 * reads the file list and the mode from the arguments and sets the titles and file type. It also
 * listens to the explorer view, whose folder changes update mCurPath and the breadcrumb. Back
 * presses climb folders before leaving. The confirm button checks each file against the chosen
 * folder before running CopyTask, and a result of 0 reports RESULT_OK and closes the screen.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import com.zenribex.nas.filemanager.CopyTask;
import com.zenribex.nas.filemanager.NewDirTask;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FileExploreView;
import com.zenribex.nas.ui.widget.FolderSelector;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.log.XLog;

public class CopyToFragment extends SupportFragment {

	@BindView(R.id.titleBar)
	BaseTitleBar titleBar;

	@BindView(R.id.layout_loading)
	LinearLayout mLoadingView;

	@BindView(R.id.dirView)
	FileExploreView dirView;

	@BindView(R.id.et_navigate)
	FolderSelector mPathView;

	@BindView(R.id.btn_ok)
	Button btn_ok;

	@BindView(R.id.layout_search)
	RelativeLayout mRlSearch;

	private List<DMFile> files;
	private boolean move;
	/**
	 * Mode value from the arguments: -1 from the two-argument factory; 0 switches to the move-out
	 * wording when moving; 1 roots the breadcrumb at the DM_Private_Title string; any value above
	 * 0 selects file type 40.
	 */
	private int out;
	/**
	 * Folder last reported by the explorer view; null until the first report, and the confirm
	 * button does nothing while it is null.
	 */
	private DMFile mCurPath;
	/**
	 * Path segments of mCurPath for the breadcrumb; for /a/b it holds a and b.
	 */
	private String[] mFolderArray;
	/**
	 * Breadcrumb root label; it is set only on a root folder or when out is 1, so subfolders keep
	 * the label of the root last visited.
	 */
	private String mRootName;

	/**
	 * Puts -1 in OUT, which takes none of the branches for 0, 1 or values above 0.
	 */
	public static CopyToFragment newInstance(boolean move, PassingFileList files) {
		Bundle args = new Bundle();
		args.putSerializable("FILES", files);
		args.putBoolean("MOVE", move);
		args.putInt("OUT", -1);
		CopyToFragment fragment = new CopyToFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static CopyToFragment newInstance(boolean move, int out, PassingFileList files) {
		Bundle args = new Bundle();
		args.putSerializable("FILES", files);
		args.putBoolean("MOVE", move);
		args.putInt("OUT", out);
		CopyToFragment fragment = new CopyToFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mRlSearch.setVisibility(View.GONE);
		PassingFileList files = (PassingFileList) getArguments().getSerializable("FILES");
		// Both factories put FILES into the arguments, and this line relies on it being present.
		this.files = files.getFiles();
		move = getArguments().getBoolean("MOVE");
		out = getArguments().getInt("OUT");

		titleBar.hideEditLayout().hideTaskLayout().
				showBackLayout(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						_mActivity.onBackPressed();
					}
				}).
				setUploadLaout(R.drawable.image_newfolder_selector, new
						View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Creates a folder in the current path and enters it when the
								// result is 0.
								new NewDirTask(_mActivity, dirView.getCurrentPath()).execute(new NewDirTask.OnCreateDirFinishListener() {
									@Override
									public void OnCreateDirFinished(int result, DMFile newDir) {
										if (result == 0) {
											dirView.gotoSubPage(newDir);
										}
									}
								});
							}
						});

		// Moving with out 0 uses the move-out title and button text; any other move uses the cut
		// wording, and a copy uses the copy wording. Only the last two log a click event.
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

		// Out values above 0 use file type 40; 0 and -1 use 10.
		if (out > 0) {
			dirView.setFileType(40);
		} else {
			dirView.setFileType(10);
		}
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
			public void onItemClick(int position, DMFile model, RecyclerView.ViewHolder holder) {
				dirView.gotoSubPage(model);
			}

			@Override
			public void onItemLongClick(int position, DMFile model, RecyclerView.ViewHolder holder) {

			}

			@Override
			public void onDirStateChange(int state, DMFile absolutePath, List<DMFile> currentFiles) {
				mCurPath = absolutePath;
				absolutePath.getName();
				XLog.p("onDirStateChange:" + absolutePath.mPath);
				// Example: /a/b loses its leading slash and splits into a and b; a bare / keeps
				// its slash, because the length check skips it.
				String tmp = absolutePath.mPath;
				if (tmp.startsWith("/") && tmp.length() > 1) {
					tmp = tmp.substring(1);
				}
				String[] array = tmp.split("/");
				mFolderArray = Arrays.copyOfRange(array, 0, array.length);
				// The checks run in this order, so out 1 takes precedence over the bucket checks.
				if (out == 1) {
					mRootName = _mActivity.getString(R.string.DM_Private_Title);
				} else if (absolutePath.mPath.equals("/") && absolutePath.mBucketId == App.getInstance().getClientUid()) {
					mRootName = "AirDisk";
				} else if (absolutePath.mPath.equals("/") && absolutePath.mBucketId == App.getInstance().getPublicUid()) {
					mRootName = _mActivity.getString(R.string.DM_All_Folder_Public);
				}
				mPathView.setFoder(mRootName, mFolderArray);

			}
		});

		// idx is the clicked segment. Example: with three segments, idx 0 gives step 2 and climbs
		// two levels, while the last segment gives 0 and nothing happens.
		mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {
			@Override
			public void onClick(int idx) {
				if (mFolderArray != null) {
					int step = mFolderArray.length - idx - 1;
					if (step > 0) {
						dirView.toUpperPathByStep(step);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the listing shows changes made while the screen was hidden.
		dirView.reloadItems();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_copy_to;
	}

	@Override
	public Object newP() {
		return null;
	}

	@Override
	public boolean onBackPressedSupport() {
		boolean hanlder = false;
		// Back climbs one folder while that is possible, and only then leaves the screen.
		if (dirView.isCanToUpper()) {
			dirView.toUpperPath();
			hanlder = true;
		} else {
			hanlder = super.onBackPressedSupport();
		}
		return hanlder;
	}

	@OnClick(R.id.btn_ok)
	public void onCopyClick() {
		if (mCurPath == null) {
			return;
		}
		// The first conflicting file stops the whole operation, with a snackbar naming it.
		for (DMFile file : files) {
			String parent_file = file.getParent();
			XLog.d("omCopyClick", "parent_file:" + parent_file);
			String parent_path = mCurPath.getParent();
			XLog.d("omCopyClick", "parent_path:" + parent_path);
			// When the file and the destination share a parent, only a destination equal to the
			// file itself is refused.
			if (parent_file.equals(parent_path)) {
				if (mCurPath.mPath.equals(file.mPath)) {
					String warn;
					if (move) {
						warn = String.format(getString(R.string.DM_Remind_CutTo_Error1), file.mName);
					} else {
						warn = String.format(getString(R.string.DM_Remind_CopyTo_Error), file.mName);
					}
					Snackbar.make(btn_ok, warn, Snackbar.LENGTH_SHORT).show();
					return;
				}
			} else if (mCurPath.mPath.equals(file.mPath) || mCurPath.mPath.startsWith(file.mPath + "/")) {
				String warn;
				if (move) {
					warn = String.format(getString(R.string.DM_Remind_CutTo_Error1), file.mName);
				} else {
					warn = String.format(getString(R.string.DM_Remind_CopyTo_Error), file.mName);
				}
				Snackbar.make(btn_ok, warn, Snackbar.LENGTH_SHORT).show();
				return;
			}
		}

		// Disabled until CopyTask reports back, so further presses are ignored while the task
		// runs; it is re-enabled for any result.
		btn_ok.setEnabled(false);
		new CopyTask(_mActivity, move, files, mCurPath).execute(new CopyTask.OnCopyFinishListener() {
			@Override
			public void onCopyFinish(int result) {
				XLog.p("copyfragment result:" + result);
				btn_ok.setEnabled(true);
				if (result == 0) {
					Bundle bundle = new Bundle();
					// RESULT_OK is sent to the opener only when the
					// task returns 0, and then this screen closes.
					setFragmentResult(RESULT_OK, bundle);
					_mActivity.onBackPressedSupport();
				}
			}
		});
	}


}
