/*
 * Starts one cache check for each kind of list query, each a native call wrapped in an Observable
 * and passed to check. The public methods differ only in which native call they make and in how
 * they order its arguments. All of them send the sort as its ordinal, and category lists go
 * through toFileTypes first. Each method returns at once and gives the caller nothing back, so the
 * outcome is known only from the device's later callback.
 */
package com.zenribex.dmcsdk.impl;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMSortType;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Asks the device whether its cache for one page of a list is up to date. Each check takes the
 * same arguments as the page query it belongs to and runs on Schedulers.io(); the device answers
 * later through DMNativeAPIs' cache callback, which posts a CacheCallBackEvent.
 */
public class CheckCache {

    /**
     * The sort reaches the device as its ordinal, so reordering DMSortType's constants changes
     * what the device is asked.
     */
    public static void hasFileList(final DMFile path, final int offset, final int count, final DMSortType sort) {
        check(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int result = DMNativeAPIs.getInstance().nativeHasFileList(path, offset, count, sort.ordinal());
                // onNext and onCompleted are called on the io thread as soon as the native call
                // returns.
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Takes its arguments in the same order as hasFileList, but checks the hidden-space list.
     */
    public static void hasHideSpaceFileList(final DMFile path, final int offset, final int count, final DMSortType sort) {
        check(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int result = DMNativeAPIs.getInstance().nativeHasHideSpaceFileList(path, offset, count, sort.ordinal());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    public static void hasFileMutilTypeListPro(final List<DMFileCategoryType> types, final int offset, final int count,
                                               final DMSortType sort) {
        check(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // This native call takes the sort before offset and count, unlike the path-based
                // checks.
                int result = DMNativeAPIs.getInstance().nativeHasFileMutilTypeListPro(toFileTypes(types), sort.ordinal(),
                        offset, count);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    public static void hasFileMutilTypeListByDate(final List<DMFileCategoryType> types, final int offset, final int count,
                                                  final DMSortType sort, final int date) {
        check(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Sort, offset and count come in the same order as in the Pro call, with the date
                // added last.
                int result = DMNativeAPIs.getInstance().nativeHasFileMutilTypeListByDate(toFileTypes(types),
                        sort.ordinal(), offset, count, date);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The folder album list (StorageService.getAlbumPage).
     */
    public static void hasHasDirTypeList(final int offset, final int count, final DMSortType sort) {
        check(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Takes no path or category; offset and count page through the folder albums.
                int result = DMNativeAPIs.getInstance().nativeHasDirTypeList(offset, count, sort.ordinal());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The pictures of one folder album (StorageService.getAlbumFilePage, type 3).
     */
    public static void hasHasFileTypeListByPath(final DMFile albumPath, final int offset, final int count,
                                                final DMSortType sort) {
        check(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // 3 is the picture code, the same one toFileTypes gives E_PICTURE_CATEGORY.
                int result = DMNativeAPIs.getInstance().nativeHasFileTypeListByPath(3, albumPath, offset, count,
                        sort.ordinal());
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    public static void hasHasFileAggregationList(final int offset, final int count, final int aggregateId) {
        check(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // aggregateId is passed on unchanged, after offset and count.
                int result = DMNativeAPIs.getInstance().nativeHasFileAggregationList(offset, count, aggregateId);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    public static void hasRecentFileList(final int offset, final int count, final int childCount) {
        check(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The recent list is checked through the file-records call, with childCount passed
                // on as given.
                int result = DMNativeAPIs.getInstance().nativeHasFileRecordsList(offset, count, childCount);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    public static void hasRecycleFileList(final int offset, final int count) {
        check(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The recycle list is checked by paging alone, with no sort.
                int result = DMNativeAPIs.getInstance().nativeHasRecycleFileList(offset, count);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The calendar's year and month lists.
     */
    public static void hasDateFileList() {
        check(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Takes no arguments, so the check covers the calendar's lists as a whole.
                int result = DMNativeAPIs.getInstance().nativeHasDateFileList();
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The answer comes through the cache callback, so the returned code is not used here.
     */
    private static void check(Observable.OnSubscribe<Integer> nativeCall) {
        // subscribeOn moves the blocking native call onto an io thread, and observeOn brings the
        // unused result back to the main thread. No Subscription is kept, so a check cannot be
        // cancelled once it has started.
        Observable.create(nativeCall).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer result) {
                    }
                });
    }

    /**
     * The category codes of StorageService.getFileTypePage: video 1, music 2, picture 3, book 4,
     * anything else 0.
     */
    private static Integer[] toFileTypes(List<DMFileCategoryType> types) {
        List<Integer> list = new ArrayList<>();
        for (DMFileCategoryType type : types) {
            // Stays 0 for any category the switch does not name, so each input gives exactly one
            // entry and positions match the input list.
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
        // For example, music then book gives {2, 4}, and an empty list gives an empty array.
        return list.toArray(new Integer[list.size()]);
    }
}
