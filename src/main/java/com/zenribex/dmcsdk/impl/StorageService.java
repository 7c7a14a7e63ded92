/*
 * Forwards storage requests to the DMNativeAPIs singleton, mostly as pairs: a blocking method that
 * returns the native result or status code, and an Async twin that runs the same native call on
 * the RxJava io scheduler and reports to a listener on the Android main thread. In the async
 * forms, a status of 0 or a result object with error code 0 goes to the success callback. Any
 * other code goes to the failure callback, and a null result object is reported as -1. File tasks
 * are registered with addListen before their native call and removed with removeListen by uid
 * afterwards; cancelTask and cancelAll stop them by task type and uid. Enum arguments cross to
 * native code as ordinals or small integer codes, and the only instance state is the device
 * address used to build HTTP URLs.
 */
package com.zenribex.dmcsdk.impl;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.api.IHideSpace;
import com.zenribex.dmcsdk.api.IRecycleBin;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.model.DMAlbumPageResult;
import com.zenribex.dmcsdk.model.DMBucketInfo;
import com.zenribex.dmcsdk.model.DMCopy;
import com.zenribex.dmcsdk.model.DMCopyAsync;
import com.zenribex.dmcsdk.model.DMDelete;
import com.zenribex.dmcsdk.model.DMDeleteAsync;
import com.zenribex.dmcsdk.model.DMDownload;
import com.zenribex.dmcsdk.model.DMDownloadAsync;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileAttrInfoResult;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMFilePageResult;
import com.zenribex.dmcsdk.model.DMFileTask;
import com.zenribex.dmcsdk.model.DMGpsTask;
import com.zenribex.dmcsdk.model.DMGpsTaskAsync;
import com.zenribex.dmcsdk.model.DMSearch;
import com.zenribex.dmcsdk.model.DMSearchAsync;
import com.zenribex.dmcsdk.model.DMShareInfo;
import com.zenribex.dmcsdk.model.DMShareInfoResult;
import com.zenribex.dmcsdk.model.DMSharePageResult;
import com.zenribex.dmcsdk.model.DMSortType;
import com.zenribex.dmcsdk.model.DMTaskType;
import com.zenribex.dmcsdk.model.DMUpload;
import com.zenribex.dmcsdk.model.DMUploadAsync;
import com.zenribex.dmcsdk.model.DMUserSpaceResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Each instance holds one device address and sends everything else through the shared DMNativeAPIs
 * singleton, so instances differ only in the URLs that getFileUrl builds.
 */
public class StorageService implements IStorageService {
    /**
     * Host of the device, optionally followed by ":port"; getFileUrl reads it and may rewrite it,
     * so it can change after construction.
     */
    private String deviceIp;

