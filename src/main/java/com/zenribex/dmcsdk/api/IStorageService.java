/*
 * Declares the main storage API over buckets, file and album pages, directories, tags, uploads and
 * downloads, shares, search, copy, move, delete and GPS lookups. Most operations come as a pair:
 * an Async form and a plain form that returns its result directly as a list, a boolean, an int
 * code or a Result wrapper. The Async form either takes a nested listener with success and int
 * error-code failure callbacks, or takes a DM...Async info object and returns a DMFileTask. The
 * generic cancelTask accepts any argument type, so it can be given a DMFileTask returned by an
 * Async call. The interface also hands out the IHideSpace and IRecycleBin sub-interfaces.
 */
package com.zenribex.dmcsdk.api;

import com.zenribex.dmcsdk.model.DMAlbumPage;
import com.zenribex.dmcsdk.model.DMAlbumPageResult;
import com.zenribex.dmcsdk.model.DMBucketInfo;
import com.zenribex.dmcsdk.model.DMCopy;
import com.zenribex.dmcsdk.model.DMCopyAsync;
import com.zenribex.dmcsdk.model.DMDelete;
import com.zenribex.dmcsdk.model.DMDeleteAsync;
import com.zenribex.dmcsdk.model.DMDownload;
import com.zenribex.dmcsdk.model.DMDownloadAsync;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileAttrInfo;
import com.zenribex.dmcsdk.model.DMFileAttrInfoResult;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.dmcsdk.model.DMFilePageResult;
import com.zenribex.dmcsdk.model.DMFileTask;
import com.zenribex.dmcsdk.model.DMGpsTask;
import com.zenribex.dmcsdk.model.DMGpsTaskAsync;
import com.zenribex.dmcsdk.model.DMSearch;
import com.zenribex.dmcsdk.model.DMSearchAsync;
import com.zenribex.dmcsdk.model.DMShareInfo;
import com.zenribex.dmcsdk.model.DMSharePage;
import com.zenribex.dmcsdk.model.DMSortType;
import com.zenribex.dmcsdk.model.DMUpload;
import com.zenribex.dmcsdk.model.DMUploadAsync;
import com.zenribex.dmcsdk.model.DMUserSpace;
import com.zenribex.dmcsdk.model.DMUserSpaceResult;

import java.util.List;

public interface IStorageService {
    /**
     * Delivers the whole bucket list in one callback, with the same element type that the
     * synchronous getBucketList returns.
     */
    interface BucketInfoListener {
        void onGetSuccess(List<DMBucketInfo> dmBucketInfoList);

        void onGetFailed(int errorCode);
    }

    /**
     * Delivers a DMFilePage, whereas the synchronous getFilePage returns a DMFilePageResult
     * wrapper instead.
     */
    interface FilePageListener {
        void onGetSuccess(DMFilePage dmFilePageInfo);

        void onGetFailed(int errorCode);
    }

    /**
     * Same shape as FilePageListener and AlbumFilePageListener, but a distinct type, so an object
     * implementing only one of them is not accepted where another is expected.
     */
    interface FileTypePageListener {
        void onGetSuccess(DMFilePage dmFilePageInfo);

        void onGetFailed(int errorCode);
    }

    /**
     * Delivers a DMAlbumPage, while the synchronous getAlbumPage returns a DMAlbumPageResult.
     */
    interface AlbumPageListener {
        void onGetSuccess(DMAlbumPage dmAlbumPageInfo);

        void onGetFailed(int errorCode);
    }

    /**
     * Receives pages of the album named by the DMFile passed to getAlbumFilePageAsync.
     */
    interface AlbumFilePageListener {
        void onGetSuccess(DMFilePage dmFilePageInfo);

        void onGetFailed(int errorCode);
    }

    /**
     * The synchronous createDir reports through an int return value instead of these two
     * callbacks.
     */
    interface DirCreateListener {
        void onCreateSuccess();

        void onCreateFailed(int errorCode);
    }

    interface RenameListener {
        void onRenameSuccess();

        void onRenameFailed(int errorCode);
    }

    /**
     * onGetSuccess(false) means the query worked and the file is absent, which is distinct from
     * onGetFailed; the synchronous isExisted returns a bare boolean and so has no separate way to
     * signal an error.
     */
    interface ExistListener {
        void onGetSuccess(boolean isExisted);

        void onGetFailed(int errorCode);
    }

