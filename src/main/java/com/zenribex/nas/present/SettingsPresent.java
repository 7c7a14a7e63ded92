/*
 * Measures and clears the app's local storage for the settings screen. getCacheSize and clearCache
 * each run on an io thread and post their result to the view on the main thread. Both use the
 * app's external files and cache directories, but only when external storage is mounted or is not
 * removable; otherwise both stay null and are skipped. Clearing also deletes stored task and
 * sub-task records whose tasktype is 2, and it keeps any file named after the saved auth code.
 */
package com.zenribex.nas.present;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.zenribex.nas.App;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.ui.fragment.settings.SettingsFragment;
import com.zenribex.nas.util.FileInfoUtils;

import java.io.File;
import java.util.List;

import me.yokeyword.fragmentation.log.XLog;
import me.yokeyword.fragmentation.mvp.SPresent;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SettingsPresent extends SPresent<SettingsFragment> {
    /**
     * Reports the combined byte size of the files directory and the cache directory; if neither is
     * available, the view gets 0.
     */
    public void getCacheSize() {
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                File cacheDir = null;
                File fileDir = null;
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                    cacheDir = App.getInstance().getExternalCacheDir();
                    fileDir = App.getInstance().getExternalFilesDir(null);
                }

                long cache = 0;
                if (fileDir != null) {
                    XLog.p("file path:" + fileDir.getPath());
                    cache = getLocalFolderSize(fileDir);
                }
                if (cacheDir != null) {
                    XLog.p("cache path:" + cacheDir.getPath());
                    cache += getLocalFolderSize(cacheDir);
                }

                XLog.p("cache:"+cache);
                subscriber.onNext(cache);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(getV().<Long>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long ret) {
                        getV().onGetCacheSize(ret);
                    }
                });
    }

    /**
     * Adds up file lengths by walking the tree depth first. A plain file counts its own length, a
     * directory counts the sum of its children, and null counts 0.
     */
    private long getLocalFolderSize(File file) {
        long totalSize = 0;
        if (file == null){
            return totalSize;
        } else if (file.isDirectory()) {
            // 如果是文件夹路径，则递归求出该路径下文件的总大小
            File[] fileList = file.listFiles();
            for (File subFile : fileList) {
                totalSize += getLocalFolderSize(subFile);
            }
        } else {
            // 该路径为文件路径，直接加个
            totalSize += file.length();
        }
        return totalSize;

    }

    /**
     * Deletes the contents of both directories, then the tasktype 2 records, and then tells the
     * view whether deletion went through.
     */
    public void clearCache() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                File cacheDir = null;
                File fileDir = null;
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                    cacheDir = App.getInstance().getExternalCacheDir();
                    fileDir = App.getInstance().getExternalFilesDir(null);
                }

                if (fileDir != null) {
                    deleteLocalFile(fileDir);
                }
                if (cacheDir != null) {
                    deleteLocalFile(cacheDir);
                }

                //清除本地传输记录
                List<DMTask> tasks = DataSupport.where("tasktype = ?","2").find(DMTask.class);
                // Tasks are removed one at a time through LitePal. Their sub-tasks are then
                // removed in one statement with the same tasktype filter.
                for (DMTask task : tasks) {
                    task.delete();
                }

                DataSupport.deleteAll(DMSubTask.class,"tasktype = ?","2");

                // The value sent to the view comes from a second pass over the files directory,
                // made after the records are gone. It is false only if a file there fails to
                // delete on that pass and true for a null directory; the cache directory's result
                // plays no part.
                subscriber.onNext(deleteLocalFile(fileDir));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(getV().<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        getV().onClearCacheEnd(ret);
                    }
                });
    }

    /**
     * 描述:递归删除本地目录下的文件和文件夹.
     *
     * @param file 要清除的目录
     */
    private boolean deleteLocalFile(File file) {
        // Directories themselves are never removed, only the files inside them, so the folder tree
        // stays in place. A file is left alone and counts as success when its name, as
        // FileInfoUtils.mainName reduces it, equals the stored AUTHCODE preference ignoring case.
        // The result is false if any file in the tree fails to delete.
        boolean ret = true;

        //保存授权码到本地缓存，当清除缓存时不删除该缓存内容
        String authCode = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("AUTHCODE",null);

        if(file != null){
            if (file.isFile()
                    && (authCode == null
                    || !FileInfoUtils.mainName(file.getName()).equalsIgnoreCase(authCode)
            )){
                ret = file.delete();
                System.out.println("delete file :" + file.getPath() + ",ret:" + ret);
            }else if (file.isDirectory()) {
                File[] childFile = file.listFiles();

                for(File f : childFile){
                    if (!deleteLocalFile(f)){
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }
}
