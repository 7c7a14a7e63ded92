/*
 * Shows a browsable list of local directories and files for picking upload sources, with
 * pull-to-refresh and an empty-state layout. A stack of browse records holds the navigation
 * history, and its top record is the current directory. reloadItems seeds the stack with the
 * virtual root "/multisdcard/", which lists the primary and saved sdcards plus a downloads folder;
 * gotoSubPage pushes records, and toUpperPath and toUpperPathByStep pop them. Every navigation
 * calls fillDataToList, which lists the directory on an io thread, delivers the result on the main
 * thread and drops it if the stack top has moved meanwhile. Selection state is changed through the
 * FileOperationHelper singleton over the adapter's current data, and one listener receives
 * loading, click and directory-change callbacks.
 */
package com.zenribex.nas.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.util.DMFileTypeUtil;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.FileAdapter;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.util.FileUtil;
import com.zenribex.nas.util.SDCardUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 上传页面显示的View
 */

public class UploadDirView extends FrameLayout {

    /**
     * The top record is the directory on screen and the bottom record is the root used by
     * getRelativePath; each record also carries the first visible position of its parent list,
     * which is read back when the record is popped.
     */
    private BrowserStack mStackTrace = new BrowserStack();
    private Context mContext;
    /**
     * The adapter owns the displayed list; getAllFiles returns its data source, so select,
     * unselect and getSelectedFiles act only on the items currently shown.
     */
    private FileAdapter mFileAdapter;
    /**
     * Only one listener is kept; each callback site checks it for null, so with no listener the
     * view still loads and shows data silently.
     */
    private DirViewStateChangeListener mListener;
    /**
     * Set only in reloadItems, to the virtual root flag; getRelativePath falls back to it when the
     * stack is empty.
     */
    private String mRootPath;