    /**
     * Delivers a DMFileAttrInfo, while the synchronous getFileAttr returns a DMFileAttrInfoResult.
     */
    interface FileAttrListener {
        void onGetSuccess(DMFileAttrInfo dmFileAttrInfo);

        void onGetFailed(int errorCode);
    }

    /**
     * Answers setTagAsync, which takes a single DMFile and a tag list.
     */
    interface TagSetListener {
        void onSetSuccess();

        void onSetFailed(int errorCode);
    }

    /**
     * Answers addTagsAsync, which takes a list of DMFile objects and applies one tag list to them.
     */
    interface TagAddListener {
        void onAddSuccess();

        void onAddFailed(int errorCode);
    }

    /**
     * relaxUploadAsync returns no DMFileTask, unlike uploadAsync, so this listener is the only
     * handle on that call.
     */
    interface RelaxUploadListener {
        void onRelaxUploadSuccess();

        void onRelaxUploadFailed(int errorCode);
    }

    /**
     * Delivers a DMUserSpace, while the synchronous getUserSpaceInfo returns a DMUserSpaceResult.
     */
    interface UserSpaceInfoListener {
        void onGetSuccess(DMUserSpace userSpace);

        void onGetFailed(int errorCode);
    }

    /**
     * Used by both createShareAsync and createShareProAsync, the latter adding a password and a
     * name; the DMShareInfo delivered here is the value that cancelShareAsync and cancelShare take
     * to withdraw the share.
     */
    interface ShareCreateListener {
        void onCreateSuccess(DMShareInfo dmShareInfo);

        void onCreateFailed(int errorCode);
    }

    /**
     * Pages of shares are requested by index and size only, with no sort type, unlike the file
     * page calls.
     */
    interface ShareFilePageListener {
        void onGetSuccess(DMSharePage sharePage);

        void onGetFailed(int errorCode);
    }

    /**
     * Answers cancelShareAsync, whose synchronous form cancelShare reports through an int instead.
     */
    interface CancelShareListener {
        void onCancelSuccess();

        void onCancelFailed(int errorCode);
    }

    /**
     * 获取桶信息
     */
    void getBucketListAsync(BucketInfoListener listener);

    /**
     * 获取桶信息
     */
    List<DMBucketInfo> getBucketList();

    /**
     * 获取文件列表
     */
    void getFilePageAsync(DMFile dmFile, int pageIndex, int pageSize, DMSortType sortType,
                          FilePageListener listener);

    /**
     * 获取文件列表
     */
    DMFilePageResult getFilePage(DMFile file, int pageIndex, int pageSize, DMSortType sortType);

    /**
     * 获取文件列表，不分页
     */
    List<DMFile> getFileList(DMFile dmFile, DMSortType sortType);

    /**
     * 获取分类文件列表
     */
    void getFileTypePageAsync(List<DMFileCategoryType> fileTypeList, int pageIndex, int pageSize,
                              DMSortType sortType, FileTypePageListener listener);

    /**
     * 获取分类文件列表
     */
    DMFilePageResult getFileTypePage(List<DMFileCategoryType> fileTypeList, int pageIndex, int pageSize,
                                     DMSortType sortType);

    /**
     * 获取分类依赖于日期文件列表
     */
    DMFilePageResult getFileTypePageByDate(List<DMFileCategoryType> fileTypeList, int pageIndex, int pageSize,
                                           DMSortType sortType, int dateType);

    /**
     * 获取相册列表
     */
    void getAlbumPageAsync(int pageIndex, int pageSize, DMSortType sortType, AlbumPageListener listener);

    /**
     * 获取相册列表
     */
    DMAlbumPageResult getAlbumPage(int pageIndex, int pageSize, DMSortType sortType);

    /**
     * 获取相册文件列表
     */
    void getAlbumFilePageAsync(DMFile dmFile, int pageIndex, int pageSize, DMSortType sortType,
                               AlbumFilePageListener listener);

    /**
     * 获取相册文件列表
     */
    DMFilePageResult getAlbumFilePage(DMFile dmFile, int pageIndex, int pageSize, DMSortType sortType);

    /**
     * 创建文件夹
     */
    void createDirAsync(DMFile dmFile, DirCreateListener listener);

    /**
     * 创建文件夹
     */
    int createDir(DMFile dmFile);

    /**
     * 重命名文件
     */
    void renameAsync(DMFile srcFile, DMFile dstFile, RenameListener listener);

    /**
     * 重命名文件
     */
    int rename(DMFile srcFile, DMFile dstFile);

