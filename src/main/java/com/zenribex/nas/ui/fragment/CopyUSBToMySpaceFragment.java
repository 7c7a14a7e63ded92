/*
 * Lets the user pick a folder in their own space and starts a native USB task that brings the
 * passed USB files there. initData reads the arguments and roots the share-group browser at
 * groupPath under the client's uid. It also wires the title bar, breadcrumb and browser listener,
 * which keeps mCurPath at the shown folder. onCopyClick refuses a target equal to or below a
 * selected folder. StartUsbTask then makes the native call with third argument 2 on an IO thread
 * and handles the result on the main thread.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.event.RefreshUSBStatusEvent;
import com.zenribex.nas.filemanager.NewDirTask;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FolderSelector;
import com.zenribex.nas.ui.widget.ShareGroupFileExploreView;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;

import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Description: (从USB复制到空间)
 */

public class CopyUSBToMySpaceFragment extends SupportFragment {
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
	 * Files to transfer, checked against the target in onCopyClick and read again on a worker
	 * thread when the task starts.
	 */
	private List<DMFile> files = null;
	private boolean move;
	/**
	 * OUT argument, -1 from the group-path factory; only whether it is positive is used.
	 */
	private int out;
	private String groupPath;

	private String[] mFolderArray = null;
	private String mRootName;
	/**
	 * Copy target reported by the browser; while it is null, onCopyClick returns without doing
	 * anything.
	 */
	private DMFile mCurPath;

