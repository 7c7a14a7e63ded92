/*
 * Shows a two-column date picker for the album: a year list on one side and a month list on the
 * other. The month list has a blank row between year groups. Both lists are loaded from the native
 * date APIs on an IO thread and applied on the main thread. The shared field currentYear keeps the
 * two adapters' highlights in step. Tapping a year scrolls the months, and scrolling the months
 * moves the year list. Tapping a real month posts a BrowseAlbumByMonthEvent and closes the screen.
 * A cache callback on the bus reloads both lists without showing the loading view again.
 */
package com.zenribex.nas.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.dmcsdk.event.CacheCallBackEvent;
import com.zenribex.dmcsdk.impl.CheckCache;
import com.zenribex.dmcsdk.model.DateInfo;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.MonthAdapter;
import com.zenribex.nas.adapter.YearAdapter;
import com.zenribex.nas.event.BrowseAlbumByMonthEvent;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AlbumCalendarActivity extends SupportActivity {

    private ListView month;
    private ListView year;
    private View dismiss;
    private LinearLayout layout_loading;

    /**
     * Replaced by fresh lists from the loaders; monthList also gets year(0) separator rows, so its
     * indices differ from the raw native array.
     */
    List<DateInfo> yearList = new ArrayList<>();
    List<DateInfo> monthList = new ArrayList<>();
    YearAdapter yearAdapter;
    MonthAdapter monthAdapter;
    /**
     * The year that both adapters highlight; set by each loader, by a year tap and by month-list
     * scrolling.
     */
    int currentYear;
    /**
     * Index in monthList of the first month of the year last tapped; reset to 0 by the scroll
     * listener once it has used it.
     */
    int pos;
    /**
     * Set by whichever of getYearList or getDateList finishes first, so the loading layout is
     * hidden only after both have finished.
     */
    boolean loaded = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_album_calendar;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        year = (ListView) findViewById(R.id.lv_year);
        month = (ListView) findViewById(R.id.lv_month);
        dismiss = findViewById(R.id.view_finish);
        layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
        monthAdapter = new MonthAdapter(this);
        yearAdapter = new YearAdapter(this);

        // Events are received only until the activity pauses. For type 0, flag 1 starts the cache
        // check, and flag 2 means the cache is ready, so both lists are reloaded through the cache
        // loaders.
        BusProvider.getBus().toObservable(CacheCallBackEvent.class)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CacheCallBackEvent>() {
                    @Override
                    public void call(CacheCallBackEvent event) {
                        Log.i("onCacheCallBack", event.getType() + "===" + event.getFlag());
                        if (event.getType() == 0) {
                            if (event.getFlag() == 1) {
                                CheckCache.hasDateFileList();
                            } else if (event.getFlag() == 2) {
                                getCacheYearList();
                                getCacheDateList();
                            }
                        }
                    }
                });

        getYearList();
        getDateList();

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Separator rows have year 0, so tapping one does nothing.
                DateInfo dateInfo = monthList.get(position);
                if (dateInfo.getYear() != 0) {
                    BusProvider.getBus().post(new BrowseAlbumByMonthEvent(dateInfo.getMonth(), dateInfo.getYear()));
                    finish();
                }

            }
        });
        year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DateInfo dateInfo = yearList.get(position);
                currentYear = dateInfo.getYear();
                monthAdapter.setCurrentYear(currentYear);
                yearAdapter.setCurrentYear(currentYear);
                monthAdapter.notifyDataSetChanged();
                yearAdapter.notifyDataSetChanged();
                // Jumps the month list to the first row of the tapped year and keeps that index in
                // pos for the scroll listener.
                for (int i = 0; i < monthList.size(); i++) {
                    if (currentYear == monthList.get(i).getYear()) {
                        month.setSelection(i);
                        pos = i;
                        break;
                    }
                }
            }
        });
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Covers callbacks that arrive before any month data exists, when an empty list
                // gives firstVisibleItem 0 >= size 0.
                if (firstVisibleItem >= monthList.size()) return;
                // Right after a year tap, the first visible row can still lie before pos. The year
                // is then taken from monthList[pos], and pos is cleared so that later scrolls
                // follow the first visible row.
                if (pos > firstVisibleItem) {
                    DateInfo dateInfo = monthList.get(pos);
                    currentYear = dateInfo.getYear();
                    monthAdapter.setCurrentYear(currentYear);
                    monthAdapter.notifyDataSetChanged();
                    pos = 0;
                    return;
                }
                DateInfo dateInfo = monthList.get(firstVisibleItem);
                // Separator rows and rows in the year already shown change nothing, which keeps
                // the adapters from refreshing on every scroll frame.
                if (dateInfo.getYear() == 0 || dateInfo.getYear() == currentYear)
                    return;
                currentYear = dateInfo.getYear();
                monthAdapter.setCurrentYear(currentYear);
                yearAdapter.setCurrentYear(currentYear);
                monthAdapter.notifyDataSetChanged();
                yearAdapter.notifyDataSetChanged();
                // Finds the year's row in the year list and posts the smooth scroll to the view's
                // queue instead of starting it inside the scroll callback.
                for (int i = 0; i < yearList.size(); i++) {
                    if (currentYear == yearList.get(i).getYear()) {
                        final int finalI = i;
                        year.post(new Runnable() {
                            @Override
                            public void run() {
                                year.smoothScrollToPosition(finalI);
                            }
                        });
                        return;
                    }
                }
            }
        };
        month.setOnScrollListener(scrollListener);
    }

    /**
     * Loads the month list on an IO thread. If the native call returns null, the previous
     * monthList is kept. On the main thread it inserts separators and sets the month adapter.
     */
    private void getDateList() {
        Observable.create(new Observable.OnSubscribe<List<DateInfo>>() {
            @Override
            public void call(Subscriber<? super List<DateInfo>> subscriber) {
                DateInfo[] dateInfos = DMNativeAPIs.getInstance().nativeGetFileDateList();
                if (dateInfos != null) {
                    // This assignment runs on the IO thread; the main-thread subscriber then reads
                    // the field rather than its argument.
                    monthList = new ArrayList<>(Arrays.asList(dateInfos));
                }
                subscriber.onNext(monthList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<DateInfo>>() {
            @Override
            public void call(List<DateInfo> dateInfos) {
                if (monthList.size() > 0) {
                    currentYear = monthList.get(0).getYear();
                }
                // Adds a year(0) row where the year changes. Example: [2021-3, 2021-1, 2020-12]
                // gets a separator at index 2. At i=3 the previous row is that separator (year 0),
                // so no second one is added.
                for (int i = 1; i < monthList.size(); i++) {
                    if (monthList.get(i - 1).getYear() != 0 && monthList.get(i - 1).getYear() != monthList.get(i).getYear()) {
                        DateInfo dateInfo = new DateInfo(0, 0);
                        monthList.add(i, dateInfo);
                    }
                }
                if (loaded) {
                    layout_loading.setVisibility(View.GONE);
                } else {
                    loaded = true;
                }
                monthAdapter.setData(monthList);
                monthAdapter.setCurrentYear(currentYear);
                month.setAdapter(monthAdapter);
            }
        });
    }

    /**
     * Reload after a cache callback. A null native result becomes a null item, which the
     * subscriber ignores, so the current list stays. The loading flag is left alone, and
     * currentYear is kept rather than reset to the first row.
     */
    private void getCacheDateList() {
        Observable.create(new Observable.OnSubscribe<List<DateInfo>>() {
            @Override
            public void call(Subscriber<? super List<DateInfo>> subscriber) {
                DateInfo[] dateInfos = DMNativeAPIs.getInstance().nativeGetFileDateList();
                List<DateInfo> list = null;
                if (dateInfos != null) {
                    list = new ArrayList<>(Arrays.asList(dateInfos));
                }
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<DateInfo>>() {
            @Override
            public void call(List<DateInfo> dateInfos) {
                if (dateInfos == null) return;
                monthList = dateInfos;
                // Same separator insertion as getDateList, so both loaders give the adapter the
                // same row layout.
                for (int i = 1; i < monthList.size(); i++) {
                    if (monthList.get(i - 1).getYear() != 0 && monthList.get(i - 1).getYear() != monthList.get(i).getYear()) {
                        DateInfo dateInfo = new DateInfo(0, 0);
                        monthList.add(i, dateInfo);
                    }
                }
                monthAdapter.setData(monthList);
                monthAdapter.setCurrentYear(currentYear);
                month.setAdapter(monthAdapter);
            }
        });
    }

    /**
     * Loads the year list in the same way as getDateList. Its first entry becomes currentYear,
     * which overwrites the value set by the month loader if this one finishes later.
     */
    private void getYearList() {
        Observable.create(new Observable.OnSubscribe<List<DateInfo>>() {
            @Override
            public void call(Subscriber<? super List<DateInfo>> subscriber) {
                DateInfo[] dateInfos = DMNativeAPIs.getInstance().nativeGetFileYearList();
                if (dateInfos != null) {
                    yearList = new ArrayList<>(Arrays.asList(dateInfos));
                }
                subscriber.onNext(yearList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<DateInfo>>() {
            @Override
            public void call(List<DateInfo> dateInfos) {
                if (yearList.size() > 0) {
                    currentYear = yearList.get(0).getYear();
                }
                if (loaded) {
                    layout_loading.setVisibility(View.GONE);
                } else {
                    loaded = true;
                }
                yearAdapter.setData(yearList);
                yearAdapter.setCurrentYear(currentYear);
                year.setAdapter(yearAdapter);
            }
        });
    }

    /**
     * Refreshes only the year adapter's data and highlight. The ListView keeps its current
     * adapter, unlike getCacheDateList, which calls setAdapter again.
     */
    private void getCacheYearList() {
        Observable.create(new Observable.OnSubscribe<List<DateInfo>>() {
            @Override
            public void call(Subscriber<? super List<DateInfo>> subscriber) {
                DateInfo[] dateInfos = DMNativeAPIs.getInstance().nativeGetFileYearList();
                List<DateInfo> list = null;
                if (dateInfos != null) {
                    list = new ArrayList<>(Arrays.asList(dateInfos));
                }
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<DateInfo>>() {
            @Override
            public void call(List<DateInfo> dateInfos) {
                if (dateInfos == null) return;
                yearList = dateInfos;
                yearAdapter.setCurrentYear(currentYear);
                yearAdapter.setData(yearList);
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 turns off the closing transition animation.
        overridePendingTransition(0, 0);

    }
}