    /**
     * 文件是否存在
     */
    void isExistedAsync(DMFile dmFile, ExistListener listener);

    /**
     * 文件是否存在
     */
    boolean isExisted(DMFile dmFile);

    /**
     * 获取文件属性
     */
    void getFileAttrAsync(DMFile dmFile, FileAttrListener listener);

    /**
     * 获取文件属性
     */
    DMFileAttrInfoResult getFileAttr(DMFile dmFile);

    /**
     * 设置文件标签
     */
    void setTagAsync(DMFile uuidFile, List<String> tagList, TagSetListener listener);

    /**
     * 设置文件标签
     */
    int setTag(DMFile uuidFile, List<String> tagList);

    /**
     * 添加文件标签
     */
    void addTagsAsync(List<DMFile> uuidFileList, List<String> tagList, TagAddListener listener);

    /**
     * 添加文件标签
     */
    int addTags(List<DMFile> uuidFileList, List<String> tagList);

    /**
     * 上传文件
     */
    DMFileTask uploadAsync(DMUploadAsync uploadInfo);

    /**
     * 上传文件
     */
    int upload(DMUpload uploadInfo);

    /**
     * 带标签上传文件
     */
    DMFileTask tagUploadAsync(List<String> tagList, DMUploadAsync uploadInfo);

    /**
     * 带标签上传文件
     */
    int tagUpload(List<String> tagList, DMUpload uploadInfo);

    /**
     * 下载文件
     */
    DMFileTask downloadAsync(DMDownloadAsync downloadInfo);

    /**
     * 下载文件
     */
    int download(DMDownload downloadInfo);

    /**
     * 快传
     */
    void relaxUploadAsync(String text, long fileSize, long fileTime, DMFile dmFile,
                          RelaxUploadListener listener);

    /**
     * 快传
     */
    int relaxUpload(String text, long fileSize, long fileTime, DMFile dmFile);

    /**
     * 获取当前用户空间信息
     */
    void getUserSpaceInfoAsync(UserSpaceInfoListener listener);

    /**
     * 获取当前用户空间信息
     */
    DMUserSpaceResult getUserSpaceInfo();

    /**
     * 创建分享文件
     */
    void createShareAsync(List<DMFile> dmFileList, boolean isTemporary, long expired, ShareCreateListener listener);

    /**
     * 创建分享文件
     */
    void createShareProAsync(List<DMFile> dmFileList, boolean isTemporary, long expired, String pswd, String name,
                             ShareCreateListener listener);

    /**
     * 获取分享文件列表
     */
    void getShareFilePageAsync(int pageIndex, int pageSize, ShareFilePageListener listener);

    /**
     * 取消分享
     */
    void cancelShareAsync(DMShareInfo shareInfo, CancelShareListener listener);

    /**
     * 取消分享
     */
    int cancelShare(DMShareInfo shareInfo);

    /**
     * 获取隐藏空间接口
     */
    IHideSpace getHideSpace();

    /**
     * 获取回收站接口
     */
    IRecycleBin getRecycleBin();

    /**
     * 搜索文件
     */
    DMFileTask searchAsync(DMSearchAsync searchInfo, DMSortType sortType);

    /**
     * 搜索文件
     */
    int search(DMSearch searchInfo, DMSortType sortType);

    /**
     * 复制文件
     */
    DMFileTask copyAsync(DMCopyAsync copyInfo);

    /**
     * 复制文件
     */
    int copy(DMCopy copyInfo);

    /**
     * 移动文件
     */
    DMFileTask moveAsync(DMCopyAsync copyInfo);

    /**
     * 移动文件
     */
    int move(DMCopy copyInfo);

    /**
     * 删除文件
     */
    DMFileTask deleteAsync(DMDeleteAsync deleteInfo);

    /**
     * 删除文件
     */
    int delete(DMDelete deleteInfo);

    /**
     * 获取文件URI
     */
    String getFileUri(DMFile dmFile);

    /**
     * 获取文件URL
     */
    String getFileUrl(DMFile dmFile);

    /**
     * 取消全部任务
     */
    void cancelAll();

    /**
     * 根据定位获取文件列表
     */
    DMFileTask getFileListByGPSAsync(DMGpsTaskAsync gpsTaskAsync);

    /**
     * 根据定位获取文件列表
     */
    int getFileListByGPS(DMGpsTask gpsTask);

    /**
     * 取消任务
     */
    <T> int cancelTask(T task);
}