	public static CopyUSBToMySpaceFragment newInstance(boolean move, PassingFileList files, String groupPath) {
		Bundle args = new Bundle();
		args.putSerializable("FILES", files);
		args.putBoolean("MOVE", move);
		args.putInt("OUT", -1);
		args.putString("groupPath", groupPath);
		CopyUSBToMySpaceFragment fragment = new CopyUSBToMySpaceFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * No groupPath is stored here, so initData reads null and the root DMFile gets a null path.
	 */
	public static CopyUSBToMySpaceFragment newInstance(boolean move, int out, PassingFileList files) {
		Bundle args = new Bundle();
		args.putSerializable("FILES", files);
		args.putBoolean("MOVE", move);
		args.putInt("OUT", out);
		CopyUSBToMySpaceFragment fragment = new CopyUSBToMySpaceFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_copy_to_sg;

	}

	@Override
	public Object newP() {
		return null;
	}

	@Override
	public void initData(Bundle saveInstanceState) {
		PassingFileList fileList = (PassingFileList) getArguments().getSerializable("FILES");
		files = fileList.getFiles();
		move = getArguments().getBoolean("MOVE");
		out = getArguments().getInt("OUT");
		groupPath = getArguments().getString("groupPath");


		// The root's bucket id is the app's client uid, not the fixed id used by the USB picker.
		DMFile pFile = new DMFile();
		pFile.isDir = true;
		pFile.mPath = groupPath;
		pFile.mBucketId = App.getInstance().getClientUid();
		dirView.setRootPath(pFile);

		btn_ok.setText(R.string.DM_USB_Btn_Import);

		titleBar.setTitle("请选择路径");
		titleBar.hideEditLayout().hideTaskLayout().showBackLayout(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_mActivity.onBackPressed();
			}
		}).setUploadLaout(R.drawable.image_newfolder_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creates a folder inside the folder shown; on code 0 the browser opens it.
				new NewDirTask(_mActivity, dirView.getCurrentPath()).execute(new NewDirTask.OnCreateDirFinishListener() {
					@Override
					public void OnCreateDirFinished(int code, DMFile newDir) {
						if (code == 0) {
							dirView.gotoSubPage(newDir);
						}

					}
				});
			}
		});
		// A positive OUT selects file type 40, while 0 or -1 selects 10.
		if (out > 0){
            dirView.setFileType(40);
        } else {
            dirView.setFileType(10);
        }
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
			public void onItemClick(int position, DMFile dmFile, RecyclerView.ViewHolder holder) {
				dirView.gotoSubPage(dmFile);

			}

			@Override
			public void onItemLongClick(int position, DMFile dmFile, RecyclerView.ViewHolder holder) {
			}

			// Every path segment goes into the breadcrumb and neither button is toggled. Example:
			// "/g/docs/a" becomes [g, docs, a].
			@Override
			public void onDirStateChange(int type, DMFile curPath, List<DMFile> files) {
				mCurPath = curPath;
				curPath.getName();
				XLog.p("onDirStateChange:" + curPath.mPath);
				String path = curPath.mPath;
				if (path.startsWith("/") && path.length() > 1)
					path = path.substring(1);

				String[] array = path.split("/");
				mFolderArray = Arrays.copyOfRange(array, 0, array.length);

				mRootName = "AirDisk";

				mPathView.setFoder(mRootName, mFolderArray);

			}
		});

		// Example: breadcrumb [g, docs, a] and a tap on index 1 give count 1, so the browser goes
		// up one level to docs.
		mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {
			@Override
			public void onClick(int index) {
				if (mFolderArray != null) {
					int count = mFolderArray.length - index - 1;
					if (count > 0) {
						dirView.toUpperPathByStep(count);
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

	/**
	 * Back walks up one folder while possible and reports the press as handled; at the top the
	 * default handling leaves the fragment.
	 */
	@Override
	public boolean onBackPressedSupport() {
		if (dirView.isCanToUpper()) {
			dirView.toUpperPath();
			return true;
		} else {
			return super.onBackPressedSupport();
		}

	}


	@OnClick(R.id.btn_ok)
	public void onCopyClick() {
		// Refuse a target that is one of the selected folders or lies inside one
		if (mCurPath == null) {
			return;
		}
		// When the parents match, only a target equal to the file's own path is refused. When they
		// differ, the appended "/" makes target "/a/b/c" match file "/a/b" while "/a/bc" would
		// not. The first refused file ends the check with a Snackbar naming it, worded for cut or
		// copy according to move.
		for (DMFile file : files) {
			String parentFile = file.getParent();
			XLog.d("omCopyClick", "parent_file:" + parentFile);
			String parentPath = mCurPath.getParent();
			XLog.d("omCopyClick", "parent_path:" + parentPath);
			if (parentFile.equals(parentPath)) {
				if (mCurPath.mPath.equals(file.mPath)) {
					String moveTo;
					if (move) {
						moveTo = String.format(getString(R.string.DM_Remind_CutTo_Error1), file.mName);
					} else {
						moveTo = String.format(getString(R.string.DM_Remind_CopyTo_Error), file.mName);
					}
					Snackbar.make(btn_ok, moveTo, Snackbar.LENGTH_SHORT).show();
					return;
				}
			} else if (mCurPath.mPath.startsWith(file.mPath + "/")) {
				// With different parents, the target is refused when its path lies under the file's
				// path, e.g. file "/a/b" with target "/a/b/c".
				String moveTo;
				if (move) {
					moveTo = String.format(getString(R.string.DM_Remind_CutTo_Error1), file.mName);
				} else {
					moveTo = String.format(getString(R.string.DM_Remind_CopyTo_Error), file.mName);
				}
				Snackbar.make(btn_ok, moveTo, Snackbar.LENGTH_SHORT).show();
				return;
			}

		}
		StartUsbTask();
	}

	/**
	 * Same flow as the USB picker: a wait dialog that cannot be cancelled, then the native call on
	 * an IO thread and the result on the main thread.
	 */
	private void StartUsbTask() {
		final CircularProgressDialog dialog = new CircularProgressDialog(_mActivity);
		dialog.setTitle(getString(R.string.DM_SetUI_Watting));
		dialog.setCancelable(false);

		dialog.show();

		Observable.create(new Observable.OnSubscribe<Integer>() {

			@Override
			public void call(Subscriber<? super Integer> subscriber) {
				DMFile[] copyFiles = files.toArray(new DMFile[files.size()]);
				// The third argument is 2 here, where the USB picker passes 1.
				int ret = DMNativeAPIs.getInstance().nativeStartUsbTask(copyFiles, mCurPath, 2);
				subscriber.onNext(ret);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Integer>() {
					@Override
					public void call(Integer ret) {
						dialog.dismiss();

						// 0 closes the fragment with RESULT_OK, posts the refresh event and shows
						// the success toast; other codes show an error toast and keep the picker
						// open.
						if (ret == 0) {
							Bundle data = new Bundle();
							// The result is set before popping so the previous fragment receives it.
							setFragmentResult(RESULT_OK, data);

							_mActivity.onBackPressedSupport();

							BusProvider.getBus().post(new RefreshUSBStatusEvent());

							Toast.makeText(_mActivity, R.string.DM_USB_Export_Set_Succeed, Toast.LENGTH_SHORT).show();
						} else if (ret == DMErrorCode.DM_ERROR_USER_SPACE_NOT_ENOUGH) {
							Toast.makeText(_mActivity, R.string.DM_Remind_NO_Dsikspace, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(_mActivity, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
