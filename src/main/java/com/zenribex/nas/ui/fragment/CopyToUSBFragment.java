/*
 * Lets the user pick a folder on a USB disk and starts a native USB task that copies the passed
 * files there. initData reads the factory arguments and roots the folder browser. It also wires
 * the title bar, the path breadcrumb and the browser listener, which keeps mCurPath at the shown
 * folder. The OK button calls StartUsbTask, which makes the native call on an IO thread with
 * mCurPath as target. Back on the main thread it either closes the fragment and posts a refresh
 * event, or shows an error toast.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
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
import com.zenribex.nas.R;
import com.zenribex.nas.event.RefreshUSBStatusEvent;
import com.zenribex.nas.filemanager.NewDirTask;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.ui.widget.FolderSelector;
import com.zenribex.nas.ui.widget.USBFileExploreView;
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

public class CopyToUSBFragment extends SupportFragment {
	@BindView(R.id.layout_loading)
	LinearLayout mLoadingView;
	@BindView(R.id.dirView)
	USBFileExploreView dirView;
	@BindView(R.id.et_navigate)
	FolderSelector mPathView;
	@BindView(R.id.titleBar)
	BaseTitleBar titleBar;
	@BindView(R.id.btn_ok)
	Button btn_ok;

	/**
	 * Files to transfer, taken from the FILES argument and read again on a worker thread when the
	 * task starts.
	 */
	private List<DMFile> files = null;
	private boolean move;
	/**
	 * OUT argument: -1 from the group-path factory, otherwise the caller's value; only whether it
	 * is positive is used, to pick the browser's file type.
	 */
	private int out;
	private String groupPath;

	/**
	 * Breadcrumb segments for the shown folder; a tap on segment index goes up mFolderArray.length
	 * - index - 1 levels.
	 */
	private String[] mFolderArray = null;
	private String mRootName;
	/**
	 * Folder last reported by the browser and used as the copy target; null until the first
	 * directory change.
	 */
	private DMFile mCurPath;

	/**
	 * OUT is fixed at -1 here, so fragments built by this factory always give the browser file
	 * type 10.
	 */
	public static CopyToUSBFragment newInstance(boolean move, PassingFileList files, String groupPath) {
		Bundle args = new Bundle();
		args.putSerializable("FILES", files);
		args.putBoolean("MOVE", move);
		args.putInt("OUT", -1);
		args.putString("groupPath", groupPath);
		CopyToUSBFragment fragment = new CopyToUSBFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * No groupPath is stored here, so initData reads null from the Bundle and the root DMFile gets
	 * a null path.
	 */
	public static CopyToUSBFragment newInstance(boolean move, int out, PassingFileList files) {
		Bundle args = new Bundle();
		args.putSerializable("FILES", files);
		args.putBoolean("MOVE", move);
		args.putInt("OUT", out);
		CopyToUSBFragment fragment = new CopyToUSBFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_copy_to_usb;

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


		// Root directory handed to the browser: groupPath with a fixed bucket id; navigation
		// starts here.
		DMFile pFile = new DMFile();
		pFile.isDir = true;
		pFile.mPath = groupPath;
		pFile.mBucketId = 65533L;
		dirView.setRootPath(pFile);

		btn_ok.setText(R.string.DM_USB_Export_USB);

		titleBar.setTitle("请选择路径");
		titleBar.hideEditLayout().hideTaskLayout().showBackLayout(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_mActivity.onBackPressed();
			}
		}).setUploadLaout(R.drawable.image_newfolder_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creates a folder inside the folder currently shown; on code 0 the browser opens
				// the new folder.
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
		dirView.addDirViewStateChangeListener(new USBFileExploreView.DirViewStateChangeListener() {
			// The loading overlay stays visible between the browser's begin and end callbacks.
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

			// Example: mPath "/u/disk/a/b" loses its leading slash and splits into [u, disk, a,
			// b]; with four parts both buttons appear and the breadcrumb shows [a, b]. At
			// "/u/disk" the split gives two parts, both buttons hide and both parts are shown.
			@Override
			public void onDirStateChange(int type, DMFile curPath, List<DMFile> files) {
				mCurPath = curPath;
				curPath.getName();
				XLog.p("onDirStateChange:" + curPath.mPath);
				String path = curPath.mPath;
				// The length check leaves "/" itself unchanged instead of turning it into an empty
				// string.
				if (path.startsWith("/") && path.length() > 1)
					path = path.substring(1);

				String[] array = path.split("/");
				// Only folders below the USB disk itself may be chosen as target
				if(array.length > 2){
					btn_ok.setVisibility(View.VISIBLE);
					titleBar.setUploadLayoutVisible(View.VISIBLE);
					mFolderArray = Arrays.copyOfRange(array, 2, array.length);
				}else {
					btn_ok.setVisibility(View.GONE);
					titleBar.setUploadLayoutVisible(View.GONE);
					mFolderArray = Arrays.copyOfRange(array, 0, array.length);
				}
				mRootName = "USB";

				mPathView.setFoder(mRootName, mFolderArray);

			}
		});

		// Example: breadcrumb [a, b, c] and a tap on index 0 give count 2, so the browser goes up
		// two levels to a; tapping the last segment gives 0 and does nothing.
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


	/**
	 * Reloads the shown folder's items each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		dirView.reloadItems();
	}

	/**
	 * Back walks up one folder while the browser can go higher and reports the press as handled;
	 * at the top the default handling leaves the fragment.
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
		StartUsbTask();
	}

	/**
	 * Shows a wait dialog that cannot be cancelled, then calls nativeStartUsbTask with the files,
	 * mCurPath and 1 on an IO thread. The result code is delivered on the main thread, where the
	 * dialog is closed before any outcome is handled.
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
				int ret = DMNativeAPIs.getInstance().nativeStartUsbTask(copyFiles, mCurPath, 1);

				subscriber.onNext(ret);
			}
		}).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<Integer>() {
				@Override
				public void call(Integer ret) {
					dialog.dismiss();

					// 0 means success: a result for the previous fragment, a pop, a USB status
					// refresh event and a toast; the not-enough-space code gets its own message
					// and any other code a generic failure.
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
