/*
 * Builds paths for cached thumbnails in a thumb_cache folder under the app's external cache
 * directory, checks whether such files exist, and queues GlideCacheTask jobs to write them. The
 * tasks run on fixed pools of three threads kept in a static list. cacheImage reuses the newest
 * pool while it still accepts work, and otherwise creates and appends a new one. The list-based
 * methods queue one task per item and then shut the newest pool down, so its queued tasks still
 * finish but the next call starts a new pool. closeExectorPool force-stops every pool not yet
 * terminated and empties the list.
 */
package com.zenribex.nas.util;

import android.content.Context;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.ui.widget.glide.GlideCacheListener;
import com.zenribex.nas.ui.widget.glide.GlideCacheTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GlideUtil {
	
	public static final String THUMB_CACHE_FILE = "/thumb_cache";
	
	private static ArrayList<ExecutorService> executors = new ArrayList<ExecutorService>();

	
	public static String getCache(Context context,String fileUrl,boolean isSubstring){
		if (isSubstring) {
			String fileName = fileUrl.substring(fileUrl.lastIndexOf("/"));
			return context.getExternalCacheDir() + THUMB_CACHE_FILE + "/" + fileName;
		} else {
			return context.getExternalCacheDir() + THUMB_CACHE_FILE + "/" + fileUrl;
		}
	}
	
	/**
	 * Builds the same path getCache gives for the same arguments and reports whether a file exists
	 * there.
	 */
	public static boolean haveCache(Context context,String fileUrl,boolean isSubstring){
		String fileName;
		if (isSubstring) {
			fileName = fileUrl.substring(fileUrl.lastIndexOf("/"));
		} else {
			fileName = fileUrl;
		}
		return fileIsExists(context.getExternalCacheDir() + THUMB_CACHE_FILE + "/" + fileName);
	}
	
	/**
	 * 缓存glide图片文件
     */
	public static void cacheImage(String fileUrl, long onLineFileSize, Context context, File cacheFile,
			GlideCacheListener listener) {
		ExecutorService executor = null;
		if(executors.size()>0) executor = executors.get(executors.size()-1);
		// Once the newest pool is shut down, a new one is appended, so the list grows by one pool
		// per shut-down batch until closeExectorPool clears it.
		if (executor == null||executor.isTerminated()||executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(3);
			executors.add(executor);
		}
		GlideCacheTask task = new GlideCacheTask(context, cacheFile, listener);
		// The task receives the URL and the size, with the size passed as decimal text.
		task.executeOnExecutor(executor, fileUrl,Long.toString(onLineFileSize));
	}
	
	/**
	 * 缓存glide图片文件，传递文件路径列表
     */
	public static void cacheImage(List<DMFile> fileUrls, Context context, File file){
		for(DMFile dmFile : fileUrls){
			// Only files in local storage are queued; all others are skipped.
			if (dmFile.mLocation == DMFile.LOCATION_LOCAL) {
				cacheImage("file://" + dmFile.getPath(), dmFile.getSize(), context, file, null);
			}
		}
		if (executors.size() > 0) {
			executors.get(executors.size()-1).shutdown();
		}
	}

    /**
     * 缓存glide图片文件,传递DMSubTask列表
     */
    public static void cacheDMSubTaskImage(List<DMSubTask> dmSubTaskList, Context context, File file){
        // A null or empty list queues nothing, but the newest pool is still shut down below.
        if(dmSubTaskList != null && dmSubTaskList.size() > 0 ) {
            for(DMSubTask dmSubTask : dmSubTaskList) {
                cacheImage("file://" + dmSubTask.getTaskSourcePath(), dmSubTask.getTaskSize(), context, file, null);
            }
        }
        if (executors.size() > 0) {
            executors.get(executors.size()-1).shutdown();
        }
    }

	/**
	 * 文件是否存在
	 */
	public static boolean fileIsExists(String filePath){
		// Returns false for a missing file and for any exception, such as the NullPointerException
		// that new File throws on a null path.
		boolean flag = false;
        File file = null;
		try {
			file = new File(filePath);
			if (file.exists()) {
				flag = true;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * shutdownNow interrupts running tasks and drops queued ones, and pools that are already
	 * terminated are skipped. Clearing the list afterward makes the next cacheImage start a fresh
	 * pool.
	 */
	public static void closeExectorPool(){
		if(executors!=null&&executors.size()>0){
			for (ExecutorService executorService : executors) {
				if(executorService!=null&&( !executorService.isTerminated())){
					try {
						executorService.shutdownNow();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			executors.clear();
		}
	}
	
}