    @BindView(R.id.recyclerView)
    XRecyclerView mRecyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.emptyRl)
    LinearLayout mEmptyLayout;

    /**
     * Mode handed to the adapter; switchMode disables pull-to-refresh for mode 3 only, and the
     * value starts at 1.
     */
    private int mState = 1;
    /**
     * Read once in initSdcardStr; getFileDatabyRootPath may append a trailing "/" to it in place.
     */
    private String mSavedSdcard;
    private String mPrimarySdcard;
    /**
     * Position scrolled to after the next non-empty refresh: set to the clicked position, to the
     * popped record's selection on back, and to 0 when entering a subdirectory.
     */
    private int lastBrowseIndex;
    /**
     * Not a real directory; fillDataToList and getFileDatabyRootPath compare against it with
     * equals to decide when to build the synthetic sdcard list.
     */
    public final static String mMultSDCardFlag = "/multisdcard/";

    public UploadDirView(@NonNull Context context) {
        this(context, null);
    }

    public UploadDirView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadDirView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        initView();

    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then attached with addView at the end of initView after all
        // setup.
        View view = inflater.inflate(R.layout.layout_file_explore_view, null);

        // Binding must come before any use of mRecyclerView, mRefreshLayout or mEmptyLayout below,
        // since those fields are null until then.
        ButterKnife.bind(this, view);

        initSdcardStr();

        // 设置recyclerview的适配器
        mFileAdapter = new FileAdapter(mContext);

        // The clicked position is remembered for scroll restoration only when a listener is set,
        // because both steps share the same null check.
        mFileAdapter.setRecItemClick(new RecyclerItemCallback<DMFile, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMFile item, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, item, tag, holder);
                if (mListener != null) {
                    lastBrowseIndex = position;
                    mListener.onItemClick(position, item, holder);
                }
            }

            @Override
            public void onItemLongClick(int position, DMFile item, int tag, RecyclerView.ViewHolder holder) {
                super.onItemLongClick(position, item, tag, holder);
                if (mListener != null) {
                    mListener.onItemLongClick(position, item, holder);
                }
            }
        });

        // 设置下拉刷新动画
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#3B97F5"), Color.RED, Color.GREEN);
        // A pull refresh reloads the current top path with showLoadingView false, so the
        // listener's begin is not called, though end still is when the data arrives.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fillDataToList(false);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mFileAdapter);

        addView(view);
    }

    /**
     * 给listview添加状态改变的监听器，比如异常处理。
     */
    public void addDirViewStateChangeListener(DirViewStateChangeListener listener) {
        mListener = listener;
    }

    public int getMode() {
        return mState;
    }

    /**
     * 切换模式(浏览、选择模式)
     */
    public void switchMode(int type) {
        // Any change of mode clears the selection flags of every item currently shown before the
        // adapter redraws.
        this.mState = type;

        if (type == 3) {
            mRefreshLayout.setEnabled(false);
        } else {
            mRefreshLayout.setEnabled(true);
        }

        mFileAdapter.setState(type);

        FileOperationHelper.getInstance().unselectAll(getAllFiles());
        mFileAdapter.notifyDataSetChanged();
    }

    public void selectAll() {

        FileOperationHelper.getInstance().selectAll(getAllFiles());
        mFileAdapter.notifyDataSetChanged();
    }

    public void unselectAll() {

        FileOperationHelper.getInstance().unselectAll(getAllFiles());
        mFileAdapter.notifyDataSetChanged();
    }

    public List<DMFile> getAllFiles() {
        return mFileAdapter.getDataSource();
    }

    /**
     * 获取当前选中了的文件，用于其他操作
     */
    public List<DMFile> getSelectedFiles() {
        // Always returns a new list, empty when the adapter has no data source or nothing is
        // selected.
        List<DMFile> mPathList = new ArrayList<>();
        if (null != getAllFiles()) {
            for (DMFile item : getAllFiles()) {
                if (item.selected) {
                    mPathList.add(item);
                }
            }
        }

        return mPathList;
    }

    /**
     * 重新加载item
     */
    public void reloadItems() {
        // 检查当前的路径是否发送改变
        String currentPath = mStackTrace.getLastBrowserRecordPath();

        // A null path means the stack is empty, so the first call seeds it with the virtual root;
        // later calls just reload the current top.
        if (currentPath == null) {

            getAllSdcard(mContext);

            currentPath = mMultSDCardFlag;
            mRootPath = mMultSDCardFlag;

            // Root record with selection 0; toUpperPath never pops it, so it stays the stack
            // bottom.
            mStackTrace.addBrowserRecord(currentPath, 0);
        }

        fillDataToList(true);
    }

    /**
     * 获取当前显示的路径
     */
    public String getCurrentPath() {
        return mStackTrace.getLastBrowserRecordPath();
    }

    public void fillDataToList(final boolean showLoadingView) {

        // Captured before the background work so the result can be checked against the stack top
        // on delivery; getLastBrowserRecordPath adds a trailing separator, which keeps the equals
        // test with "/multisdcard/" working.
        final String curPath = mStackTrace.getLastBrowserRecordPath();
        XLog.p("liu cur:" + curPath);

        // 显示loadingview
        if (showLoadingView && mListener != null) {
            // begin is called only for loads that ask for the loading view; end below is called
            // for every delivered result.
            mListener.begin();
        }

        // The listing and sort run on Schedulers.io(), and the subscriber runs on the main thread;
        // no error callback is supplied.
        Observable.create(new Observable.OnSubscribe<List<DMFile>>() {
            @Override
            public void call(Subscriber<? super List<DMFile>> subscriber) {

                List<DMFile> fileItemList = getFileDatabyRootPath(curPath);
                FileUtil.sortFileListByName(fileItemList);

                // The downloads folder is appended after sorting, so at the virtual root it always
                // appears last.
                if (curPath.equals(mMultSDCardFlag)) { // 只有在sd卡根目录的时候才加入下载内容
                    // 下载列表单独处理
                    File downloadFile = new File(FileOperationHelper.getInstance().getDownloadPath());
                    DMFile downloadFolder = new DMFile();
                    downloadFolder.setName(mContext.getString(R.string.DM_Me_List_MyDownloads));
                    downloadFolder.setPath(downloadFile.getAbsolutePath());
                    downloadFolder.setLastModify(downloadFile.lastModified());
                    downloadFolder.setType(DMFileCategoryType.E_DIR_CATEGORY.ordinal());
                    downloadFolder.setDir(true);

                    fileItemList.add(downloadFolder);
                }

                subscriber.onNext(fileItemList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMFile>>() {
                    @Override
                    public void call(List<DMFile> fileItemList) {
                        if (mListener != null) {
                            mListener.end();
                        }

                        // If the user navigated while the listing ran, for example from A into B,
                        // A's result arrives with curPath A while the top is B and is discarded,
                        // so only the latest directory is shown.
                        if (!curPath.equals(mStackTrace.getLastBrowserRecordPath())) {
                            return;
                        }

                        refreshFileListView(fileItemList);
                    }
                });

    }

    /**
     * 更新当前目录
     */
    private void refreshFileListView(List<DMFile> fileItemList) {

        // Stops the pull-to-refresh spinner whether or not the refresh was started by a pull.
        mRefreshLayout.setRefreshing(false);

        mFileAdapter.setData(fileItemList);
        // A null or empty list shows the empty layout and skips the scroll restoration.
        if (fileItemList == null || fileItemList.size() == 0) {
            mEmptyLayout.setVisibility(VISIBLE);
        } else {
            mEmptyLayout.setVisibility(GONE);

            // 定位到上次浏览的item的位置
            mRecyclerView.smoothScrollToPosition(lastBrowseIndex);
        }

        if (mListener != null) {
            // Reported after the adapter holds the new data, with the current mode and the
            // separator-terminated top path.
            mListener.onDirStateChange(mState, mStackTrace.getLastBrowserRecordPath(), fileItemList); // 状态发生了改变
        }
    }

    /**
     * Builds the rows for one path: at the virtual root, at most two sdcard entries, and otherwise
     * the non-hidden direct children of the directory, unsorted.
     */
    private List<DMFile> getFileDatabyRootPath(String rootPath) {
        // 遍历出当前目录的文件夹和文件.

        List<DMFile> fileItemList = new ArrayList<>();

        if (rootPath != null && rootPath.equals(mMultSDCardFlag)) { // 判断标记不能使用==；

            if (!TextUtils.isEmpty(mPrimarySdcard)) {

                DMFile fileBrowserItem = new DMFile();
                fileBrowserItem.isDir = true;
                fileBrowserItem.mPath = mPrimarySdcard;
                File file = new File(mPrimarySdcard);

                //判断当前目录是否可读
                if (file.canRead() && file.exists()) {
                    fileBrowserItem.mName = getResources().getString(R.string.DM_Save_Photo_To_System);
                    fileBrowserItem.mLastModify = file.lastModified();
                    fileBrowserItem.mSize = file.length();
                    fileBrowserItem.mType = DMFileCategoryType.E_DIR_CATEGORY;
                }

                fileItemList.add(fileBrowserItem);
            }

            if (!TextUtils.isEmpty(mSavedSdcard)) {
                // Normalizing to a trailing "/" lets the duplicate test below match a primary path
                // that ends in "/"; for example "/a/b" becomes "/a/b/".
                if (!mSavedSdcard.endsWith("/")) {
                    mSavedSdcard = mSavedSdcard + "/";
                }

                // 解决存在多个sd卡时，默认选择相册保存的路径与MeSDcard路径重复
                if (!mSavedSdcard.equals(mPrimarySdcard)) {
                    DMFile fileBrowserItem = new DMFile();
                    fileBrowserItem.isDir = true;
                    fileBrowserItem.mPath = mSavedSdcard;
                    File file = new File(mSavedSdcard);

                    if (file.canRead() && file.exists()) {
                        fileBrowserItem.mName = getResources().getString(R.string.DM__Remind_Operate_Backup_Album_Selected);
                        fileBrowserItem.mLastModify = file.lastModified();
                        fileBrowserItem.mSize = file.length();
                        fileBrowserItem.mType = DMFileCategoryType.E_DIR_CATEGORY;
                    }

                    fileItemList.add(fileBrowserItem);
                }
            }
        } else {

            // For a real path, listFiles returns null if the path is not a readable directory, and
            // the loop is then skipped, leaving an empty list.
            File rootFile = new File(rootPath);

            FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {

                    String name = pathname.getName();
                    // Names starting with "." are treated as hidden and left out of the listing.
                    if (name.startsWith(".")) { //不显示隐藏文件
                        return false;
                    }

                    return true;
                }
            };

            File[] files = rootFile.listFiles(fileFilter);

            if (files != null) {
                for (File f : files) {
                    DMFile fileBrowserItem;

                    if (f.isDirectory()) {
                        fileBrowserItem = new DMFile();
                        fileBrowserItem.isDir = true;
                        fileBrowserItem.mType = DMFileCategoryType.E_DIR_CATEGORY;
                    } else { // 文件
                        fileBrowserItem = new DMFile();
                        // Files get a category from their name, while directories always use the
                        // directory category.
                        fileBrowserItem.mType = DMFileTypeUtil.getFileCategoryTypeByName(f.getName());
                    }

                    fileBrowserItem.mLastModify = f.lastModified();
                    fileBrowserItem.mPath = f.getAbsolutePath();
                    fileBrowserItem.mSize = f.length();
                    fileBrowserItem.mName = f.getName();

                    fileItemList.add(fileBrowserItem);
                }
            }
        }

        return fileItemList;
    }

    /**
     * 进入子页面目录
     */
    public void gotoSubPage(DMFile subFileItem) {
        // Navigation happens only with a LinearLayoutManager; with any other manager the call does
        // nothing.
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;

            // This position is stored on the child's record, so popping that record in toUpperPath
            // gives back where the parent list was scrolled.
            int selectIndex = layoutManager.findFirstVisibleItemPosition();

            // 进入选中路径: 记录第一个可见item的位置, 用于回退的时候恢复
            mStackTrace.addBrowserRecord(subFileItem.mPath, selectIndex);
            // The new directory is shown from the top instead of reusing the parent's index.
            lastBrowseIndex = 0;

            fillDataToList(true);

            if (manager instanceof LinearLayoutManager) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * 获取当前节点相对于根目录的相对路径
     */
    public String getRelativePath(String path) {

        // The bottom record's path is the root whenever the stack is non-empty.
        List<BrowserRecord> browserRecords = mStackTrace.getTrace();

        String rootPath = mRootPath;
        XLog.p("rrr 11:" + rootPath);

        if (!browserRecords.isEmpty()) {
            rootPath = browserRecords.get(0).mPath;
            XLog.p("rrr 22:" + rootPath);
        }

        // The trailing slash is removed so that the root is stripped from the path while the path
        // keeps its leading separator; for example "/multisdcard/" becomes "/multisdcard".
        char lastChar = rootPath.charAt(rootPath.length() - 1);
        if (lastChar == '/') { // 路径中最后一个不能是"/"
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }

        String val = path.replaceFirst(rootPath, ""); // 替换第一个与根目录重复的

        // When the root is the virtual root, real sdcard paths do not contain it, so strokePath
        // reshapes them instead.
        if (mMultSDCardFlag.contains(rootPath)) { // 存在多个sdcard, 对其进行特殊处理成与nas端一致
            val = strokePath(val);
        }

        XLog.p("rrr path:" + val);

        return val;
    }

    /**
     * Each sdcard path must end with "/" and contain another "/" before it; otherwise the
     * substring calls here fail.
     */
    private String strokePath(String value) {

        List<String> sdcards = getAllSdcard(mContext);

        for (int i = 0; i < sdcards.size(); i++) {
            String sdcardPath = sdcards.get(i); // 注意最后一层路径带有"/"
            String tmp1 = sdcardPath.substring(0, sdcardPath.length() - 1); // 去除最后一层路径的反斜杠"/"
            // For sdcard "/s/e/0/": tmp1 is "/s/e/0" and tmp2 is "/s/e", the directory holding the
            // card.
            String tmp2 = tmp1.substring(0, tmp1.lastIndexOf("/")); // 获取该路径的上级路径

            if (value.contains(tmp2)) {
                // For value "/s/e/0/DCIM/x.jpg", every "/s/e" is removed, giving "/0/DCIM/x.jpg";
                // only the first matching card in list order is applied.
                value = value.replace(sdcardPath.substring(0, tmp2.length()), ""); // 把当前路径中的上级路径去掉
                break;
            }

        }
        return value;
    }

    /**
     * 回退的时候是否可以继续回退
     */
    public boolean isCanToUpper() {
        // The root record is never popped, so back navigation is possible only with at least two
        // records.
        return mStackTrace.size() > 1;
    }

    /**
     * 返回上一级
     */
    public void toUpperPath() {

        // At the root this does nothing, so the caller must handle leaving the view itself.
        if (mStackTrace.size() > 1) {
            // 1. 删除当前路径的堆栈
            BrowserRecord currentResult = mStackTrace.removeLastBrowserRecord();

            // 2. 更新当前界面
            lastBrowseIndex = currentResult.mSelection;
            fillDataToList(true);
        }
    }

    public void toUpperPathByStep(int step) {
        // For example, with 4 records and step 2, destIndex is 1, so records are popped until 2
        // remain. A step of 0 only reloads, and a step that is negative or reaches the root index
        // returns without change.
        int destIndex = mStackTrace.size() - step - 1;
        if (destIndex < 0 || destIndex >= mStackTrace.size()) {
            return;
        }

        // Unlike toUpperPath, this leaves lastBrowseIndex as it was, so no saved scroll position
        // is restored.
        while (mStackTrace.size() - 1 > destIndex) {
            mStackTrace.removeLastBrowserRecord();
        }
        fillDataToList(true);
    }

    /**
     * Returns at most two paths with the primary card first; a null path, or one whose trimmed
     * length is 0 or 1 such as "/", is left out.
     */
    public static List<String> getAllSdcard(Context context) {
        String innerSDCardPath = SDCardUtil.getPrimarySDCard();
        String outerSDCardPath = SDCardUtil.getSlaveSDCard(context);

        List<String> mSdcardPaths = new ArrayList<>();
        if (innerSDCardPath != null && innerSDCardPath.trim().length() > 1) {
            mSdcardPaths.add(innerSDCardPath);
        }
        if (outerSDCardPath != null && outerSDCardPath.trim().length() > 1) {
            mSdcardPaths.add(outerSDCardPath);
        }

        return mSdcardPaths;
    }

    public void notifyDataSetChanged() {
        mFileAdapter.notifyDataSetChanged();
    }

    private void initSdcardStr() {
        // A null result stays null, which TextUtils.isEmpty treats as empty.
        mPrimarySdcard = SDCardUtil.getPrimarySDCard();
        mSavedSdcard = SDCardUtil.getSlaverSDCard(mContext);
    }

    /**
     * One stack entry: the directory path, plus the first visible position of the list that was
     * showing when this directory was entered.
     */
    private static class BrowserRecord {
        public String mPath;
        public int mSelection;
    }

    /**
     * 目录的堆栈，记录选中的位置，便于后退的时候恢复位置
     */
    private static class BrowserStack {
        /**
         * Index 0 is the root, and the last element is the current directory.
         */
        private final ArrayList<BrowserRecord> mBrowserStackTrace = new ArrayList<>();

        private void addBrowserRecord(String path, int selection, int index) {
            BrowserRecord br = new BrowserRecord();
            br.mPath = path;
            br.mSelection = selection;
            mBrowserStackTrace.add(index, br);
        }

        public void addBrowserRecord(String path, int selection) {
            BrowserRecord br = new BrowserRecord();
            br.mPath = path;
            br.mSelection = selection;
            mBrowserStackTrace.add(br);
        }

        /**
         * Returns null rather than throwing when the stack is empty.
         */
        private BrowserRecord removeLastBrowserRecord() {
            return mBrowserStackTrace.size() > 0
                    ? mBrowserStackTrace.remove(mBrowserStackTrace.size() - 1) : null;
        }

        private void saveCurrentRecodeStatu(int selection) {

            if (mBrowserStackTrace.size() > 0) {
                BrowserRecord item = mBrowserStackTrace.get(mBrowserStackTrace.size() - 1);
                item.mSelection = selection;
            }

        }

        private BrowserRecord getLastBrowserRecord() {
            return mBrowserStackTrace.size() > 0
                    ? mBrowserStackTrace.get(mBrowserStackTrace.size() - 1) : null;
        }

        /**
         * The stored path is never changed; only the returned copy gets a trailing File.separator,
         * and null is returned for an empty stack or a null top record.
         */
        private String getLastBrowserRecordPath() {
            if (mBrowserStackTrace.size() > 0) {
                BrowserRecord rec = mBrowserStackTrace.get(mBrowserStackTrace.size() - 1);
                if (rec != null) {
                    String path = rec.mPath;
                    // 保证路径末尾含有斜杠
                    if (path.endsWith(File.separator)) {
                        return path;
                    } else {
                        return path + File.separator;
                    }
                }
            }

            return null;
        }

        public void clearAllBrowserRecord() {
            mBrowserStackTrace.clear();
        }

        public int size() {
            return mBrowserStackTrace.size();
        }

        /**
         * Returns the live list rather than a copy, so callers see later pushes and pops.
         */
        public ArrayList<BrowserRecord> getTrace() {
            return mBrowserStackTrace;
        }
    }

    /**
     * begin and end bracket a load, end following every delivered result; onDirStateChange follows
     * each shown list, and the click callbacks forward adapter clicks.
     */
    public interface DirViewStateChangeListener {

        void onDirStateChange(int state, String path, List<DMFile> fileItemList);

        void begin();

        void end();

        void onItemClick(int position, DMFile item, RecyclerView.ViewHolder holder);

        void onItemLongClick(int position, DMFile item, RecyclerView.ViewHolder holder);
    }


}
