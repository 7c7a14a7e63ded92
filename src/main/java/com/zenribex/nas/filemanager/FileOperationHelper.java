/*
 * Opens, caches, shares and lists files for a file manager that handles both local files and files
 * on a remote storage device, which is reached over HTTP through the app's host. Remote files that
 * a viewer or another app must read locally are first downloaded by cacheFile/doDownload into a
 * per-file cache folder, named by the hashCode of the remote path joined with the size, and each
 * copy is stamped with the remote modify time so that later opens can reuse it. Opening, sharing
 * and third-party launching all follow the same steps: check the cached copy, otherwise download
 * it behind a cancellable progress dialog, then hand a local DMFile to the viewer. The download
 * state lives in fields of the single shared instance, and image lists reach the pager through
 * static fields rather than the Intent. The rest walks local or remote folder trees, sums sizes,
 * picks unused file names, persists tags in preferences and reads task rows through SQL.
 */
package com.zenribex.nas.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.dmcsdk.model.DMDownload;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMFilePageResult;
import com.zenribex.dmcsdk.model.SelectableItem;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.model.DMSubTask;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.MyGlideUrl;
import com.zenribex.nas.ui.activity.ImagePagerActivity;
import com.zenribex.nas.ui.activity.ImagePagerActivityFromSH;
import com.zenribex.nas.ui.activity.PDFReaderActivity;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.ui.widget.dialog.ProgressDialog;
import com.zenribex.nas.util.AndroidConfig;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.MD5;
import com.zenribex.nas.util.SDCardUtil;
import com.zenribex.txtviewer.ReadActivity;
import com.zenribex.txtviewer.db.BookList;
import com.zenribex.vlcplayer.VideoPlayerActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileOperationHelper {

    /**
     * Holds the last Uri that thirdPartOpen built for a chooser; it is a field so the anonymous
     * cache callback can assign it too.
     */
    Uri thirdPartUri=null;

    /**
     * The image list given to the pager. Each openPicture variant sets it by reference just before
     * starting the activity, so it replaces whatever list an earlier call set.
     */
    public static List<DMFile> mPictures;
    /**
     * Set to true only by openPictureSimple; every other picture entry point resets it to false
     * before starting the pager.
     */
    public static boolean simpleComsume;

    private static FileOperationHelper mHelper;
    private FileOperationHelper() {
    }

    /**
     * Creates the instance on first use. Every caller then shares it and, with it, the cancel
     * flag, the current download and the progress fields.
     */
    public static FileOperationHelper getInstance() {
        if (mHelper == null) {
            mHelper = new FileOperationHelper();
        }
        return mHelper;
    }


    /**
     * open video file, asking first when not on wifi and the file is remote.
     *
     * @param file
     */
    public void openVideo(Context context, final DMFile file, ArrayList<String> subTitles) {
        // The confirmation dialog appears only on a non-wifi network for a file whose location is
        // not LOCATION_LOCAL. Any other case plays at once. The Definite button then runs the same
        // steps as the else branch.
        if(!Kits.NetWork.isWifiNetWork(App.getInstance()) && file.mLocation!=DMFile.LOCATION_LOCAL){

            final MessageDialog dialog=new MessageDialog(context);
            dialog.setTitleContent(context.getString(R.string.DM_Remind_Tips));
            dialog.setMessage(context.getString(R.string.DM_Non_Wifi_Tip_1));
            dialog.setLeftBtn(context.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                }
            });
            dialog.setRightBtn(context.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                    MobclickAgent.onEvent(context, "Browse_Video");
                    // Audio playback is paused before the video player starts, so the two do not
                    // play at the same time.
                    if(AodPlayer.getInstance().getIsPlaying()){
                        AodPlayer.getInstance().pause();
                    }
                    // For a remote file getFullPath gives an http URL, so the player streams the
                    // video and nothing is cached first.
                    String filePath=getFullPath(file);
                    VideoPlayerActivity.start(context, Uri.parse(filePath), subTitles);
                }
            });

            dialog.show();
        }else{
            MobclickAgent.onEvent(context, "Browse_Video");
            if(AodPlayer.getInstance().getIsPlaying()){
                AodPlayer.getInstance().pause();
            }
            String filePath=getFullPath(file);
            VideoPlayerActivity.start(context, Uri.parse(filePath), subTitles);
        }
    }

    /**
     * get subtitles in specify file path.
     *
     * @param files
     */
    public ArrayList<String> getSubtilesInCurrentPath(List<? extends DMFile> files){
        // Returns an empty list, never null, when files is null or empty.
        ArrayList<String> subTitlePaths=new ArrayList<String>();

        if(files!=null && files.size()>0){
            for(DMFile file:files){
                // The suffix test is case-sensitive: "movie.srt" is kept but "movie.SRT" is not.
                // Folders and entries without a path are skipped.
                if((file.getName().endsWith(".srt")||file.getName().endsWith(".ass")) && !file.isDir && file.getPath()!=null){
                    subTitlePaths.add(getFullPath(file));
                }
            }
        }

        return subTitlePaths;
    }

    /**
     * open file by media player.
     *
     * @param file
     */
    public void openMusic(Context context, DMFile file, List<String> list) {
        MobclickAgent.onEvent(context, "Browse_Music");

        // The list replaces the player's playlist before playback starts. Callers pass entries in
        // getFullPath form, as openUnknown does with a one-item list.
        String filePath=getFullPath(file);
        AodPlayer.getInstance().setPlayList(list);
        AodPlayer.getInstance().startPlay(filePath);
    }

    /**
     * Tags are stored as one string, each tag followed by "#". The defaults come from
     * R.array.tag_text in the same format and are used only while SAVE_TAGS is absent.
     */
    public List<String> getTagList(Context context){
        String regularEx = "#";
        List<String> result = new ArrayList<>();
        String defaut_tags = "";
        String[] tag_data = context.getResources().getStringArray(R.array.tag_text);
        for (String s : tag_data) {
            defaut_tags = defaut_tags + s;
            defaut_tags = defaut_tags + regularEx;
        }
        String values = PreferenceManager.getDefaultSharedPreferences(context).getString("SAVE_TAGS", defaut_tags);
        if (values != null) {
            // String.split drops trailing empty strings, so "a#b#" yields ["a","b"]. A tag that
            // itself holds "#" comes back as two tags.
            String[] newStr = values.split(regularEx);
            result.addAll(Arrays.asList(newStr));
        }
        return result;
    }

    /**
     * Writes tags in the format that getTagList reads. A null or empty list writes null, which
     * SharedPreferences treats as removing the key, so the next getTagList returns the default
     * tags again.
     */
    public void saveTagList(Context context, List<String> tags){
        if(tags==null){
            tags=new ArrayList<>();
        }
        String regularEx = "#";
        String str = "";
        String[] values = tags.toArray(new String[tags.size()]);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Each tag is followed by "#": ["a","b"] is stored as "a#b#".
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                str += values[i];
                str += regularEx;
            }
            SharedPreferences.Editor et = sp.edit();
            et.putString("SAVE_TAGS", str);
            // commit writes synchronously, so a getTagList call right after this sees the new
            // value.
            et.commit();
        }else{
            SharedPreferences.Editor et = sp.edit();
            et.putString("SAVE_TAGS", null);
            et.commit();
        }
    }

    public String getFullPath(DMFile file){
        if(file.mLocation==DMFile.LOCATION_UDISK){
            return "http://"+App.getInstance().getHost()+file.mUri;
        }else{
            return "file://"+file.mPath;
        }
    }

    /**
     * Remote thumbnails add "&THUMBNAIL=small" to the same URL that getFullPath builds. Local
     * files use the full file itself as the thumbnail source.
     */
    public MyGlideUrl getThumbFullPath(DMFile file){
        if(file.mLocation==DMFile.LOCATION_UDISK){
            return new MyGlideUrl("http://"+App.getInstance().getHost()+file.mUri+"&THUMBNAIL=small");
        }else{
            return new MyGlideUrl("file://"+file.mPath);
        }
    }


    /**
     * Only the start position goes in the Intent; the list itself travels through the static
     * mPictures field set just above.
     */
    public void openPicture(Context context, List<DMFile> list, int index){
        MobclickAgent.onEvent(context, "Browse_Image");
        mPictures=list;
        simpleComsume=false;
        Intent imgIntent=new Intent(context, ImagePagerActivity.class);
        imgIntent.putExtra("Imageloader.IMAGE_POSITION", index);
        context.startActivity(imgIntent);
    }

    /**
     * Same as the basic variant, plus a "gone" boolean extra for the pager.
     */
    public void openPicture(Context context, List<DMFile> list, int index, boolean gone){
        MobclickAgent.onEvent(context, "Browse_Image");
        mPictures=list;
        simpleComsume=false;
        Intent imgIntent=new Intent(context, ImagePagerActivity.class);
        imgIntent.putExtra("Imageloader.IMAGE_POSITION", index);
        imgIntent.putExtra("gone",gone);
        context.startActivity(imgIntent);
    }

    /**
     * Same as the basic variant, plus an integer "isUSB" extra for the pager.
     */
    public void openPicture(Context context, List<DMFile> list, int index,int isUSB){
        MobclickAgent.onEvent(context, "Browse_Image");
        mPictures=list;
        simpleComsume=false;
        Intent imgIntent=new Intent(context, ImagePagerActivity.class);
        imgIntent.putExtra("Imageloader.IMAGE_POSITION", index);
        imgIntent.putExtra("isUSB", isUSB);
        context.startActivity(imgIntent);
    }

    /**
     * Same hand-off through mPictures, but it starts ImagePagerActivityFromSH instead of
     * ImagePagerActivity.
     */
    public void openPictureFromSH(Context context, List<DMFile> list, int index){
        MobclickAgent.onEvent(context, "Browse_Image");
        mPictures=list;
        simpleComsume=false;
        Intent imgIntent=new Intent(context, ImagePagerActivityFromSH.class);
        imgIntent.putExtra("Imageloader.IMAGE_POSITION", index);
        context.startActivity(imgIntent);
    }

    /**
     * The only picture entry point that sets simpleComsume to true before starting the pager.
     */
    public void openPictureSimple(Context context, List<DMFile> list, int index){
        MobclickAgent.onEvent(context, "Browse_Image");
        mPictures=list;
        simpleComsume=true;
        Intent imgIntent=new Intent(context, ImagePagerActivity.class);
        imgIntent.putExtra("Imageloader.IMAGE_POSITION", index);
        context.startActivity(imgIntent);
    }

    /**
     * Only remote (LOCATION_UDISK) files are downloaded before reading; any other location is
     * opened in place from mPath.
     */
    public void openTxt(final Activity context, final DMFile file){
        MobclickAgent.onEvent(context, "Browse_Document");
        if(file.mLocation==DMFile.LOCATION_UDISK){
            File cacheDir=FileUtil.cacheDir();
            if(!cacheDir.exists()){
                cacheDir.mkdir();
            }

            // Text files are cached in a folder keyed on path plus size, and a cached copy is
            // reused only while its timestamp matches the remote modify time.
            File childDir=new File(cacheDir.getPath()+File.separator+(file.mPath+file.mSize).hashCode());
            if(!childDir.exists()){
                childDir.mkdir();
            }
            final File cacheFile=new File(childDir.getPath(), file.getName());
            // The cached copy is reused only when its file timestamp equals the remote modify
            // time. The success callback below sets that timestamp, so a second open of an
            // unchanged file skips the download.
            if(cacheFile.exists() && cacheFile.lastModified()==file.getLastModify()){
                DMFile dmFile=new DMFile();
                dmFile.mName=cacheFile.getName();
                dmFile.mPath=cacheFile.getPath();
                dmFile.mLocation=DMFile.LOCATION_LOCAL;

                BookList bookList = new BookList();
                bookList.setBookname(dmFile.mName);
                bookList.setBookpath(dmFile.mPath);
                // Every BookList built here gets id 1, whichever file is opened.
                bookList.setId(1);
                ReadActivity.openBook(bookList, context);
            }else{
                // A stale copy is deleted before the download writes a fresh one into the same
                // folder.
                if(cacheFile.exists()){
                    cacheFile.delete();
                }
                cacheFile(context, file, childDir.getPath(), context.getString(R.string.DM_Fileexplore_Loading_File), new OnCacheFinishListener() {
                    @Override
                    public void onCacheFinished(int errcode, DMFile dmFile, String cachePath) {
                        // Error codes follow OnCacheFinishListener: 0 opens the file, -1 (the user
                        // pressed Cancel) shows the stop toast, and any other code shows the
                        // download-failed toast.
                        if(errcode==0){
                            File cacheFile=new File(cachePath, file.getName());
                            // Stamping the copy with the remote modify time is what lets the check
                            // above match on the next open.
                            cacheFile.setLastModified(dmFile.getLastModify());
                            DMFile localFile=new DMFile();
                            localFile.mName=dmFile.getName();
                            localFile.mPath=cacheFile.getPath();
                            localFile.mLocation=DMFile.LOCATION_LOCAL;

                            BookList bookList = new BookList();
                            bookList.setBookname(localFile.mName);
                            bookList.setBookpath(localFile.mPath);
                            bookList.setId(1);
                            ReadActivity.openBook(bookList, context);
                        }else if(errcode==-1){
                            Toast.makeText(context, R.string.DM_Remind_Operate_Stop, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(context, R.string.DM_Remind_Operate_Download_Failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }else{
            BookList bookList = new BookList();
            bookList.setBookname(file.mName);
            bookList.setBookpath(file.mPath);
            bookList.setId(1);
            ReadActivity.openBook(bookList, context);
        }

    }

    /**
     * Unlike openTxt, this checks the cache for every location, not only remote files, and sends
     * no analytics event. The reader always gets a DMFile that points into the cache folder.
     */
    public void openPDF(final Activity context, final DMFile file){
        File cacheDir=FileUtil.cacheDir();
        if(!cacheDir.exists()){
            cacheDir.mkdir();
        }
        File childDir=new File(cacheDir.getPath()+File.separator+(file.mPath+file.mSize).hashCode());
        if(!childDir.exists()){
            childDir.mkdir();
        }

        File cacheFile=new File(childDir.getPath(), file.getName());
        // The copy is reused only when its timestamp still equals the remote modify time;
        // otherwise it is downloaded again.
        if(cacheFile.exists() && cacheFile.lastModified()==file.getLastModify()){
            DMFile dmFile=new DMFile();
            dmFile.mName=cacheFile.getName();
            dmFile.mPath=cacheFile.getPath();
            dmFile.mLocation=DMFile.LOCATION_LOCAL;

            Intent intent=new Intent(context, PDFReaderActivity.class);
            intent.putExtra("DMFile", (Parcelable) dmFile);
            context.startActivity(intent);
        }else{
            if(cacheFile.exists()){
                cacheFile.delete();
            }
            getInstance().cacheFile(context, file, childDir.getPath(), context.getString(R.string.DM_Fileexplore_Loading_File), new OnCacheFinishListener() {
                @Override
                public void onCacheFinished(int errcode, DMFile dmFile, String cachePath) {
                    if(errcode==0) {
                        File cacheFile = new File(cachePath, dmFile.getName());
                        // The copy is stamped with the remote modify time passed back by
                        // doDownload, so the next openPDF of an unchanged file reuses it.
                        cacheFile.setLastModified(dmFile.getLastModify());


                        DMFile localFile = new DMFile();
                        localFile.mName = dmFile.getName();
                        localFile.mPath = cacheFile.getPath();
                        localFile.mLocation = DMFile.LOCATION_LOCAL;

                        Intent intent = new Intent(context, PDFReaderActivity.class);
                        intent.putExtra("DMFile", (Parcelable) localFile);
                        context.startActivity(intent);
                    }else if(errcode==-1){
                        Toast.makeText(context, R.string.DM_Remind_Operate_Stop, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context, R.string.DM_Remind_Operate_Download_Failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Lets the user open a file of unknown type with one of the built-in handlers or another app.
     * The list entries come from R.array.open_as.
     */
    public void openUnknown(final Activity context, final DMFile file){
        MobclickAgent.onEvent(context, "Browse_Other");
        new AlertDialog.Builder(context).setTitle(R.string.DM_Unknow_Open_As)
                .setItems(R.array.open_as, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 opens as text, 1 as music, 2 as video with no subtitles, 3 as a
                        // one-picture pager list and 4 in another app. Any other index does
                        // nothing.
                        switch (which) {
                            case 0:
                                openTxt(context, file);
                                break;
                            case 1:{
                                // The playlist holds just this file, in the same getFullPath form
                                // that openMusic starts playing.
                                List<String> list=new ArrayList<String>();
                                list.add(getFullPath(file));
                                openMusic(context, file, list);
                            }
                                break;
                            case 2:
                                openVideo(context, file, null);
                                break;
                            case 3:{
                                List<DMFile> list=new ArrayList<>();
                                list.add(file);
                                openPicture(context, list, 0);
                            }
                                break;
                            case 4:
                                thirdPartOpen(context, file);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Hands the file to another app. Non-remote files go straight to FileUtil.thirdPartOpen;
     * remote files are cached first, using the same timestamp check as openTxt.
     */
    public void openOthers(final Activity context, final DMFile file){
        MobclickAgent.onEvent(context, "Browse_Other");
        Kits.File.getFileExtension(file.getName());
            if(file.mLocation!=DMFile.LOCATION_UDISK){
                FileUtil.thirdPartOpen(context, file);
            }else{
                File cacheDir=FileUtil.cacheDir();
                if(!cacheDir.exists()){
                    cacheDir.mkdir();
                }
                File childDir=new File(cacheDir.getPath()+File.separator+(file.mPath+file.mSize).hashCode());
                if(!childDir.exists()){
                    childDir.mkdir();
                }

                File cacheFile=new File(childDir.getPath(), file.getName());
                if(cacheFile.exists() && cacheFile.lastModified()==file.getLastModify()){
                    DMFile dmFile=new DMFile();
                    dmFile.mName=cacheFile.getName();
                    dmFile.mPath=cacheFile.getPath();
                    dmFile.mLocation=DMFile.LOCATION_LOCAL;
                    FileUtil.thirdPartOpen(context, dmFile);
                }else{
                    if(cacheFile.exists()){
                        cacheFile.delete();
                    }
                    cacheFile(context, file, childDir.getPath(), context.getString(R.string.DM_Fileexplore_Loading_File), new OnCacheFinishListener() {
                        @Override
                        public void onCacheFinished(int errcode, DMFile dmFile, String cachePath) {
                            // On success the other app gets a DMFile that points at the cached
                            // copy, marked LOCATION_LOCAL.
                            if(errcode==0) {
                                File cacheFile = new File(cachePath, dmFile.getName());
                                cacheFile.setLastModified(dmFile.getLastModify());


                                DMFile localFile = new DMFile();
                                localFile.mName = dmFile.getName();
                                localFile.mPath = cacheFile.getPath();
                                localFile.mLocation = DMFile.LOCATION_LOCAL;
                                FileUtil.thirdPartOpen(context, localFile);
                            }else if(errcode==-1){
                                Toast.makeText(context, R.string.DM_Remind_Operate_Stop, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(context, R.string.DM_Remind_Operate_Download_Failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
    }

    /**
     * Only LOCATION_LOCAL files are shared directly. Every other location goes through
     * shareUdiskFile, which caches a copy first.
     */
    public void shareFile(final Context context, final DMFile file) {
        MobclickAgent.onEvent(context, "Click_Share");
        if(file.mLocation==DMFile.LOCATION_LOCAL){
            shareLocFile(context, file);
        }else{
            shareUdiskFile(context, file);
        }
    }

    public void shareLocFile(final Context context, final DMFile file){
        // The category is mapped to the numeric type IntentShare expects; see getIntentShareType.
        int shareType=getIntentShareType(file.getType());
        IntentShare.shareFile(context, file.mPath, shareType);
    }

    /**
     * Shares a remote file by sharing a local cached copy of it, downloading that copy first when
     * it is missing or out of date.
     */
    public void shareUdiskFile(final Context context, final DMFile file){
        File cacheDir=FileUtil.cacheDir();
        if(!cacheDir.exists()){
            cacheDir.mkdir();
        }

        Kits.File.getFileExtension(file.getName());
        // This path must match the folder that childDir creates below. An existing copy is shared
        // only while its timestamp matches the remote modify time.
        final File cacheFile=getCacheFile(file);
        if(cacheFile.exists() && cacheFile.lastModified()==file.getLastModify()){
            DMFile dmFile=new DMFile();
            dmFile.mName=cacheFile.getName();
            dmFile.mPath=cacheFile.getPath();
            dmFile.mLocation=DMFile.LOCATION_LOCAL;
            shareLocFile(context, dmFile);
        }else{
            // getCacheFile does not create folders, so the folder is created here, only on the
            // download path. When the cached copy already exists, its folder exists too.
            File childDir=new File(cacheDir.getPath()+File.separator+(file.mPath+file.mSize).hashCode());
            if(!childDir.exists()){
                childDir.mkdir();
            }
            if(cacheFile.exists()){
                cacheFile.delete();
            }
            cacheFile(context, file, childDir.getPath(), context.getString(R.string.DM_Fileexplore_Loading_File), new OnCacheFinishListener() {
                @Override
                public void onCacheFinished(int errcode, DMFile dmFile, String cachePath) {
                    if(errcode==0) {
                        // cacheFile is the same object that getCacheFile computed, so the
                        // timestamp goes on exactly the file that the reuse check above inspects.
                        cacheFile.setLastModified(dmFile.getLastModify());
                        DMFile localFile = new DMFile();
                        localFile.mName = cacheFile.getName();
                        localFile.mPath = cacheFile.getPath();
                        localFile.mLocation = DMFile.LOCATION_LOCAL;
                        shareLocFile(context, localFile);
                    }else if(errcode==-1){
                        Toast.makeText(context, R.string.DM_Remind_Operate_Stop, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context, R.string.DM_Remind_Operate_Download_Failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Returns the primary SD card path reported by SDCardUtil.
     */
    public String getLocalRootPath(){
        String path=SDCardUtil.getPrimarySDCard();
        if(path.length()>0 && Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            return path;
        }else{
            return SDCardUtil.getPrimarySDCard();
        }
    }

    /** The cached copy of a remote file: under its name, in the cache folder of its remote path and size. */
    public File getCacheFile(DMFile file){
        // Example: mPath "/music/a.mp3" and mSize 120 give the string "/music/a.mp3120". Its
        // hashCode, which may be negative, names the folder. A change in size therefore points to
        // a different folder.
        return new File(FileUtil.cacheDir().getPath()+File.separator+(file.mPath+file.mSize).hashCode(), file.getName());
    }

    public String getDownloadPath(){
        // The folder name is appended to the root path exactly as written, with no separator added
        // here.
        return getLocalRootPath()+ "My Downloads";
    }

    public void initDownloadFolder(){

        // Creates the download folder under the same path that getDownloadPath returns.
        mkdir(getLocalRootPath()+ "My Downloads");

    }

    /**
     * Creates only the last folder level, so the parent must already exist. A failed mkdir is
     * ignored.
     */
    private void mkdir(String root){

        File file = new File(root);
        if(!file.exists())
            file.mkdir();
    }

    /*open file by third party tools*/
    public void thirdPartOpen(Context context,DMFile file){
        // PDFs are opened through a URI from FileUtil.getConfigUir on a file: the cached copy for
        // remote PDFs, or the file itself otherwise. Every other type is opened by URL or by a
        // file/content URI. When no app can handle the Intent, startActivity throws and a toast is
        // shown instead.
        MobclickAgent.onEvent(context, "Click_Third_Party");
        String subfix=Kits.File.getFileExtension(file.getName());
        File cacheDir=FileUtil.cacheDir();
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        if(subfix.equalsIgnoreCase("pdf")){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Remote PDFs reuse any existing cached copy without the timestamp check used
            // elsewhere, and download one only when none is present.
            if(file.mLocation==DMFile.LOCATION_UDISK){
                String tmpDir=cacheDir.getPath()+File.separator+(file.mPath+file.mSize).hashCode();
                File childDir=new File(cacheDir.getPath()+File.separator+(file.mPath+file.mSize).hashCode());
                if(!childDir.exists()){
                    childDir.mkdir();
                }
                File cacheFile=getCacheFile(file);
                if(cacheFile.exists()){
                    thirdPartUri= FileUtil.getConfigUir(context, new File(cacheFile.getPath()),intent);
                    XLog.p("thirdparty:" + thirdPartUri);

                    String mime = FileUtil.getMIMEType(file.mName);
                    XLog.p("thirdPartOpen name:" + file.mName);
                    XLog.p("thirdPartOpen mime:" + mime);

                    intent.setDataAndType(thirdPartUri, mime);
                    try{
                        context.startActivity(Intent.createChooser(intent, ""));
                    }catch(Exception e){
                        Toast.makeText(context, context.getString(R.string.DM_Remind_Share_No_App), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // The target folder is the same hash-named folder that getCacheFile uses, so
                    // the downloaded file lands where the exists check above looks next time.
                    getInstance().cacheFile(context, file, cacheDir.getPath()+File.separator+(file.mPath+file.mSize).hashCode(), context.getString(R.string.DM_Fileexplore_Loading_File), new OnCacheFinishListener() {
                        @Override
                        public void onCacheFinished(int errcode, DMFile dmFile, String cachePath) {
                            if(errcode==0){
                                File cacheFile=new File(cachePath, dmFile.getName());
                                thirdPartUri= FileUtil.getConfigUir(context, cacheFile, intent);
                                XLog.p("thirdparty:" + thirdPartUri);

                                String mime = FileUtil.getMIMEType(dmFile.mName);
                                XLog.p("thirdPartOpen name:" + dmFile.mName);
                                XLog.p("thirdPartOpen mime:" + mime);
                                intent.setDataAndType(thirdPartUri, mime);
                                try{
                                    context.startActivity(Intent.createChooser(intent, ""));
                                }catch(Exception e){
                                    Toast.makeText(context, context.getString(R.string.DM_Remind_Share_No_App), Toast.LENGTH_SHORT).show();
                                }
                            }else if(errcode==-1){
                                Toast.makeText(context, R.string.DM_Remind_Operate_Stop, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(context, R.string.DM_Remind_Operate_Download_Failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }else{
                // A non-remote PDF is opened from its own path only if that file exists. When it
                // does not, nothing is launched and no message is shown.
                File cacheFile=new File(file.getPath());
                if(cacheFile.exists()){
                    thirdPartUri= FileUtil.getConfigUir(context, new File(cacheFile.getPath()),intent);
                    XLog.p("thirdparty:" + thirdPartUri);

                    String mime = FileUtil.getMIMEType(file.mName);
                    XLog.p("thirdPartOpen name:" + file.mName);
                    XLog.p("thirdPartOpen mime:" + mime);

                    intent.setDataAndType(thirdPartUri, mime);
                    try{
                        context.startActivity(Intent.createChooser(intent, ""));
                    }catch(Exception e){
                        Toast.makeText(context, context.getString(R.string.DM_Remind_Share_No_App), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }else{
            String mime = FileUtil.getMIMEType(file.mName);

            // Remote files of any type other than PDF are not cached; the other app gets the http
            // URL from getFullPath and the MIME type from the file name.
            if(file.mLocation==DMFile.LOCATION_UDISK){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                thirdPartUri= Uri.parse(getFullPath(file));
                XLog.p("thirdparty:" + thirdPartUri);

                XLog.p("thirdPartOpen name:" + file.mName);
                XLog.p("thirdPartOpen mime:" + mime);

                intent.setDataAndType(thirdPartUri, mime);
                try{
                    context.startActivity(Intent.createChooser(intent, ""));
                }catch(Exception e){
                    Toast.makeText(context, context.getString(R.string.DM_Remind_Share_No_App), Toast.LENGTH_SHORT).show();
                }
            }else{

                File tem = new File(file.mPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(context, "com.zenribex.nas.fileprovider", tem);
                    intent.setDataAndType(contentUri, mime);
                } else {
                    intent.setDataAndType(Uri.fromFile(tem), mime);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                }

                try{
                    context.startActivity(Intent.createChooser(intent, ""));
                }catch(Exception e){
                    Toast.makeText(context, context.getString(R.string.DM_Remind_Share_No_App), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }




    public static interface OnCacheFinishListener{
        /**
         * @param errcode 0: success, -1: cancel, else: failed
         * @param dmFile
         * @param destPath
         */
        void onCacheFinished(int errcode, DMFile dmFile, String destPath);
    }

    /**
     * Set by the dialog's Cancel button on the main thread and read by the download thread, which
     * is why it is volatile. cacheFile resets it before each download.
     */
    private volatile boolean mCancelCache=false;
    /**
     * The download in progress, kept so the Cancel button can pass it to cancelTask. It is null
     * until the I/O thread has created it.
     */
    private volatile DMDownload download;
    /**
     * Runs the blocking storage-service download on an I/O thread and delivers progress,
     * completion and failure on the main thread. The dialog is dismissed on both completion and
     * failure before the listener is called.
     */
    private void doDownload(final DMFile file, final ProgressDialog dialog, final String cachePath, final OnCacheFinishListener listener){
        Observable.create(new Observable.OnSubscribe<ProgressResult>() {

            @Override
            public void call(final Subscriber<? super ProgressResult> subscriber) {
                // The DMDownload is built inside the subscription, so it exists only once the I/O
                // thread runs. Cancel handles a still-null download through the flag check below.
                download=new DMDownload(file, cachePath, new DMDownload.DownloadListener() {
                    @Override
                    public void onProgressChange(long total, long already) {
                        // Example: total 10,000 gives unit 100. A progress event goes out only
                        // when already exceeds the last reported amount by more than 200, about
                        // 2%, which keeps dialog updates sparse. If total is below 100, unit is 0
                        // and every gain is reported.
                        final int unit= (int) (total/100);// 100个单位

                        if((already-mProgress>unit*2)){//每超过2%
                            XLog.p("cache total:" + total + ",already:" + already);
                            mProgress = already;
                            subscriber.onNext(new ProgressResult(total, already));
                        }

                        // Cancel is also noticed during transfer through the progress callback,
                        // besides the cancelTask call made by the button.
                        if(mCancelCache){
                            subscriber.onError(new Throwable("code:-1"));
                        }
                    }
                });
                // Covers a Cancel pressed before this thread set download: the button could not
                // call cancelTask then, so the download is never started.
                if(mCancelCache){
                    subscriber.onError(new Throwable("code:-1"));
                    return;
                }
                // Reset before each transfer so the 2% threshold counts from zero. The field is
                // shared by the single instance.
                mProgress = 0;
                int ret= App.getInstance().getDeviceUser().getStorageService().download(download);
                XLog.p("cache ret:" + ret);
                // The storage service returns 0 on success. Any other value becomes an error whose
                // message carries that code.
                if (ret == 0) {
                    subscriber.onCompleted();
                }else{
                    subscriber.onError(new Throwable("code:"+ret));
                }
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ProgressResult>() {
            @Override
            public void onCompleted() {
                dialog.dismiss();
                if(listener!=null){
                    // The listener gets the original remote DMFile, not a local one, which lets
                    // callers stamp the copy with the remote modify time.
                    listener.onCacheFinished(0, file, cachePath);
                }
            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                if(listener!=null){
                    XLog.p("cache error:"+e.getMessage());
                    // Cancel is told apart from failure by the flag, not by the error message.
                    // Cancel reports -1 and every other error reports -2.
                    if(mCancelCache){
                        listener.onCacheFinished(-1, file, cachePath);
                    }else{
                        listener.onCacheFinished(-2, file, cachePath);
                    }
                }
            }

            @Override
            public void onNext(ProgressResult ret) {
                // Example: already 2,500 of total 10,000 sets the dialog to 25.0.
                double progress=ret.already*100.0/ret.total;
                dialog.setProgress(progress);
            }
        });
    }


    /**
     * The amount reported at the last progress event, used by the 2% threshold in doDownload.
     */
    private double mProgress;
    /**
     * Downloads file into the cachePath folder behind a cancellable progress dialog and reports
     * the result through listener on the main thread. The dialog closes itself on completion or
     * error.
     */
    public void cacheFile(Context context, final DMFile file, final String cachePath, String message, final OnCacheFinishListener listener){
        // Clears the state of any earlier download, since the cancel flag and current download are
        // fields of the single shared instance.
        mCancelCache=false;
        download=null;

        final ProgressDialog dialog=new ProgressDialog(context);
        dialog.setProgress(0);
        dialog.setTitleContent(context.getString(R.string.DM_Setting_Update_Download_Title));
        dialog.setMessage(message);
        dialog.setLeftBtn(context.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Sets the flag first, so that a download not yet created is still stopped by the
                // check in doDownload; then cancels the running one if there is one.
                mCancelCache=true;
                if (download!=null) {
                    App.getInstance().getDeviceUser().getStorageService().cancelTask(download);
                }
            }
        });
        // The download is subscribed before the dialog is shown. Results are posted to the main
        // thread, so when this runs on the main thread the show call comes before any dismiss.
        doDownload(file, dialog, cachePath, listener);
        dialog.show();
    }

    public static class ProgressResultWithName{
        public long total;
        public long already;
        public String name;
        public ProgressResultWithName(long total, long already, String name){
            this.total=total;
            this.already=already;
            this.name=name;
        }
    }

    /**
     * One progress sample, emitted by doDownload and turned into a percentage for the dialog.
     */
    public static class ProgressResult{
        public ProgressResult(long total, long already){
            this.total=total;
            this.already=already;
        }
        public long total;
        public long already;
    }


    /**
     * Returns null when path is not a directory. Otherwise it returns every file below it at any
     * depth, in one flat list without folders. Names starting with "." are skipped, and so are
     * their subtrees.
     */
    public List<DMFile> getLocalAllSubFiles(String path){
        List<DMFile> item;
        File f = new File(path);
        if (!f.isDirectory()) {
            item=null;
        }else{
            FileFilter filter=new FileFilter(){
                @Override
                public boolean accept(File pathname) {
                    if(pathname.getName().startsWith(".")){
                        return false;
                    }
                    return true;
                }
            };
            item=new ArrayList<DMFile>();
            File[] files=f.listFiles(filter);
            // listFiles returns null when the folder cannot be read; that folder then adds nothing
            // and the walk goes on.
            if(files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // Recursion happens only for directories, so the null return for
                        // non-directories never reaches addAll.
                        item.addAll(getLocalAllSubFiles(file.getAbsolutePath()));
                    } else {
                        DMFile dmFile = new DMFile();
                        dmFile.mType = DMFileTypeUtil.getFileCategoryTypeByName(file.getName());
                        dmFile.mName = file.getName();
                        dmFile.mLastModify = file.lastModified();
                        dmFile.mPath = file.getAbsolutePath();
                        dmFile.mSize = file.length();
                        item.add(dmFile);
                    }
                }
            }
        }
        return item;
    }

    /**
     * Returns every folder below path in pre-order, each followed by its own descendants; the
     * start folder itself is not included. Example: /a holding /a/b, which holds /a/b/c, gives [b,
     * c]. Returns null when path is not a directory.
     */
    public List<DMFile> getLocalAllSubFolders(String path){
        List<DMFile> item;
        File f = new File(path);
        if (!f.isDirectory()) {
            item=null;
        }else{
            FileFilter filter=new FileFilter(){
                @Override
                public boolean accept(File pathname) {
                    if(pathname.getName().startsWith(".")){
                        return false;
                    }
                    return true;
                }
            };
            item=new ArrayList<DMFile>();
            File[] files=f.listFiles(filter);
            if(files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        DMFile dmFile = new DMFile();
                        dmFile.mName = file.getName();
                        dmFile.mLastModify = file.lastModified();
                        dmFile.mPath = file.getAbsolutePath();
                        dmFile.mSize = file.length();
                        dmFile.isDir=true;
                        item.add(dmFile);
                        item.addAll(getLocalAllSubFolders(file.getAbsolutePath()));
                    }
                }
            }
        }
        return item;
    }

    /**
     * Recursively lists every remote file below folder file, leaving folders out of the result. A
     * folder whose page request fails or returns no list adds nothing and raises no error. Each
     * folder visited costs one storage-service request.
     */
    public List<DMFile> getAllSubFiles(DMFile file){
        List<DMFile> item=new ArrayList<>();
        DMFilePageResult dmFilesResult= App.getInstance().getDeviceUser().getStorageService().getFilePage(file, 0, 0, App.getInstance().getSortType());
        if(dmFilesResult.getErrorCode()==0 && dmFilesResult.getFilePage()!=null && dmFilesResult.getFilePage().getFiles()!=null){
            for(DMFile file0 : dmFilesResult.getFilePage().getFiles()){
                if(!file0.isDir){
                    item.add(file0);
                }else{
                    item.addAll(getAllSubFiles(file0));
                }
            }
        }
        return item;
    }

    /**
     * Remote version of getLocalAllSubFolders: the folders below file, each followed by its
     * descendants. Failed page requests are skipped without error.
     */
    public List<DMFile> getAllSubFolders(DMFile file){
        List<DMFile> item=new ArrayList<>();
        DMFilePageResult dmFilesResult=App.getInstance().getDeviceUser().getStorageService().getFilePage(file, 0, 0, App.getInstance().getSortType());
        if(dmFilesResult.getErrorCode()==0 && dmFilesResult.getFilePage()!=null && dmFilesResult.getFilePage().getFiles()!=null){
            for(DMFile file0 : dmFilesResult.getFilePage().getFiles()){
                if(file0.isDir){
                    item.add(file0);
                    item.addAll(getAllSubFolders(file0));
                }
            }
        }
        return item;
    }

    /**
     * Adds up mSize for plain files and the full remote tree size for folders through
     * getFolderSize, which makes one request per folder below them.
     */
    public long getFileTotalSize(List<DMFile> files){
        long size=0;
        for(int i=0; i<files.size(); i++){
            DMFile file=files.get(i);
            if(!file.isDir()){
                size+=file.mSize;
            }else{
                size+=getFolderSize(file);
            }
        }
        return size;
    }

    /**
     * Returns 0 for a non-folder, or for a folder whose listing fails. Subfolders are added
     * recursively, so a failed subfolder counts as 0 while its siblings are still counted.
     */
    private long getFolderSize(DMFile file) {
        long size = 0;
        if (file.isDir()) {
            DMFilePageResult dmFilesResult = App.getInstance().getDeviceUser().getStorageService().getFilePage(file, 0, 0, App.getInstance().getSortType());
            if(dmFilesResult.getErrorCode()==0 && dmFilesResult.getFilePage()!=null && dmFilesResult.getFilePage().getFiles()!=null) {
                for (DMFile file0 : dmFilesResult.getFilePage().getFiles()) {
                    if (file0.isDir()) {
                        size = size + getFolderSize(file0);
                    } else {
                        size += file0.mSize;
                    }
                }
            }
        }
        return size;
    }

    /**
     * Checks whether a name is taken in a folder. It lets getFileName pick free names for local
     * folders through mLocalFileTest, or through any other check the caller passes in.
     */
    public static interface FileExistsTest {
        boolean test(String folderPath, String fileName);
    }

    /**
     * Returns fileName unchanged when it is free. Otherwise it tries numbered names until the test
     * reports one as free. Example: with "a.txt" and "a(1).txt" taken, it returns "a(2).txt".
     */
    public String getFileName(String path, String fileName, FileExistsTest test){
        Log.d("helper", "createFile " + path + ", " + fileName);
        if(test.test(path, fileName)){
            String name, suffix;
            // Only the last dot splits the name: "a.tar.gz" becomes "a.tar(1).gz". With no dot,
            // "README" becomes "README(1)".
            int idx = fileName.lastIndexOf(".");
            if(idx!=-1){
                name = fileName.substring(0, idx);
                suffix = fileName.substring(idx+1);
            } else {
                name = fileName;
                suffix = "";
            }

            Log.d("helper", "name: " + name + ", suffix: " + suffix);
            int index = 0;

            do {
                index ++;
                if(suffix.equals("")){
                    fileName = name + "(" + index + ")";
                } else {
                    fileName = name + "(" +index+ ")." + suffix;
                }
            } while(test.test(path, fileName));
        }
        return fileName;
    }

    /**
     * The test for local folders: a name is taken when a file or folder with that name exists in
     * the folder.
     */
    public FileExistsTest mLocalFileTest = new FileExistsTest(){
        @Override
        public boolean test(String folderPath, String fileName) {
            File file = new File(folderPath, fileName);
            return file.exists();
        }
    };

    /**
     * The MD5 of the path, the modify time and the device IMEI joined as text. The id changes when
     * the file is modified or is seen on another device.
     */
    public String generateFileId(DMFile dmfile){
        String src = dmfile.mPath + dmfile.mLastModify + AndroidConfig.getIMEI();
        return MD5.getMD5(src);
    }





    /**
     * The raw Collection is treated as SelectableItem elements, so any other element type throws
     * ClassCastException. A null collection is ignored.
     */
    public void selectAll(Collection collection){
        if(collection != null){
            Iterator<SelectableItem> iter = collection.iterator();
            while(iter.hasNext()){
                SelectableItem item = iter.next();
                item.selected = true;
            }
        }
    }

    /**
     * Clears the selected flag on every element. It has the same element type rule and null
     * handling as selectAll.
     */
    public void unselectAll(Collection collection){
        if(collection != null){
            Iterator<SelectableItem> iter = collection.iterator();
            while(iter.hasNext()){
                SelectableItem item = iter.next();
                item.selected = false;
            }
        }
    }

    /**
     * The special files type in sharing.
     *
     * @param EType
     * @return
     */
    public boolean shareFormatSupport(DMFileCategoryType EType) {
        // Only video, picture and music give true. Books, although getIntentShareType gives them
        // their own code, give false here.
        boolean rtn = false;

        if (EType == DMFileCategoryType.E_VIDEO_CATEGORY ||
                EType == DMFileCategoryType.E_PICTURE_CATEGORY ||
                EType == DMFileCategoryType.E_MUSIC_CATEGORY) {
            rtn = true;
        }

        return rtn;
    }

    /**
     * Maps the category to the share type code for IntentShare.shareFile: video 0, picture 1, book
     * 2, music 3, and any other category, including null, 4.
     */
    public int getIntentShareType(DMFileCategoryType EType){
        int shareType;
        if (EType == DMFileCategoryType.E_VIDEO_CATEGORY) {
            shareType=0;
        }else if(EType == DMFileCategoryType.E_PICTURE_CATEGORY){
            shareType=1;
        }else if(EType == DMFileCategoryType.E_BOOK_CATEGORY){
            shareType=2;
        }else if(EType == DMFileCategoryType.E_MUSIC_CATEGORY){
            shareType=3;
        }else{
            shareType=4;//all
        }
        return shareType;
    }


    /**
     * The varargs go unchanged to DataSupport.findBySQL. Each row becomes a DMTask, and an empty
     * result gives an empty list, never null.
     */
    public List<DMTask> getTasksBySql(String... sql){
        List<DMTask> dmTasks=new ArrayList<>();
        Cursor userCursor = DataSupport.findBySQL(sql);
        if (userCursor != null) {
            if (userCursor.moveToFirst()) {
                if (userCursor.getCount() > 0) {
                    do {
                        // Each row has its own try, so a row whose columns cannot be read is
                        // logged and skipped while the remaining rows still load.
                        try {
                            int id = userCursor.getInt(userCursor.getColumnIndex("id"));
                            int type=userCursor.getInt(userCursor.getColumnIndex("tasktype"));
                            int filetype=userCursor.getInt(userCursor.getColumnIndex("taskfiletype"));
                            int usertype=userCursor.getInt(userCursor.getColumnIndex("taskusertype"));
                            int status=userCursor.getInt(userCursor.getColumnIndex("taskstatus"));
                            int errorcode=userCursor.getInt(userCursor.getColumnIndex("taskerrorcode"));
                            int progress=userCursor.getInt(userCursor.getColumnIndex("taskprogress"));
                            long finishdate=userCursor.getLong(userCursor.getColumnIndex("taskfinishdate"));
                            String sourcepath=userCursor.getString(userCursor.getColumnIndex("tasksourcepath"));
                            String targetpath=userCursor.getString(userCursor.getColumnIndex("tasktargetpath"));

                            DMTask dmTask=new DMTask();
                            dmTask.setId(id);
                            dmTask.setTaskType(type);
                            dmTask.setTaskErrorCode(errorcode);
                            dmTask.setTaskStatus(status);
                            dmTask.setTaskTargetPath(targetpath);
                            dmTask.setTaskProgress(progress);
                            dmTask.setTaskFileType(filetype);
                            dmTask.setTaskSourcePath(sourcepath);
                            dmTask.setTaskUserType(usertype);
                            dmTask.setTaskFinishDate(finishdate);

                            dmTasks.add(dmTask);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    } while (userCursor.moveToNext());
                }
            }
            // The cursor is closed once every row has been read, including when the query returned
            // no rows.
            userCursor.close();
        }

        return dmTasks;
    }

    /**
     * Same as getTasksBySql but builds DMSubTask objects and reads no taskfiletype column. A
     * failing row is skipped in the same way.
     */
    public List<DMSubTask> getSubTasksBySql(String... sql){
        List<DMSubTask> dmTasks=new ArrayList<>();
        Cursor userCursor = DataSupport.findBySQL(sql);
        if (userCursor != null) {
            if (userCursor.moveToFirst()) {
                    do {
                        try {
                            int id = userCursor.getInt(userCursor.getColumnIndex("id"));
                            int type=userCursor.getInt(userCursor.getColumnIndex("tasktype"));
                            int usertype=userCursor.getInt(userCursor.getColumnIndex("taskusertype"));
                            int status=userCursor.getInt(userCursor.getColumnIndex("taskstatus"));
                            int errorcode=userCursor.getInt(userCursor.getColumnIndex("taskerrorcode"));
                            int progress=userCursor.getInt(userCursor.getColumnIndex("taskprogress"));
                            long finishdate=userCursor.getLong(userCursor.getColumnIndex("taskfinishdate"));
                            String sourcepath=userCursor.getString(userCursor.getColumnIndex("tasksourcepath"));
                            String targetpath=userCursor.getString(userCursor.getColumnIndex("tasktargetpath"));

                            DMSubTask dmTask=new DMSubTask();
                            dmTask.setId(id);
                            dmTask.setTaskType(type);
                            dmTask.setTaskErrorCode(errorcode);
                            dmTask.setTaskStatus(status);
                            dmTask.setTaskTargetPath(targetpath);
                            dmTask.setTaskProgress(progress);
                            dmTask.setTaskSourcePath(sourcepath);
                            dmTask.setTaskUserType(usertype);
                            dmTask.setTaskFinishDate(finishdate);

                            dmTasks.add(dmTask);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    } while (userCursor.moveToNext());
            }
            userCursor.close();
        }

        return dmTasks;
    }

    public static ArrayList<View> recentDataView=new ArrayList<>();

    public static XRecyclerView recyclerView;
    public static RecyclerView picView;

    public static Rect imageDataRect;
}