    /**
     * Stores the address as given, with no format or port check; only getFileUrl adds a default
     * port, and only for an address starting with 127.0.0.1.
     */
    public StorageService(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    @Override
    public IRecycleBin getRecycleBin() {
        // A new RecycleBin is built on each call rather than cached on this service.
        return new RecycleBin();
    }

    @Override
    public IHideSpace getHideSpace() {
        // Likewise a new HideSpace on each call.
        return new HideSpace();
    }

    @Override
    public DMUserSpaceResult getUserSpaceInfo() {
        // Blocks the calling thread for the native call and returns the result object unchanged,
        // so the caller has to check it for null and for a nonzero error code.
        return DMNativeAPIs.getInstance().nativeGetUserSpaceInfo();
    }

    @Override
    public void getUserSpaceInfoAsync(final UserSpaceInfoListener listener) {
        // The native call runs inside this OnSubscribe on an io thread; the subscribe at the end
        // starts it at once, and this method returns before the listener fires.
        Observable.create(new Observable.OnSubscribe<DMUserSpaceResult>() {
            @Override
            public void call(Subscriber<? super DMUserSpaceResult> subscriber) {
                DMUserSpaceResult result = DMNativeAPIs.getInstance().nativeGetUserSpaceInfo();
                // Exactly one value is emitted and then completion, which is all the Action1 below
                // consumes.
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMUserSpaceResult>() {
                    // Runs on the main thread because of observeOn, so listener callbacks can
                    // touch UI state.
                    @Override
                    public void call(DMUserSpaceResult result) {
                        if (result != null) {
                            // Only when the error code is 0 is the nested user-space value handed
                            // on; any other code goes to onGetFailed unchanged.
                            if (result.getErrorCode() == 0) {
                                listener.onGetSuccess(result.getUserSpace());
                            } else {
                                listener.onGetFailed(result.getErrorCode());
                            }
                        } else {
                            // A null result carries no code of its own, so -1 is reported; the
                            // other async methods that receive a result object use the same -1
                            // convention.
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public List<DMBucketInfo> getBucketList() {
        // Stays null when the native layer returns no array, so a null array yields null while an
        // empty array yields an empty list.
        List<DMBucketInfo> result = null;
        DMBucketInfo[] infos = DMNativeAPIs.getInstance().nativeGetBucketList();
        if (infos != null) {
            // Arrays.asList wraps the array rather than copying it, and the list is fixed-size, so
            // callers cannot add or remove entries.
            result = Arrays.asList(infos);
        }
        return result;
    }

    @Override
    public void getBucketListAsync(final BucketInfoListener listener) {
        // Same null-versus-list logic as getBucketList, run on an io thread.
        Observable.create(new Observable.OnSubscribe<List<DMBucketInfo>>() {
            @Override
            public void call(Subscriber<? super List<DMBucketInfo>> subscriber) {
                List<DMBucketInfo> result = null;
                DMBucketInfo[] infos = DMNativeAPIs.getInstance().nativeGetBucketList();
                if (infos != null) {
                    result = Arrays.asList(infos);
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMBucketInfo>>() {
                    @Override
                    public void call(List<DMBucketInfo> result) {
                        // The bucket array carries no error code, so a null list is the only
                        // failure signal and is reported as -1; an empty list still counts as
                        // success.
                        if (result != null) {
                            listener.onGetSuccess(result);
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public List<DMFile> getFileList(DMFile path, DMSortType sort) {
        List<DMFile> ret = null;
        // Passes 0 for both offset and count and sends the sort as its enum ordinal, so reordering
        // DMSortType's constants changes what the native side receives.
        DMFilePageResult result = DMNativeAPIs.getInstance().nativeGetFileList(path, 0, 0, sort.ordinal());
        // The error code is not consulted: any non-null page yields its file list, and a missing
        // result or page yields null.
        if (result != null && result.getFilePage() != null) {
            ret = result.getFilePage().getFiles();
        }
        return ret;
    }

    @Override
    public DMFilePageResult getFilePage(DMFile path, int offset, int count, DMSortType sort) {
        // Unlike getFileList, the caller chooses offset and count and gets the whole result
        // object, including its error code.
        return DMNativeAPIs.getInstance().nativeGetFileList(path, offset, count, sort.ordinal());
    }

    @Override
    public void getFilePageAsync(final DMFile path, final int offset, final int count, final DMSortType sort, final
    FilePageListener
            listener) {
        // Async form of getFilePage; the same four arguments are captured and read on the io
        // thread.
        Observable.create(new Observable.OnSubscribe<DMFilePageResult>() {
            @Override
            public void call(Subscriber<? super DMFilePageResult> subscriber) {
                DMFilePageResult result = DMNativeAPIs.getInstance().nativeGetFileList(path, offset, count, sort
                        .ordinal());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFilePageResult>() {
                    @Override
                    public void call(DMFilePageResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // Only the page part of the result reaches the listener; the error
                                // code has already been checked as 0.
                                listener.onGetSuccess(result.getFilePage());
                            } else {
                                listener.onGetFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public DMFilePageResult getFileTypePage(List<DMFileCategoryType> types, int offset, int count, DMSortType sort) {
        // Builds one native type code per input entry, in input order with duplicates kept; an
        // empty list gives an empty array.
        List<Integer> list = new ArrayList<>();
        for (DMFileCategoryType type : types) {
            // Any category not named in the switch stays 0, so for example [E_VIDEO_CATEGORY,
            // E_BOOK_CATEGORY, another category] becomes [1, 4, 0].
            int fileType = 0;
            // The same mapping is repeated in getFileTypePageByDate and getFileTypePageAsync; the
            // three copies must stay identical for the blocking and async paths to request the
            // same types.
            switch (type) {
                case E_VIDEO_CATEGORY:
                    fileType = 1;
                    break;
                case E_MUSIC_CATEGORY:
                    fileType = 2;
                    break;
                case E_PICTURE_CATEGORY:
                    fileType = 3;
                    break;
                case E_BOOK_CATEGORY:
                    fileType = 4;
                    break;
                default:
                    break;
            }
            list.add(fileType);
        }
        // Here sort comes before offset and count, the reverse of the order used by
        // nativeGetFileList.
        return DMNativeAPIs.getInstance().nativeGetFilteredDirListByMultiType(list.toArray(new Integer[list.size()]),
                sort.ordinal(), offset, count);
    }

    @Override
    public DMFilePageResult getFileTypePageByDate(List<DMFileCategoryType> types, int offset, int count, DMSortType sort,
                                                  int date) {
        // Same category-to-code mapping as getFileTypePage, with the same 0 for unlisted
        // categories.
        List<Integer> list = new ArrayList<>();
        for (DMFileCategoryType type : types) {
            int fileType = 0;
            switch (type) {
                case E_VIDEO_CATEGORY:
                    fileType = 1;
                    break;
                case E_MUSIC_CATEGORY:
                    fileType = 2;
                    break;
                case E_PICTURE_CATEGORY:
                    fileType = 3;
                    break;
                case E_BOOK_CATEGORY:
                    fileType = 4;
                    break;
                default:
                    break;
            }
            list.add(fileType);
        }
        // The date value is passed through untouched, after offset and count; no check or
        // conversion is done on it here.
        return DMNativeAPIs.getInstance().nativeGetFileMutilTypeListByDate(list.toArray(new Integer[list.size()]),
                sort.ordinal(), offset, count, date);
    }

    @Override
    public void getFileTypePageAsync(final List<DMFileCategoryType> types, final int offset, final int count, final
    DMSortType sort, final FileTypePageListener listener) {
        // The type list is read on the io thread, so the caller's list should not be changed until
        // this work has run, or the loop may see a different list.
        Observable.create(new Observable.OnSubscribe<DMFilePageResult>() {
            @Override
            public void call(Subscriber<? super DMFilePageResult> subscriber) {
                List<Integer> list = new ArrayList<>();
                for (DMFileCategoryType type : types) {
                    int fileType = 0;
                    switch (type) {
                        case E_VIDEO_CATEGORY:
                            fileType = 1;
                            break;
                        case E_MUSIC_CATEGORY:
                            fileType = 2;
                            break;
                        case E_PICTURE_CATEGORY:
                            fileType = 3;
                            break;
                        case E_BOOK_CATEGORY:
                            fileType = 4;
                            break;
                        default:
                            break;
                    }
                    list.add(fileType);
                }

                // Same native function and argument order as the blocking getFileTypePage.
                DMFilePageResult result = DMNativeAPIs.getInstance().nativeGetFilteredDirListByMultiType(list
                        .toArray(new
                                Integer[list.size()]), sort.ordinal(), offset, count);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFilePageResult>() {
                    @Override
                    public void call(DMFilePageResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // Success hands on only the page; a nonzero error code goes to
                                // onGetFailed as is.
                                listener.onGetSuccess(result.getFilePage());
                            } else {
                                listener.onGetFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public DMAlbumPageResult getAlbumPage(int offset, int count, DMSortType sort) {
        // Sort is sent after offset and count, as an ordinal.
        return DMNativeAPIs.getInstance().nativeGetAlbumPage(offset, count, sort.ordinal());
    }

    @Override
    public void getAlbumPageAsync(final int offset, final int count, final DMSortType sort, final AlbumPageListener
            listener) {
        // Async form of getAlbumPage, run on an io thread.
        Observable.create(new Observable.OnSubscribe<DMAlbumPageResult>() {
            @Override
            public void call(Subscriber<? super DMAlbumPageResult> subscriber) {
                DMAlbumPageResult page = DMNativeAPIs.getInstance().nativeGetAlbumPage(offset, count, sort.ordinal());
                subscriber.onNext(page);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMAlbumPageResult>() {
                    @Override
                    public void call(DMAlbumPageResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // Only the album page part of the result reaches the listener.
                                listener.onGetSuccess(result.getAlbumPage());
                            } else {
                                listener.onGetFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public DMFilePageResult getAlbumFilePage(DMFile albumPath, int offset, int count, DMSortType sort) {
        // The first argument is the type code 3, the same value getFileTypePage sends for
        // E_PICTURE_CATEGORY; the other arguments pass through, sort as its ordinal.
        return DMNativeAPIs.getInstance().nativeGetFileListInDirByType(3, albumPath, offset, count, sort.ordinal());
    }

    @Override
    public void getAlbumFilePageAsync(final DMFile albumPath, final int offset, final int count, final DMSortType sort,
                                      final AlbumFilePageListener listener) {
        Observable.create(new Observable.OnSubscribe<DMFilePageResult>() {
            @Override
            public void call(Subscriber<? super DMFilePageResult> subscriber) {
                // Same type code 3 and argument order as getAlbumFilePage.
                DMFilePageResult page = DMNativeAPIs.getInstance().nativeGetFileListInDirByType(3, albumPath,
                        offset, count, sort.ordinal());
                subscriber.onNext(page);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFilePageResult>() {
                    @Override
                    public void call(DMFilePageResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // Success hands on only the file page of the album listing.
                                listener.onGetSuccess(result.getFilePage());
                            } else {
                                listener.onGetFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public int getFileListByGPS(DMGpsTask task) {
        // Registration has to come before nativeGetFileListByGPS, which runs on the caller's
        // thread and blocks until it returns its code.
        DMNativeAPIs.getInstance().addListen(task);
        // The uid comes first, then two latitude/longitude pairs exactly as the task holds them;
        // no range or ordering check happens here.
        int result = DMNativeAPIs.getInstance().nativeGetFileListByGPS(task.getUid(), task.getLatitude1(),
                task.getLongtitude1(), task.getLatitude2(), task.getLongtitude2());
        // The callbacks raised during the call reach the task on the main thread, so the task is
        // unregistered there, after them; callbacks after that are not routed to it.
        Observable.just(task.getUid()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer uid) {
                DMNativeAPIs.getInstance().removeListen(uid);
            }
        });
        // The native code is returned at once, while the unregistering above may still be waiting
        // in the main-thread queue.
        return result;
    }

    @Override
    public DMFileTask getFileListByGPSAsync(final DMGpsTaskAsync task) {
        // Both registration and the native call happen on the io thread, so the DMFileTask
        // returned below may exist before either has run.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                DMNativeAPIs.getInstance().addListen(task);
                int result = DMNativeAPIs.getInstance().nativeGetFileListByGPS(task.getUid(), task.getLatitude1(),
                        task.getLongtitude1(), task.getLatitude2(), task.getLongtitude2());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Unregistering comes before the listener is told the outcome, so the task
                        // is no longer registered by the time onGetSuccess or onGetFailed runs.
                        DMNativeAPIs.getInstance().removeListen(task.getUid());
                        // The emitted Integer is unboxed here; 0 is success and any other value is
                        // passed on as the failure code.
                        if (result == 0) {
                            task.getListener().onGetSuccess();
                        } else {
                            task.getListener().onGetFailed(result);
                        }
                    }
                });
        // The handle wraps the given task and is returned immediately, while the native work may
        // still be running.
        return new DMFileTask(task);
    }

    @Override
    public int createDir(DMFile path) {
        // Returns the native status directly; 0 is the value the async form treats as success.
        return DMNativeAPIs.getInstance().nativeCreateDir(path);
    }

    @Override
    public void createDirAsync(final DMFile path, final DirCreateListener listener) {
        // Async form of createDir; the code goes to onCreateSuccess on 0 and onCreateFailed
        // otherwise.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int result = DMNativeAPIs.getInstance().nativeCreateDir(path);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onCreateSuccess();
                        } else {
                            listener.onCreateFailed(result);
                        }
                    }
                });
    }

    @Override
    public int rename(DMFile srcPath, DMFile desPath) {
        // Source and destination are passed as DMFile objects; the status code is returned
        // unchanged.
        return DMNativeAPIs.getInstance().nativeRename(srcPath, desPath);
    }

    @Override
    public void renameAsync(final DMFile srcPath, final DMFile desPath, final RenameListener listener) {
        // Async form of rename with the same 0-means-success rule.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int result = DMNativeAPIs.getInstance().nativeRename(srcPath, desPath);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onRenameSuccess();
                        } else {
                            listener.onRenameFailed(result);
                        }
                    }
                });
    }

    @Override
    public boolean isExisted(DMFile path) {
        // Only 0 maps to true; every other code, including errors other than DM_FILE_IS_NOT_EXIST,
        // yields false here.
        int result = DMNativeAPIs.getInstance().nativeIsExisted(path);
        return (result == 0);
    }

    @Override
    public void isExistedAsync(final DMFile path, final ExistListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int result = DMNativeAPIs.getInstance().nativeIsExisted(path);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Unlike isExisted, this form separates the answers: 0 gives true,
                        // DM_FILE_IS_NOT_EXIST gives a successful false, and only other codes
                        // reach onGetFailed.
                        if (result == 0) {
                            listener.onGetSuccess(true);
                        } else if (result == DMErrorCode.DM_FILE_IS_NOT_EXIST) {
                            listener.onGetSuccess(false);
                        } else {
                            listener.onGetFailed(result);
                        }
                    }
                });
    }

    @Override
    public DMFileAttrInfoResult getFileAttr(DMFile path) {
        // Returns the attribute result object unchanged, error code included.
        return DMNativeAPIs.getInstance().nativeGetFileAttr(path);
    }

    @Override
    public void getFileAttrAsync(final DMFile path, final FileAttrListener listener) {
        Observable.create(new Observable.OnSubscribe<DMFileAttrInfoResult>() {
            @Override
            public void call(Subscriber<? super DMFileAttrInfoResult> subscriber) {
                DMFileAttrInfoResult result = DMNativeAPIs.getInstance().nativeGetFileAttr(path);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMFileAttrInfoResult>() {
                    @Override
                    public void call(DMFileAttrInfoResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // Success hands on only the attribute info inside the result.
                                listener.onGetSuccess(result.getAttrInfo());
                            } else {
                                listener.onGetFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public String getFileUri(DMFile path) {
        // Sends the path string and the file's mBucketId field; a null path throws here before any
        // native call.
        return DMNativeAPIs.getInstance().nativeGetFileUri(path.getPath(), path.mBucketId);
    }

    @Override
    public String getFileUrl(DMFile path) {
        // Local device: append the default port only once
        if (deviceIp.startsWith("127.0.0.1") && !deviceIp.contains(":")) {
            deviceIp = deviceIp + ":8080";
        }
        // File.separator is "/" on Android, so host and uri are joined with a slash; a uri that
        // starts with "/" leaves a doubled slash for the next line to remove.
        String url = deviceIp + File.separator + path.getUri();
        url = url.replace("//", "/");
        return "http://" + url;
    }

    @Override
    public int setTag(DMFile path, List<String> tags) {
        // Takes a single file, whereas addTags takes a list of files; both send the tags as a
        // String array sized from the list.
        return DMNativeAPIs.getInstance().nativeSetFileTag(path, tags.toArray(new String[tags.size()]));
    }

    @Override
    public void setTagAsync(final DMFile path, final List<String> tags, final TagSetListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Same conversion and native call as setTag, made on the io thread.
                int result = DMNativeAPIs.getInstance().nativeSetFileTag(path, tags.toArray(new String[tags.size()]));
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onSetSuccess();
                        } else {
                            listener.onSetFailed(result);
                        }
                    }
                });
    }

    @Override
    public int addTags(List<DMFile> files, List<String> tags) {
        // Both lists become arrays of their current size; an empty files or tags list sends an
        // empty array.
        return DMNativeAPIs.getInstance().nativeAddTagToFiles(files.toArray(new DMFile[files.size()]), tags.toArray
                (new
                        String[tags.size()]));
    }

    @Override
    public void addTagsAsync(final List<DMFile> files, final List<String> tags, final TagAddListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Same arrays as addTags, built on the io thread, so neither list should change
                // before this runs.
                int result = DMNativeAPIs.getInstance().nativeAddTagToFiles(files.toArray(new DMFile[files.size()])
                        , tags.toArray(new String[tags.size()]));
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onAddSuccess();
                        } else {
                            listener.onAddFailed(result);
                        }
                    }
                });
    }

    @Override
    public int search(DMSearch search, DMSortType sort) {
        // Registration comes before nativeMultiSearch so the uid is already registered while the
        // blocking search runs.
        DMNativeAPIs.getInstance().addListen(search);
        // Sends the search texts as an array, the file type and sort as enum ordinals, and the uid
        // last, whereas the GPS call takes the uid first.
        int result = DMNativeAPIs.getInstance().nativeMultiSearch(search.getSearchTexts().toArray(new String[search
                .getSearchTexts().size()]), search.getFileType().ordinal(), sort.ordinal(), search.getUid());
        // The uid is unregistered on the main thread, after callbacks raised during the call.
        Observable.just(search.getUid()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer uid) {
                DMNativeAPIs.getInstance().removeListen(uid);
            }
        });
        // Returns the search status right away; unregistering happens later on the main thread.
        return result;
    }

    @Override
    public DMFileTask searchAsync(final DMSearchAsync search, final DMSortType sort) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Registration and search both run on the io thread.
                DMNativeAPIs.getInstance().addListen(search);
                int result = DMNativeAPIs.getInstance().nativeMultiSearch(search.getSearchTexts().toArray(new
                                String[search.getSearchTexts().size()]), search.getFileType().ordinal(),
                        sort.ordinal(), search.getUid());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // The search is unregistered before its listener learns the outcome.
                        DMNativeAPIs.getInstance().removeListen(search.getUid());
                        if (result == 0) {
                            search.getSearchListener().onSearchSuccess();
                        } else {
                            search.getSearchListener().onSearchFailed(result);
                        }
                    }
                });
        // Returned before the search has necessarily started, since it runs on the io scheduler.
        return new DMFileTask(search);
    }

    @Override
    public int delete(DMDelete task) {
        // Unlike search and the GPS listing, delete unregisters on the calling thread as soon as
        // the native call returns, without posting to the main thread.
        DMNativeAPIs.getInstance().addListen(task);
        int size = task.getSrcPaths().size();
        // Copies the source paths into an array sized from the list; an empty list sends an empty
        // array.
        DMFile[] files = task.getSrcPaths().toArray(new DMFile[size]);
        int result = DMNativeAPIs.getInstance().nativeMultiDeleteWithCB(files, task.getUid());
        DMNativeAPIs.getInstance().removeListen(task.getUid());
        return result;
    }

    @Override
    public DMFileTask deleteAsync(final DMDeleteAsync task) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The path array is built on the io thread, after registration, in the same order
                // as the blocking delete.
                DMNativeAPIs.getInstance().addListen(task);
                int size = task.getSrcPaths().size();
                DMFile[] files = task.getSrcPaths().toArray(new DMFile[size]);
                int result = DMNativeAPIs.getInstance().nativeMultiDeleteWithCB(files, task.getUid());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Unregisters before reporting, so onDeleteSuccess and onDeleteFailed run
                        // with the task already removed.
                        DMNativeAPIs.getInstance().removeListen(task.getUid());
                        if (result == 0) {
                            task.getDeleteListener().onDeleteSuccess();
                        } else {
                            task.getDeleteListener().onDeleteFailed(result);
                        }
                    }
                });
        // Returned immediately while the delete may still be in progress.
        return new DMFileTask(task);
    }

    @Override
    public int download(DMDownload task) {
        // Same register, blocking call, unregister order as delete; the caller's thread waits for
        // the whole download.
        DMNativeAPIs.getInstance().addListen(task);
        int result = DMNativeAPIs.getInstance().nativeDownload(task.getSrcPath(), task.getDesPath(), task.getUid());
        DMNativeAPIs.getInstance().removeListen(task.getUid());
        return result;
    }

    @Override
    public DMFileTask downloadAsync(final DMDownloadAsync task) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Registration happens on the io thread just before the download starts.
                DMNativeAPIs.getInstance().addListen(task);
                int result = DMNativeAPIs.getInstance().nativeDownload(task.getSrcPath(), task.getDesPath(), task
                        .getUid());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Unregisters before handing the result to the download listener.
                        DMNativeAPIs.getInstance().removeListen(task.getUid());
                        if (result == 0) {
                            task.getDownloadListener().onDownloadSuccess();
                        } else {
                            task.getDownloadListener().onDownloadFailed(result);
                        }
                    }
                });
        return new DMFileTask(task);
    }

    @Override
    public int upload(DMUpload task) {
        // Same lifecycle as download, with source and destination passed to nativeUpload instead.
        DMNativeAPIs.getInstance().addListen(task);
        int result = DMNativeAPIs.getInstance().nativeUpload(task.getSrcPath(), task.getDesPath(), task.getUid());
        DMNativeAPIs.getInstance().removeListen(task.getUid());
        return result;
    }

    @Override
    public DMFileTask uploadAsync(final DMUploadAsync task) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Registration and upload both run on the io thread.
                DMNativeAPIs.getInstance().addListen(task);
                int result = DMNativeAPIs.getInstance().nativeUpload(task.getSrcPath(), task.getDesPath(), task
                        .getUid());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Unregisters first, then reports through the upload listener.
                        DMNativeAPIs.getInstance().removeListen(task.getUid());
                        if (result == 0) {
                            task.getUploadListener().onUploadSuccess();
                        } else {
                            task.getUploadListener().onUploadFailed(result);
                        }
                    }
                });
        return new DMFileTask(task);
    }

    @Override
    public int tagUpload(List<String> tags, DMUpload task) {
        // Same lifecycle as upload; the only difference is the tag array passed between source and
        // destination.
        DMNativeAPIs.getInstance().addListen(task);
        String[] tag = tags.toArray(new String[tags.size()]);
        int result = DMNativeAPIs.getInstance().nativeTagUpload(task.getSrcPath(), tag, task.getDesPath(), task
                .getUid());
        DMNativeAPIs.getInstance().removeListen(task.getUid());
        return result;
    }

    @Override
    public DMFileTask tagUploadAsync(final List<String> tags, final DMUploadAsync task) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                DMNativeAPIs.getInstance().addListen(task);
                // The tag array is built on the io thread, after the task is registered.
                String[] tag = tags.toArray(new String[tags.size()]);
                int result = DMNativeAPIs.getInstance().nativeTagUpload(task.getSrcPath(), tag, task.getDesPath(),
                        task.getUid());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        DMNativeAPIs.getInstance().removeListen(task.getUid());
                        if (result == 0) {
                            // Tagged uploads report through the same onUploadSuccess and
                            // onUploadFailed callbacks as plain uploads.
                            task.getUploadListener().onUploadSuccess();
                        } else {
                            task.getUploadListener().onUploadFailed(result);
                        }
                    }
                });
        return new DMFileTask(task);
    }

