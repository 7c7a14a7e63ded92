/*
 * Receives files sent or opened from other apps through ACTION_SEND, ACTION_SEND_MULTIPLE or
 * ACTION_VIEW. Each URI is resolved to a local path, and each path that exists becomes a local
 * DMFile with its name, size, modification time and category. The resulting list is handed to App
 * through setSharedFiles. If App has a host, OpenInCBFragment is shown; otherwise the splash
 * screen opens and this activity finishes two seconds later. onNewIntent clears and rebuilds the
 * list for a newly delivered intent.
 */
package com.zenribex.nas.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.ui.fragment.OpenInCBFragment;
import com.zenribex.nas.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.log.XLog;

/**
 * 接收外部分享或打开的文件
 */
public class OpenInCBActivity extends BaseSupportActivity{

    /**
     * Files from the current intent; onNewIntent clears it before parsing again, so only the
     * latest intent's files are handed to App.
     */
    private List<DMFile> files = new ArrayList<>();

    /**
     * Created in initData and used only for the delayed finish.
     */
    private Handler handler;

    @Override
    public int getLayoutId() {
        // Reuses the main layout, which provides the fl_container slot for the root fragment.
        return R.layout.activity_main;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        handler = new Handler();

        // Parsing comes before the host check, so the shared files reach App even when the user is
        // sent to the splash screen.
        handleIntent();

        if (App.getInstance().getHost() != null) {
            // Only on a fresh start, so recreation does not add a second OpenInCBFragment.
            if (savedInstanceState == null) {
                loadRootFragment(R.id.fl_container, OpenInCBFragment.newInstance());
            }
        } else {
            startActivity(new Intent(this, SplashActivity.class)); // 跳到闪屏页
            // The splash screen is started first, and this activity closes 2000 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        intent.getType();

        // A null or other action collects nothing and leaves App's shared files untouched.
        if (action != null && action.equals(Intent.ACTION_SEND)) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                String path = FileUtil.getRealPathFromURI(this, uri);
                XLog.p("path:" + path);
                String name = FileUtil.getNameFromUri(this, uri);

                // Only paths that exist on disk become entries; a missing file is skipped, but
                // setSharedFiles still runs, possibly with an empty list.
                File tmp = new File(path);
                if (tmp.exists()) {
                    DMFile file = new DMFile();
                    file.mLocation = DMFile.LOCATION_LOCAL;
                    file.mPath = path;
                    file.mName = name;
                    file.mSize = tmp.length();
                    file.mLastModify = tmp.lastModified();
                    file.mType = DMFileTypeUtil.getFileCategoryTypeByName(name);
                    files.add(file);
                }

                App.getInstance().setSharedFiles(files);
            }
        } else if (action != null && action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            // Each URI in the stream list is resolved the same way as the single case; missing
            // files are skipped one by one, and the rest are handed over together after the loop.
            List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Uri uri : uris) {
                    String path = FileUtil.getRealPathFromURI(this, uri);
                    XLog.p("path:" + path);
                    String name = FileUtil.getNameFromUri(this, uri);

                    File tmp = new File(path);
                    if (tmp.exists()) {
                        DMFile file = new DMFile();
                        file.mLocation = DMFile.LOCATION_LOCAL;
                        file.mPath = path;
                        file.mName = name;
                        file.mSize = tmp.length();
                        file.mLastModify = tmp.lastModified();
                        file.mType = DMFileTypeUtil.getFileCategoryTypeByName(name);
                        files.add(file);
                    }
                }

                App.getInstance().setSharedFiles(files);
            }
        } else if (action != null && action.equals(Intent.ACTION_VIEW)) {
            // For ACTION_VIEW the URI comes from the intent's data, not from EXTRA_STREAM.
            Uri uri = intent.getData();
            if (uri != null) {
                String path = FileUtil.getRealPathFromURI(this, uri);
                XLog.p("path:" + path);
                String name = FileUtil.getNameFromUri(this, uri);

                File tmp = new File(path);
                if (tmp.exists()) {
                    DMFile file = new DMFile();
                    file.mLocation = DMFile.LOCATION_LOCAL;
                    file.mPath = path;
                    file.mName = name;
                    file.mSize = tmp.length();
                    file.mLastModify = tmp.lastModified();
                    file.mType = DMFileTypeUtil.getFileCategoryTypeByName(name);
                    files.add(file);
                }

                App.getInstance().setSharedFiles(files);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because handleIntent reads getIntent(); clearing the list
        // keeps files from the earlier intent out of the new hand-off. The host check and fragment
        // load in initData are not repeated here.
        setIntent(intent);
        files.clear();
        handleIntent();
    }

}