    @Override
    public int relaxUpload(String md5Value, long fileSize, long lastModified, DMFile desPath) {
        // The native key joins md5Value and the size with an underscore, e.g. "abc" and 2048 give
        // "abc_2048"; the size is also sent on its own.
        String md5 = md5Value + "_" + fileSize;
        // No listener is registered here because no task uid is involved, unlike upload.
        return DMNativeAPIs.getInstance().nativeRelaxUpload(md5, fileSize, lastModified, desPath);
    }

    @Override
    public void relaxUploadAsync(final String md5Value, final long fileSize, final long lastModified, final
    DMFile desPath, final RelaxUploadListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Builds the same key as relaxUpload, on the io thread.
                String md5 = md5Value + "_" + fileSize;
                int result = DMNativeAPIs.getInstance().nativeRelaxUpload(md5, fileSize, lastModified, desPath);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        if (result == 0) {
                            listener.onRelaxUploadSuccess();
                        } else {
                            listener.onRelaxUploadFailed(result);
                        }
                    }
                });
    }

    @Override
    public int copy(DMCopy task) {
        // Same register, blocking call, unregister order as upload, using nativeCopy.
        DMNativeAPIs.getInstance().addListen(task);
        int result = DMNativeAPIs.getInstance().nativeCopy(task.getSrcPath(), task.getDesPath(), task.getUid());
        DMNativeAPIs.getInstance().removeListen(task.getUid());
        return result;
    }

    @Override
    public DMFileTask copyAsync(final DMCopyAsync task) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Registration and copy both run on the io thread.
                DMNativeAPIs.getInstance().addListen(task);
                int result = DMNativeAPIs.getInstance().nativeCopy(task.getSrcPath(), task.getDesPath(), task
                        .getUid());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // Unregisters before the copy listener is told the outcome.
                        DMNativeAPIs.getInstance().removeListen(task.getUid());
                        if (result == 0) {
                            task.getCopyListener().onCopySuccess();
                        } else {
                            task.getCopyListener().onCopyFailed(result);
                        }
                    }
                });
        return new DMFileTask(task);
    }

    @Override
    public int move(DMCopy task) {
        // Takes a DMCopy task and follows copy's lifecycle; only the native call, nativeMove,
        // differs.
        DMNativeAPIs.getInstance().addListen(task);
        int result = DMNativeAPIs.getInstance().nativeMove(task.getSrcPath(), task.getDesPath(), task.getUid());
        DMNativeAPIs.getInstance().removeListen(task.getUid());
        return result;
    }

    @Override
    public DMFileTask moveAsync(final DMCopyAsync task) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                DMNativeAPIs.getInstance().addListen(task);
                // Same arguments as the async copy, but calling nativeMove.
                int result = DMNativeAPIs.getInstance().nativeMove(task.getSrcPath(), task.getDesPath(), task.getUid());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        DMNativeAPIs.getInstance().removeListen(task.getUid());
                        if (result == 0) {
                            // Move outcomes reach the copy listener's onCopySuccess and
                            // onCopyFailed, because move uses the copy task types.
                            task.getCopyListener().onCopySuccess();
                        } else {
                            task.getCopyListener().onCopyFailed(result);
                        }
                    }
                });
        return new DMFileTask(task);
    }

    @Override
    public <T> int cancelTask(T task) {
        // Stays -1 when the task matches none of the classes tested, including a null task, for
        // which isInstance returns false.
        int result = -1;

        // This DMDownload test stands on its own; the if-else chain below is evaluated afterwards
        // anyway, and the last matching branch decides result.
        if (DMDownload.class.isInstance(task)) {
            // Each branch sends the operation's DMTaskType ordinal and the task's uid, so
            // reordering DMTaskType's constants changes what the native side is asked to cancel.
            result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_DOWNLOAD.ordinal(), ((DMDownload)
                    task).getUid());
        }

        // Blocking and async variants of an operation map to the same task type; only the cast
        // differs.
        if (DMDownloadAsync.class.isInstance(task)) {
            result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_DOWNLOAD.ordinal(), ((DMDownloadAsync) task).getUid());
        } else {
            if (DMUpload.class.isInstance(task)) {
                result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_UPLOAD.ordinal(), ((DMUpload)
                        task).getUid());
            } else {
                if (DMUploadAsync.class.isInstance(task)) {
                    result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_UPLOAD.ordinal(), ((DMUploadAsync) task).getUid());
                } else {
                    // Copy and move tasks are both DMCopy or DMCopyAsync, so either is cancelled
                    // as FILE_COPY.
                    if (DMCopy.class.isInstance(task)) {
                        result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_COPY.ordinal(),
                                ((DMCopy) task).getUid());
                    } else {
                        if (DMCopyAsync.class.isInstance(task)) {
                            result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_COPY.ordinal(), ((DMCopyAsync) task).getUid());
                        } else {
                            if (DMDelete.class.isInstance(task)) {
                                result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_DELETE
                                        .ordinal(), ((DMDelete) task).getUid());
                            } else {
                                if (DMDeleteAsync.class.isInstance(task)) {
                                    result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.FILE_DELETE.ordinal(), ((DMDeleteAsync) task).getUid());
                                } else {
                                    // GPS listings in both forms are cancelled as FILE_GPS_LIST
                                    // with their uid.
                                    if (DMGpsTask.class.isInstance(task)) {
                                        result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType
                                                .FILE_GPS_LIST.ordinal(), ((DMGpsTask) task).getUid());
                                    } else {
                                        if (DMGpsTaskAsync.class.isInstance(task)) {
                                            result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType
                                                    .FILE_GPS_LIST.ordinal(), ((DMGpsTaskAsync) task).getUid());
                                        } else {
                                            // Searches in both forms are cancelled as FILE_SEARCH;
                                            // this is the last type tested.
                                            if (DMSearch.class.isInstance(task)) {
                                                result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType
                                                        .FILE_SEARCH.ordinal(), ((DMSearch) task).getUid());
                                            } else {
                                                if (DMSearchAsync.class.isInstance(task)) {
                                                    result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType
                                                            .FILE_SEARCH.ordinal(), ((DMSearchAsync) task).getUid());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns the status of the branch that ran, or -1 if none did.
        return result;
    }

    @Override
    public void cancelAll() {
        // The cancel runs on an io thread and nothing is returned to the caller; the status code
        // is discarded.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // ALL_TYPE_TASK goes with the fixed argument 111 in place of any task's uid.
                int result = DMNativeAPIs.getInstance().nativeCancelFileTask(DMTaskType.ALL_TYPE_TASK.ordinal(), 111);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    // Subscribing is what starts the cancel; this action body is empty, so no
                    // caller learns when cancelling finishes.
                    @Override
                    public void call(Integer result) {
                    }
                });
    }

    @Override
    public void createShareAsync(final List<DMFile> files, final boolean hasPw, final long expect, final
    ShareCreateListener listener) {
        // hasPw is sent as 1 or 0, and expect passes through as a long without checks; the files
        // list becomes an array on the io thread.
        Observable.create(new Observable.OnSubscribe<DMShareInfoResult>() {
            @Override
            public void call(Subscriber<? super DMShareInfoResult> subscriber) {
                DMShareInfoResult result = DMNativeAPIs.getInstance().nativeCreateShare(files.toArray(new DMFile[files
                        .size()]), hasPw ? 1 : 0, expect);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMShareInfoResult>() {
                    @Override
                    public void call(DMShareInfoResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // Success hands on the share info inside the result.
                                listener.onCreateSuccess(result.getInfo());
                            } else {
                                listener.onCreateFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onCreateFailed(-1);
                        }
                    }
                });
    }

    @Override
    public void createShareProAsync(final List<DMFile> files, final boolean hasPw, final long expect, final String
            path, final String title, final ShareCreateListener listener) {
        // Same as createShareAsync plus a path and a title, passed to nativeCreateSharePro; the
        // outcome reaches the same ShareCreateListener callbacks.
        Observable.create(new Observable.OnSubscribe<DMShareInfoResult>() {
            @Override
            public void call(Subscriber<? super DMShareInfoResult> subscriber) {
                DMShareInfoResult result = DMNativeAPIs.getInstance().nativeCreateSharePro(files.toArray(new DMFile[files
                        .size()]), hasPw ? 1 : 0, expect, path, title);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMShareInfoResult>() {
                    @Override
                    public void call(DMShareInfoResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                listener.onCreateSuccess(result.getInfo());
                            } else {
                                listener.onCreateFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onCreateFailed(-1);
                        }
                    }
                });
    }

    @Override
    public void getShareFilePageAsync(final int offset, final int count, final ShareFilePageListener listener) {
        Observable.create(new Observable.OnSubscribe<DMSharePageResult>() {
            @Override
            public void call(Subscriber<? super DMSharePageResult> subscriber) {
                // offset and count pass straight through; this class has no blocking counterpart
                // for the share page.
                DMSharePageResult page = DMNativeAPIs.getInstance().nativeGetShareFilePage(offset, count);
                subscriber.onNext(page);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMSharePageResult>() {
                    @Override
                    public void call(DMSharePageResult result) {
                        if (result != null) {
                            if (result.getErrorCode() == 0) {
                                // Success hands on only the share page part of the result.
                                listener.onGetSuccess(result.getSharePage());
                            } else {
                                listener.onGetFailed(result.getErrorCode());
                            }
                        } else {
                            listener.onGetFailed(-1);
                        }
                    }
                });
    }

    @Override
    public int cancelShare(DMShareInfo info) {
        // Identifies the share by both its id and its URL, both read from the info object.
        return DMNativeAPIs.getInstance().nativeCancelShare(info.getShareId(), info.getShareUrl());
    }

    @Override
    public void cancelShareAsync(final DMShareInfo info, final CancelShareListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Same two identifiers as cancelShare, sent from the io thread.
                int ret = DMNativeAPIs.getInstance().nativeCancelShare(info.getShareId(), info.getShareUrl());
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                        // 0 reaches onCancelSuccess; any other status goes to onCancelFailed
                        // unchanged.
                        if (result == 0) {
                            listener.onCancelSuccess();
                        } else {
                            listener.onCancelFailed(result);
                        }
                    }
                });
    }
}
