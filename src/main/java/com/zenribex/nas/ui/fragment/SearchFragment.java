/*
 * Runs a file search on the storage service from typed text, a history chip or voice input, and
 * shows the hits in one list with folders ahead of files. Typed text is split on an ASCII or
 * full-width comma into terms and each query is saved to search history. multiSearch runs the
 * search on an IO thread, then fills mFolderList and the adapter on the main thread. A long press
 * or the edit button switches mState from 1 to 3; there, taps toggle selection, and the bottom bar
 * and popup act on getSelectedFiles. Bus events remove or replace entries in mFolderList, and
 * finished actions call onBackPressedSupport to leave edit mode or close the page.
 */
package com.zenribex.nas.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import cn.droidlover.xrecyclerview.RecyclerItemCallback;
import cn.droidlover.xrecyclerview.XRecyclerView;

import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMFileWithTag;
import com.zenribex.dmcsdk.model.DMSearch;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.SearchFileAdapter;
import com.zenribex.nas.event.FileChangeEvent;
import com.zenribex.nas.event.SearchEndEvent;
import com.zenribex.nas.filemanager.DeleteTask;
import com.zenribex.nas.filemanager.DetailTask;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.MoveToHideSpaceTask;
import com.zenribex.nas.filemanager.RenameTask;
import com.zenribex.nas.filemanager.ShareTask;
import com.zenribex.nas.filemanager.TagTask;
import com.zenribex.nas.model.PassingFileList;
import com.zenribex.nas.model.SearchHistory;
import com.zenribex.nas.present.SearchPresent;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.widget.DMPopup;
import com.zenribex.nas.ui.widget.EditTextButtonView;
import com.zenribex.nas.ui.widget.FlowViewGroup;
import com.zenribex.nas.ui.widget.dialog.CircularProgressDialog;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.nas.util.AndroidConfig;
import com.umeng.analytics.MobclickAgent;

import zenribex.commonlibrary.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.log.XLog;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The presenter created in newP supplies addTask, which both download paths call with the current
 * selection; onAddTaskSuccess closes the loading dialog they open.
 */
public class SearchFragment extends SupportFragment<SearchPresent> {

    /**
     * Shown while a search runs and hidden when its result reaches the main thread.
     */
    @BindView(R.id.layout_loading)
    LinearLayout layout_loading;

    @BindView(R.id.layout_back)
    LinearLayout layout_back;

    @BindView(R.id.layout_search)
    LinearLayout layout_search;

    @BindView(R.id.tv_search)
    EditTextButtonView tv_search;

    @BindView(R.id.dirView)
    XRecyclerView mList;

    @BindView(R.id.layout_edit)
    RelativeLayout layout_edit;
    @BindView(R.id.rl_navigate)
    RelativeLayout layout_navigate;
    @BindView(R.id.layout_normal)
    RelativeLayout layout_normal;

    @BindView(R.id.titlebar_voice)
    ImageView titlebar_voice;

    @BindView(R.id.ll_search_history_container)
    LinearLayout historyContainer;        // 历史搜索记录框

    @BindView(R.id.flow_layout)
    FlowViewGroup flowViewGroup;         // 搜索记录Layout

    @BindView(R.id.tv_clear_history)
    TextView tvClearHistory;             // 清空历史搜索TextView

    @BindView(R.id.emptyRl)
    LinearLayout emptyRl;             // 无搜索结果

    @BindView(R.id.emptyTextView)
    TextView emptyTextView;

    @BindView(R.id.fw_edit_btn_select_all)
    TextView tx_select_all;

    @BindView(R.id.fw_task_bar)
    LinearLayout layout_bottom;

    @BindView(R.id.fw_title_text)
    TextView tx_selected;

    /**
     * The order of these six IDs fixes the positions the task-bar click handler switches on: 0
     * download, 1 copy, 2 move, 3 delete, 4 more, 5 share. initData hides index 2 or index 5
     * depending on the main fragment.
     */
    @BindViews({R.id.task_download,R.id.task_copy,R.id.task_move,R.id.task_delete,R.id.task_more,R.id.task_share})
    List<RelativeLayout> taskList;

    /**
     * Loaded once in initData with at most the 30 newest rows. Searches made later are saved to
     * the database but are not added here or to the chips until the page is built again.
     */
    private List<SearchHistory> searchList;      // 历史搜索记录集合

    private SearchFileAdapter mAdapter;

    /**
     * After a search this holds folders followed by files. It is the list the adapter shows and
     * the one that selection, removal and update all work on; getAllFiles returns it directly.
     */
    private List<DMFileWithTag> mFolderList;
    /**
     * Holds only the non-folder hits of the last search; the same items are also appended to
     * mFolderList.
     */
    private List<DMFileWithTag> mFileList;
    private DMFile mPath;

    /**
     * Set before leaving for a share target or third-party app, so that onResume backs out once
     * when the user returns.
     */
    private boolean backFromOtherApp;
    private boolean mVoiceSearch;        // 语音搜索标识

    private Handler mHandler;
    private VoiceFragmentDialog mDialog;
    /**
     * Opened by both download paths and closed only in onAddTaskSuccess.
     */
    private CircularProgressDialog loadingDialog;
    private DMPopup mTaskPop;
    private WindowManager mWindowManager;
    /**
     * Looked up at the end of initData. When it is null, neither the move nor the share button in
     * the bottom bar has its visibility changed, and the popup hides both its move and share
     * entries.
     */
    private MainFragment main;

    /**
     * Both values go into the argument bundle so they survive fragment recreation; initData reads
     * them back under the same "PATH" and "VOICE" keys.
     */
    public static SearchFragment newInstance(DMFile path,boolean voiceSearch) {
        Bundle args = new Bundle();
        args.putSerializable("PATH", path);
        args.putBoolean("VOICE",voiceSearch);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mFileList = new ArrayList<>();
        mFolderList = new ArrayList<>();
        mPath = (DMFile) getArguments().getSerializable("PATH");
        // The flag stored with putBoolean comes back through getSerializable as the same boxed
        // Boolean, so the cast holds.
        mVoiceSearch = (Boolean) getArguments().getSerializable("VOICE");
        loadingDialog = new CircularProgressDialog(_mActivity);
        mWindowManager = _mActivity.getWindowManager();

        // Newest first by searchtime, capped at 30 rows. An empty table leads to the else branch,
        // which hides the history box and shows the no-record message.
        searchList = DataSupport.order("searchtime desc").limit(30).find(SearchHistory.class);
        if (searchList != null && searchList.size() > 0) {
            historyContainer.setVisibility(View.VISIBLE);
            for (SearchHistory sh : searchList) {
                TextView tv = (TextView) LayoutInflater.from(_mActivity).inflate(R.layout.item_search_flow,
                        flowViewGroup, false);
                tv.setText(sh.getSearchContent());
                // Tapping a chip puts its text in the box with the cursor at the end, then
                // searches it the same way a typed query is searched.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_search.setContentText(sh.getSearchContent());
                        tv_search.getEditTextView().setSelection(sh.getSearchContent().length());
                        List<String> searchTextList = new ArrayList<>();
                        // An ASCII comma takes precedence over a full-width one: for "a，b,c" the
                        // split is on ",", giving "a，b" and "c". String.split drops trailing empty
                        // strings, so "cat," gives only "cat". Terms are not trimmed, so "cat,
                        // dog" gives "cat" and " dog".
                        if(sh.getSearchContent().contains(",") || sh.getSearchContent().contains("，")){
                            if(sh.getSearchContent().contains(",")){
                                searchTextList = Arrays.asList(sh.getSearchContent().split(","));
                            }else {
                                searchTextList = Arrays.asList(sh.getSearchContent().split("，"));
                            }
                            multiSearch(sh.getSearchContent(),searchTextList, DMSearch.DMSearchType.TYPE_UNKNOW);

                        }else {
                            multiSearch(sh.getSearchContent(),searchTextList,DMSearch.DMSearchType.TYPE_UNKNOW);
                        }
                    }
                });
                flowViewGroup.addView(tv);
            }
        } else {
            historyContainer.setVisibility(View.GONE);
            emptyRl.setVisibility(View.VISIBLE);
            emptyTextView.setText(R.string.DM_Search_No_Record);
        }

        // Only an emptied box is handled here. It brings back the history chips, or the no-record
        // message when searchList is empty, and hides the result list. Non-empty text changes
        // nothing until a search is started.
        tv_search.setOnEditTextContentListener(new EditTextButtonView.onEditTextContentListener() {
            @Override
            public void onChange(String curContent) {
                if (TextUtils.isEmpty(curContent)) {
                    if (searchList.size() > 0) {
                        historyContainer.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                        emptyRl.setVisibility(View.GONE);
                    } else {
                        historyContainer.setVisibility(View.GONE);
                        mList.setVisibility(View.GONE);
                        emptyRl.setVisibility(View.VISIBLE);
                        emptyTextView.setText(R.string.DM_Search_No_Record);
                    }
                }
            }
        });

        // Clears the in-memory list, the chips and every SearchHistory row together. The onChange
        // check on searchList.size() then shows the no-record message from this point on.
        tvClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchList.clear();
                flowViewGroup.removeAllViews();
                DataSupport.deleteAll(SearchHistory.class);
                historyContainer.setVisibility(View.GONE);
                emptyRl.setVisibility(View.VISIBLE);
                emptyTextView.setText(R.string.DM_Search_No_Record);
            }
        });

        // Only message 4369 is handled, by showing the list and handing mFolderList to the
        // adapter. The same handler posts the delayed focus request near the end of initData, so
        // it must be created before that point.
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case 4369: // refresh the result list
                        XLog.p("mHandler mFolderList:" + mFolderList.size());
                        // The views are swapped only when the empty view is showing; otherwise the
                        // list's visibility is left as it is.
                        if (emptyRl.getVisibility() == View.VISIBLE) {
                            emptyRl.setVisibility(View.GONE);
                            mList.setVisibility(View.VISIBLE);
                        }
                        mAdapter.setData(mFolderList);
                        break;
                }
            }
        };

        tv_search.setEditTextHint(getString(R.string.DM_Search_Remind_Enter));
        tv_search.setStyle(2);
        tv_search.setKeyboardStyle(3);
        tv_search.getEditTextView().setSingleLine();
        // Two triggers start a search: the keyboard's search action, and an Enter key-down event.
        // Both hide the history box and return true so the editor does not also act on the key;
        // any other action returns false.
        tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断actionId为搜索
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    List<String> searchTextList = new ArrayList<>();
                    historyContainer.setVisibility(View.GONE);
                    // Leading and trailing spaces are trimmed before splitting and before the text
                    // is saved to history.
                    String searchText = tv_search.getContentText().trim();
                    if(searchText.contains(",") || searchText.contains("，")){
                        if(searchText.contains(",")){
                            searchTextList = Arrays.asList(searchText.split(","));
                        }else if(searchText.contains("，")){
                            searchTextList = Arrays.asList(searchText.split("，"));
                        }
                        multiSearch(searchText,searchTextList,DMSearch.DMSearchType.TYPE_UNKNOW);
                    }else {
                        multiSearch(searchText,searchTextList,DMSearch.DMSearchType.TYPE_UNKNOW);
                    }
                    return true;
                }
                //判断是否按下回车键
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        List<String> searchTextList = new ArrayList<>();
                        historyContainer.setVisibility(View.GONE);
                        String searchText = tv_search.getContentText().trim();
                        if(searchText.contains(",") || searchText.contains("，")){
                            if(searchText.contains(",")){
                                searchTextList = Arrays.asList(searchText.split(","));
                            }else if(searchText.contains("，")){
                                searchTextList = Arrays.asList(searchText.split("，"));
                            }
                            multiSearch(searchText,searchTextList,DMSearch.DMSearchType.TYPE_UNKNOW);
                        }else {
                            multiSearch(searchText,searchTextList,DMSearch.DMSearchType.TYPE_UNKNOW);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        mAdapter = new SearchFileAdapter(_mActivity);
        mAdapter.setRecItemClick(new RecyclerItemCallback<DMFileWithTag, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMFileWithTag item, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, item, tag, holder);
                // In edit mode a tap only flips the item's selected flag and rewrites the count
                // from getSelectedFiles, which rescans the whole list.
                if(getMode() == 3){
                    item.selected = !item.selected;
                    mAdapter.notifyDataSetChanged();
                    tx_selected.setText(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num),""+getSelectedFiles().size()));
                }else {
                    if (!item.isDir()) {
                        // Files open by category. The video, picture and music branches also pass
                        // sibling files from the current results to the opener.
                        if (item.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                            ArrayList<String> subtitles = FileOperationHelper.getInstance().getSubtilesInCurrentPath(mFolderList);
                            FileOperationHelper.getInstance().openVideo(_mActivity, item, subtitles);
                        } else if (item.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                            // Builds the picture-only sublist and finds the tapped picture's
                            // position in it by path. Example: results [folder, a.jpg, b.mp3,
                            // c.jpg] with c.jpg tapped give fileList [a.jpg, c.jpg] and index 1.
                            // Index stays -1 if no path matches.
                            int index = -1;
                            ArrayList<DMFile> fileList = new ArrayList<>();
                            for (int i = 0; i < mFolderList.size(); i++) {
                                DMFile tmp = mFolderList.get(i);
                                if (tmp.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                                    fileList.add(tmp);
                                    if (item.mPath.equals(tmp.mPath))
                                        index = fileList.indexOf(tmp);
                                }
                            }
                            // Static state on the helper is reset and pointed at this result list
                            // before the picture viewer opens.
                            FileOperationHelper.recentDataView.clear();
                            FileOperationHelper.recyclerView = mList;
                            FileOperationHelper.getInstance().openPicture(_mActivity, fileList, index);
                        } else if (item.mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                            List<String> paths = getCurrentMusicFiles(mFolderList);
                            FileOperationHelper.getInstance().openMusic(_mActivity, item, paths);
                        } else if (Kits.File.getFileExtension(item.getName()).equalsIgnoreCase("txt")) {
                            FileOperationHelper.getInstance().openTxt(_mActivity, item);
                        } else {
                            FileOperationHelper.getInstance().openOthers(_mActivity, item);
                        }
                    } else {
                        // A tapped folder is not opened here; the event carries it to bus
                        // listeners and the page then closes.
                        BusProvider.getBus().post(new SearchEndEvent(item));
                        _mActivity.onBackPressedSupport();
                    }
                }
            }

            @Override
            public void onItemLongClick(int position, DMFileWithTag item, int tag, RecyclerView.ViewHolder holder) {
                super.onItemLongClick(position, item, tag, holder);
                // Long press only acts in normal mode. switchMode(3) clears every selection first,
                // so toggling afterwards leaves exactly this item selected, which is why the count
                // is set to "1" directly.
                if (getMode() == 1) {
                        switchMode(3);
                        item.selected = !item.selected;
                        mAdapter.notifyDataSetChanged();
                        tx_selected.setText(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num),"1"));
                }
            }
        });
        // The adapter gets the same list object that multiSearch and the change handlers modify
        // later.
        mAdapter.setData(mFolderList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(mAdapter);
        // The dialog is always created, but it is opened at once only for a voice launch. The
        // voice button can open it later, once the microphone permission is granted.
        mDialog = VoiceFragmentDialog.newInstance();
        if(mVoiceSearch){
            MobclickAgent.onEvent(_mActivity,"Search_Voice");
            // Ongoing audio playback is paused before the voice dialog opens.
            if(AodPlayer.getInstance().getIsPlaying())
                AodPlayer.getInstance().pause();
            if(!mDialog.isVisible()){
                mDialog.show(getChildFragmentManager(),"VoiceFragmentDialog");
            }
        }else {
            MobclickAgent.onEvent(_mActivity,"Search_Text");
        }

        mDialog.setOnVoiceListener(new VoiceFragmentDialog.OnVoiceListener() {
            @Override
            public void onGetVoiceInfo(List<String> texts,int type) {
                Logger.d("MultiSearchEvent type:"+type);
                // A type of -1, or any value outside the enum's range, leaves TYPE_UNKNOW.
                // Otherwise the value is taken as an ordinal, so 0 maps to the first DMSearchType
                // constant.
                DMSearch.DMSearchType searchType = DMSearch.DMSearchType.TYPE_UNKNOW;
                if(type!=-1){
                    DMSearch.DMSearchType[] values = DMSearch.DMSearchType.values();
                    if(type>=0&&type<values.length){
                        searchType = values[type];
                    }
                }
                // A null list does nothing, so the box and the results stay as they were.
                if(texts!=null){
                    // Recognised phrases are joined with single spaces and every "。" is removed.
                    // Example: ["cat", "dog。"] becomes "cat dog" after trim. Spaces do not split
                    // terms; only commas do.
                    StringBuffer buffer = new StringBuffer();
                    for(String s:texts){
                        buffer.append(s+" ");
                    }
                    String temp = buffer.toString().replaceAll("。","").trim();
                    tv_search.getEditTextView().setText(temp);
                    List<String> tempList = new ArrayList<>();
                    historyContainer.setVisibility(View.GONE);
                    if(temp.contains("，") || temp.contains(",")){
                        if(temp.contains(",")){
                            tempList = Arrays.asList(temp.split(","));
                        }else if(temp.contains("，")){
                            tempList = Arrays.asList(temp.split("，"));
                        }
                        // Unlike the typed paths, this search passes the type derived from the
                        // voice result rather than TYPE_UNKNOW.
                        multiSearch(temp,tempList,searchType);
                    }else {
                        multiSearch(temp,tempList,searchType);
                    }

                }
            }
        });

        // Each button's action is chosen by its index in taskList. Every action needs at least one
        // selected file; otherwise a snackbar asks for a selection.
        for(RelativeLayout task:taskList){
            task.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<DMFile> files = getSelectedFiles();
                    if(files.size() == 0){
                        Snackbar.make(view,R.string.DM_FileOP_Warn_Select_File,Snackbar.LENGTH_SHORT).show();
                    }else {
                        int pos = taskList.indexOf(task);
                            if(pos == 0){
                                // On Wi-Fi the download task is queued straight away with true as
                                // the last argument. On any other network,
                                // showMobileNetworkWarnDialog lets the user choose between passing
                                // false or true.
                                if(Kits.NetWork.isWifiNetWork(App.getInstance())){
                                    loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                                    loadingDialog.show();
                                    getP().addTask(_mActivity,getSelectedFiles(),true);
                                }else {
                                    showMobileNetworkWarnDialog();
                                }
                            }else if(pos == 1) {
                                // Copy and move open the same destination picker and differ only
                                // in the first argument. Request code 1000 is what
                                // onFragmentResult checks to back out after success.
                                startForResult(CopyToFragment.newInstance(false,new PassingFileList(getSelectedFiles())),1000);
                            }else if(pos == 2){
                                startForResult(CopyToFragment.newInstance(true,new PassingFileList(getSelectedFiles())),1000);
                            }else if(pos == 3){
                                // When deletion finishes, whatever the result, the page backs out;
                                // in edit mode that only returns to normal mode.
                                new DeleteTask(_mActivity,getSelectedFiles()).execute(new DeleteTask.OnDeleteFinishListener() {
                                    @Override
                                    public void onDeleteFinish(int result) {
                                        onBackPressedSupport();
                                    }
                                });
                            }else if(pos == 4){
                                showMoreTaskPop(view);
                            }else if(pos == 5){
                                // The flag makes onResume back out once the user returns from the
                                // share target.
                                backFromOtherApp = true;
                                ((MainActivity) _mActivity).setSharing(true);
                                new ShareTask(_mActivity, files).execute();
                            }
                    }
                }
            });
        }

        // Bound to the fragment lifecycle, delivered on the main thread, and under backpressure
        // only the newest event is kept. DELETE removes one entry, MOVE removes the source files,
        // and UPDATE swaps the source entry for the destination.
        BusProvider.getBus().toObservable(FileChangeEvent.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureLatest()
                .subscribe(new Action1<FileChangeEvent>() {
                    @Override
                    public void call(FileChangeEvent event) {
                        XLog.p("search added:" + isAdded());
                        // isAdded filters out events that arrive after the fragment has left its
                        // activity.
                        if (isAdded() && event != null) {
                            XLog.p("search event:" + event.getType());
                            if (isAdded() && event.getType() == FileChangeEvent.ADD) {
                                // added files are ignored
                            } else if (event.getType() == FileChangeEvent.DELETE) {
                                removeFile(event.getFile());
                            } else if (event.getType() == FileChangeEvent.UPDATE) {
                                updateFile(event.getSrcPath(), event.getDesPath());
                            } else if (event.getType() == FileChangeEvent.MOVE) {
                                removeFile(event.getSrcFiles());
                            }
                        }
                    }
                });
        // Focus and the soft keyboard are requested 200 ms after initData rather than immediately,
        // through the handler created above.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                EditText editText = tv_search.getEditTextView();
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);

        // Only one of the move and share buttons is shown: share when the main fragment supports
        // sharing, move otherwise.
        main = findFragment(MainFragment.class);
        if(null != main){
            if(main.isSupportShare){
                taskList.get(2).setVisibility(View.GONE);
                taskList.get(5).setVisibility(View.VISIBLE);
            }else {
                taskList.get(2).setVisibility(View.VISIBLE);
                taskList.get(5).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shown for a download on a non-Wi-Fi network. Both buttons open the loading dialog and queue
     * the selected files: the left one with false and the right one with true as the last addTask
     * argument. The selection is read when a button is pressed, not when the dialog opens.
     */
    private void showMobileNetworkWarnDialog(){
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dialog.setMessage(getString(R.string.DM_Remind_Add_Task_UnWifi));
        dialog.setLeftBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity,getSelectedFiles(),false);
            }
        });
        dialog.setRightBtn(getString(R.string.DM_Remind_Add_Task_UnWifi_Now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                loadingDialog.setTitle(R.string.DM_Upload_Scan_Tasks);
                loadingDialog.show();
                getP().addTask(_mActivity,getSelectedFiles(),true);
            }
        });
        dialog.show();
    }

    private void multiSearch(String searchText,List<String> texts,DMSearch.DMSearchType fileType) {
        // Both lists are emptied before the new search. The adapter still holds mFolderList and is
        // not refreshed until results arrive.
        mFileList.clear();
        mFolderList.clear();
        historyContainer.setVisibility(View.GONE);
        // The spinner is shown and both search controls are disabled until the main-thread
        // callback turns them back on, so no second search starts from them in between.
        layout_loading.setVisibility(View.VISIBLE);
        layout_search.setEnabled(false);
        tv_search.setEnabled(false);
        // An empty query is not saved. saveOrUpdate with the content as its condition updates the
        // matching row's time when the same text was searched before. A repeated query therefore
        // moves to the top of the history instead of adding a row.
        if (!TextUtils.isEmpty(searchText)) {
            SearchHistory history = new SearchHistory();
            history.setSearchTime(System.currentTimeMillis());
            history.setSearchContent(searchText);
            history.saveOrUpdate("searchcontent = ?", searchText);
        }
        // With no comma-separated terms, the whole text becomes the only term, so the terms are
        // copied into a modifiable list here.
        final List<String> terms = new ArrayList<>(texts);
        if(terms.isEmpty()){
            System.out.println("multiSearch tt:"+searchText);
            terms.add(searchText);
        }

        mAdapter.setSearchString(searchText);
        // getCurrentFocus returns null when no view has focus; the exception that follows is
        // caught so it does not stop the search.
        try {
            ((InputMethodManager) this._mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this._mActivity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        // Filled by the search listener off the main thread, and read only in the main-thread
        // callback after search has returned.
        final List<DMFileWithTag> searchedFolders = new ArrayList<>();
        final List<DMFileWithTag> searchedFiles = new ArrayList<>();
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The listener runs on the search thread and may receive several batches. Each
                // batch is split into folders and files, and the lists are only copied into the
                // shared lists after onNext reaches the main thread.
                DMSearch dmSearch = new DMSearch(terms, fileType,new DMSearch.OnSearchListener() {
                    @Override
                    public void onFileSearched(List<DMFileWithTag> files) {
                        Logger.d("onFileSearched:"+files.size());
                        for(DMFileWithTag dmFile:files){
                            if(dmFile.isDir){
                                searchedFolders.add(dmFile);
                            }else {
                                searchedFiles.add(dmFile);
                            }
                        }
                    }
                });
                // The return code is emitted to the main thread, but the callback does not use it.
                int ret = App.getInstance().getDeviceUser().getStorageService().search(dmSearch,App.getInstance().getSortType());
                subscriber.onNext(ret);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer ret) {
                // mFolderList ends up as folders then files: with 2 folders and 3 files the
                // adapter gets 5 items, with folders at positions 0 and 1. Only the no-hit case
                // shows the no-result message.
                mFolderList.addAll(searchedFolders);
                mFileList.addAll(searchedFiles);
                XLog.p("call mFileList:"+mFileList.size());
                XLog.p("call mFolderList:"+mFolderList.size());
                layout_navigate.setVisibility(View.VISIBLE);
                layout_loading.setVisibility(View.GONE);
                layout_search.setEnabled(true);
                tv_search.setEnabled(true);

                if (mFileList.size() > 0) {
                    mFolderList.addAll(mFileList);
                    mAdapter.setData(mFolderList);
                    mList.setVisibility(View.VISIBLE);
                    emptyRl.setVisibility(View.GONE);
                } else if(mFolderList.size() > 0){
                    mAdapter.setData(mFolderList);
                    mList.setVisibility(View.VISIBLE);
                    emptyRl.setVisibility(View.GONE);
                } else {
                    emptyRl.setVisibility(View.VISIBLE);
                    emptyTextView.setText(R.string.DM_Search_Remind_No_Result);
                    mList.setVisibility(View.GONE);
                }
            }
        });



    }

    /**
     * 更多任务
     * @param view
     */
    private void showMoreTaskPop(View view) {
        // Builds a popup half the screen wide for the current selection and anchors it to the
        // bottom task bar; with nothing selected, only a snackbar appears.
        List<DMFile> files = getSelectedFiles();
        if(files.size() == 0){
            Snackbar.make(view,R.string.DM_FileOP_Warn_Select_File,Snackbar.LENGTH_SHORT).show();
        }else {
            // A new popup is made on each press and kept in mTaskPop so the entry listener can
            // dismiss it.
            mTaskPop = new DMPopup(_mActivity, 1);
            View contentView = LayoutInflater.from(_mActivity).inflate(R.layout.popup_content_task, null);
            setupPopView(contentView,files);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mWindowManager.getDefaultDisplay().getWidth() / 2, WindowManager.LayoutParams.WRAP_CONTENT);
            contentView.setLayoutParams(params);
            mTaskPop.addView(contentView);
            mTaskPop.show(layout_bottom);
        }
    }

    /**
     * 设置更多任务视图
     * @param contentView
     */
    private void setupPopView(View contentView, List<DMFile> files) {
        // Every entry first dismisses the popup. Rename, tag and hide-space back out only when
        // their result is 0, while detail backs out right away. Rename, third-party open and send
        // use only the first selected file.
        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mTaskPop.dismiss();
                switch (view.getId()) {
                    case R.id.tx_move:
                        //移动到
                        startForResult(CopyToFragment.newInstance(true,new PassingFileList(getSelectedFiles())),1000);
                        break;
                    case R.id.tx_rename://重命名
                        new RenameTask(_mActivity, getSelectedFiles().get(0)).execute(new RenameTask.OnRenameFinishListener() {
                            @Override
                            public void OnRenameFinished(int result) {
                                if(result == 0){ // 重命名结束
                                    onBackPressedSupport();
                                    // If the soft keyboard is still up after the rename, toggling
                                    // it hides it.
                                    if(AndroidConfig.isSoftShowing(_mActivity)){
                                        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                    }
                                }
                            }
                        });
                        break;
                    case R.id.tx_detail://详情
                        new DetailTask(_mActivity,
                            getChildFragmentManager(), getSelectedFiles()).execute();
                        // The page backs out right after the detail task is started, without
                        // waiting for it.
                        onBackPressedSupport();
                        break;
                    case R.id.tx_third://第三方
                        // The flag makes onResume back out once the user returns from the other
                        // app; the send entry does not set it.
                        backFromOtherApp = true;
                        FileOperationHelper.getInstance().thirdPartOpen(_mActivity,getSelectedFiles().get(0));
                        break;
                    case R.id.tx_send:
                        FileOperationHelper.getInstance().shareFile(_mActivity,getSelectedFiles().get(0));
                        break;
                    case R.id.tx_share://分享
                        backFromOtherApp = true;
                        ((MainActivity)_mActivity).setSharing(true);
                        new ShareTask(_mActivity, files).execute();
                        break;
                    case R.id.tx_tag://标签
                        new TagTask(_mActivity,getSelectedFiles()).execute(new TagTask.OnTagFinishListener() {
                            @Override
                            public void onSetTagFinished(int result) {
                                if(result == 0){
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                    case R.id.tx_hidespace://移到隐藏空间
                        new MoveToHideSpaceTask(_mActivity,getSelectedFiles())
                                .execute(new MoveToHideSpaceTask.OnCopyFinishListener() {
                            @Override
                            public void onCopyFinish(int result) {
                                if (result == 0) {
                                    onBackPressedSupport();
                                }
                            }
                        });
                        break;
                }
            }
        };

        TextView tx_third = (TextView) contentView.findViewById(R.id.tx_third);
        TextView tx_send = (TextView) contentView.findViewById(R.id.tx_send);
        TextView tx_move = (TextView) contentView.findViewById(R.id.tx_move);
        TextView tx_share = (TextView) contentView.findViewById(R.id.tx_share);
        TextView tx_like = (TextView) contentView.findViewById(R.id.tx_like);
        TextView tx_hidespace = (TextView) contentView.findViewById(R.id.tx_hidespace);
        TextView tx_rename = (TextView) contentView.findViewById(R.id.tx_rename);
        TextView tx_tag = (TextView) contentView.findViewById(R.id.tx_tag);
        TextView tx_detail = (TextView) contentView.findViewById(R.id.tx_detail);

        tx_third.setOnClickListener(listener);
        tx_share.setOnClickListener(listener);
        tx_like.setOnClickListener(listener);
        tx_hidespace.setOnClickListener(listener);
        tx_rename.setOnClickListener(listener);
        tx_tag.setOnClickListener(listener);
        tx_detail.setOnClickListener(listener);
        tx_move.setOnClickListener(listener);
        tx_send.setOnClickListener(listener);

        // Visible entries depend on the selection. A single folder hides third-party open, tag and
        // send, and a single file shows send. Several files hide send, rename and third-party
        // open, and also hide tag if any of them is a folder.
        if(files.size() == 1){
            if(files.get(0).isDir){
                tx_third.setVisibility(View.GONE);
                tx_tag.setVisibility(View.GONE);
                tx_send.setVisibility(View.GONE);
            }else {
                tx_send.setVisibility(View.VISIBLE);
            }
        }else if(files.size() > 1){
            tx_send.setVisibility(View.GONE);
            tx_rename.setVisibility(View.GONE);
            tx_third.setVisibility(View.GONE);
            for(DMFile file : files){
                if(file.isDir){
                    tx_tag.setVisibility(View.GONE);
                    break;
                }
            }
        }

        // The share entry is hidden in both branches. The move entry appears only when the main
        // fragment supports sharing, which is the case where the bottom bar hides its move button.
        if(null != main && main.isSupportShare){
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.VISIBLE);
        }else {
            tx_share.setVisibility(View.GONE);
            tx_move.setVisibility(View.GONE);
        }
    }

    //获取列表中的音乐文件
    List<String> getCurrentMusicFiles(List<DMFileWithTag> files) {
        // Collects the full paths of the music items in list order, skipping every other entry
        // including folders; openMusic receives them with the tapped item.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).mType == DMFileCategoryType.E_MUSIC_CATEGORY) {
                list.add(FileOperationHelper.getInstance().getFullPath(files.get(i)));
            }
        }
        return list;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Acts only after a flagged leave. It backs out once, which exits edit mode or closes the
        // page, then clears the flag so later resumes do nothing.
        if (backFromOtherApp) {
            onBackPressedSupport();
            backFromOtherApp = false;
        }
    }

    @OnClick(R.id.layout_search)
    void onSearch(){
        // Uses the same comma splitting as the keyboard path, started from the search button.
        List<String> searchTextList = new ArrayList<>();
        String searchText = tv_search.getContentText().trim();
        if(searchText.contains(",") || searchText.contains("，")){
            if(searchText.contains(",")){
                searchTextList = Arrays.asList(searchText.split(","));
            }else if(searchText.contains("，")){
                searchTextList = Arrays.asList(searchText.split("，"));
            }
            multiSearch(searchText,searchTextList,DMSearch.DMSearchType.TYPE_UNKNOW);
        }else {
            multiSearch(searchText,searchTextList,DMSearch.DMSearchType.TYPE_UNKNOW);
        }
    }

    @OnClick(R.id.layout_edit)
    void onEdit(){
        // Edit mode is entered only from normal mode and only when the adapter has at least one
        // item.
        if(mAdapter.getDataSource()!=null&&mAdapter.getDataSource().size()>0&&getMode() == 1)
            switchMode(3);
    }

    // 1: normal mode, 3: edit mode
    private int mState = 1;

    public int getMode(){
        return mState;
    }

    public void switchMode(int mode) {
        // Clears every selection and resets the count to "0" in both directions, so switching
        // modes never carries a selection over. Values other than 1 and 3 are stored and passed to
        // the adapter without changing any layout.
        XLog.p("switchMode:" + mode);
        mState = mode;
        if (mode == 1) {
            layout_bottom.setVisibility(View.GONE);
            layout_edit.setVisibility(View.GONE);
            layout_normal.setVisibility(View.VISIBLE);
            layout_navigate.setVisibility(View.VISIBLE);
        } else if (mode == 3) {
            layout_bottom.setVisibility(View.VISIBLE);
            layout_normal.setVisibility(View.GONE);
            layout_edit.setVisibility(View.VISIBLE);
            layout_navigate.setVisibility(View.GONE);
        }
        mAdapter.setState(mode);
        FileOperationHelper.getInstance().unselectAll(getAllFiles());
        mAdapter.notifyDataSetChanged();
        tx_selected.setText(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num),"0"));
    }

    public void selectAll(){
        // Selection is a flag on each entry of mFolderList, so both methods change the shared list
        // in place and then redraw.
        FileOperationHelper.getInstance().selectAll(getAllFiles());
        mAdapter.notifyDataSetChanged();
    }

    public void unselectAll(){
        FileOperationHelper.getInstance().unselectAll(getAllFiles());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取当前所有对象
     * @return
     */
    public List<DMFileWithTag> getAllFiles(){
        return mFolderList;
    }

    public List<DMFile> getSelectedFiles(){
        // Builds a new list on each call, holding the selected items in display order; the task
        // handlers call it again instead of keeping one.
        List<DMFile> mPathList = new ArrayList<>();
        if(getAllFiles()!=null){
            for(DMFile item : getAllFiles()){
                if(item.selected){
                    mPathList.add(item);
                }
            }
        }
        return mPathList;
    }

    @OnClick(R.id.layout_back)
    void onClickBack() {
        // The back arrow leaves edit mode first; only in normal mode does it forward to the
        // activity.
        if (getMode() == 3) {
            switchMode(1);
        } else
            _mActivity.onBackPressedSupport();
    }

    @Override
    public boolean onBackPressedSupport() {
        // In edit mode back is consumed to return to normal mode and true is returned; otherwise
        // the superclass decides. The task callbacks above call this method to back out.
        boolean ret = true;
        if (getMode() == 3) {
            switchMode(1);
        } else {
            ret = super.onBackPressedSupport();
        }
        return ret;
    }

    @OnClick(R.id.titlebar_voice)
    void onClickVoice(){
        // Microphone permission is requested on each press. The dialog is shown only when
        // permission is granted and it is not already visible; otherwise a toast reports the
        // missing permission.
        getRxPermissions().request(Manifest.permission.RECORD_AUDIO)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            if(!mDialog.isVisible()){
                                mDialog.show(getChildFragmentManager(),"VoiceFragmentDialog");
                            }
                        }else {
                            Toast.makeText(getActivity(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    @OnClick(R.id.fw_btn_cancel)
    void onClickCancelEdit(){
        switchMode(1);
    }

    @OnClick(R.id.fw_edit_btn_select_all)
    void onClickSelectAll(){
            // The button label holds the state. While it reads the select string, tapping selects
            // all and changes the label to cancel; any other label unselects all and restores it.
            // The count is then recomputed from the list.
            if(tx_select_all.getText().equals(_mActivity.getString(R.string.DM_Control_Select))){
                tx_select_all.setText(R.string.DM_Control_Cancel);
                selectAll();
            }else {
                tx_select_all.setText(R.string.DM_Control_Select);
                unselectAll();
            }
            tx_selected.setText(String.format(_mActivity.getString(R.string.DM_Navigation_Upload_Num),""+getSelectedFiles().size()));
    }


    public void onAddTaskSuccess() {
        // Backs out first, which leaves edit mode, then closes the loading dialog and shows a
        // confirmation toast.
        onBackPressedSupport();
        loadingDialog.dismiss();
        Toast.makeText(_mActivity,R.string.DM_Toast_Add_Downloadlist,Toast.LENGTH_SHORT).show();
    }

    public void removeFile(final DMFile file) {
        // Returns early if called before initData has created the adapter and list.
        if (mAdapter == null || mFolderList == null) {
            return;
        }
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The event file and each scanned entry get a leading "/" written back into mPath,
                // so "a/b.txt" and "/a/b.txt" match. A match also needs an equal mBucketId. The
                // index is found on an IO thread and used on the main thread.
                if (!file.mPath.startsWith("/")) {
                    file.mPath = "/" + file.mPath;
                }
                int index = -1;
                for (DMFile mFile : mFolderList) {
                    if (!mFile.mPath.startsWith("/")) {
                        mFile.mPath = "/" + mFile.mPath;
                    }
                    if (mFile.mBucketId == file.mBucketId && mFile.mPath.equals(file.mPath)) {
                        index = mFolderList.indexOf(mFile);
                        break;
                    }
                }
                subscriber.onNext(index);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer index) {
                XLog.p("search remove index:" + index);
                // The bounds check covers a list that shrank between the IO scan and this
                // callback; -1 means no match and leaves the list alone.
                if (index == -1 || index >= mFolderList.size()) {
                    return;
                }
                mFolderList.remove(index.intValue());
                mAdapter.setData(mFolderList);
                if (mFolderList == null || mFolderList.size() == 0) {
                    emptyRl.setVisibility(View.VISIBLE);
                    emptyTextView.setText(R.string.DM_Search_Remind_No_Result);
                } else {
                    emptyRl.setVisibility(View.GONE);
                }
            }
        });
    }

    public void removeFile(final List<DMFile> files) {
        if (mAdapter == null || mFolderList == null) {
            return;
        }
        // Unlike the single-file version, this runs entirely on the main thread. Each event file
        // matches at most one entry by bucket and normalized path. The matches are removed with
        // List.remove(Object), and true is emitted only if at least one matched.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                List<DMFile> ret = new ArrayList<DMFile>();
                for (DMFile file : files) {
                    if (!file.mPath.startsWith("/")) {
                        file.mPath = "/" + file.mPath;
                    }
                    for (DMFile mFile : mFolderList) {
                        if (!mFile.mPath.startsWith("/")) {
                            mFile.mPath = "/" + mFile.mPath;
                        }
                        if (mFile.mBucketId == file.mBucketId && mFile.mPath.equals(file.mPath)) {
                            ret.add(mFile);
                            break;
                        }
                    }
                }
                if (ret.size() > 0 && ret.size() <= mFolderList.size()) {
                    for (DMFile index : ret) {
                        mFolderList.remove(index);
                    }
                    subscriber.onNext(true);
                } else {
                    subscriber.onNext(false);
                }
                subscriber.onCompleted();
            }
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean ret) {
                if (ret) {
                    mAdapter.setData(mFolderList);
                    if (mFolderList == null || mFolderList.size() == 0) {
                        emptyRl.setVisibility(View.VISIBLE);
                        emptyTextView.setText(R.string.DM_Search_Remind_No_Result);
                    } else {
                        emptyRl.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    public void updateFile(final DMFile srcPath, final DMFile desPath) {
        if (mAdapter == null || mFolderList == null) {
            return;
        }
        // Finds the source entry the same way removeFile does, scanning on an IO thread and
        // replacing it on the main thread.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                if (!srcPath.mPath.startsWith("/")) {
                    srcPath.mPath = "/" + srcPath.mPath;
                }
                int index = -1;
                for (DMFile mFile : mFolderList) {
                    if (!mFile.mPath.startsWith("/")) {
                        mFile.mPath = "/" + mFile.mPath;
                    }
                    if (mFile.mBucketId == srcPath.mBucketId && mFile.mPath.equals(srcPath.mPath)) {
                        index = mFolderList.indexOf(mFile);
                        break;
                    }
                }
                subscriber.onNext(index);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer index) {
                XLog.p("search update index:" + index);
                if (index == -1 || index >= mFolderList.size()) {
                    return;
                }
                XLog.p("updatefile");
                // The replacement takes name, path, uri, size and bucket from the destination, but
                // keeps the old entry's show tag and show location. The entry stays at the same
                // index, so a renamed file keeps its place in the results.
                DMFileWithTag tmp = new DMFileWithTag(desPath.getName(), desPath.getPath(),
                    desPath.getUri(), 0, desPath.getSize(),
                    0L, desPath.mBucketId,
                    mFolderList.get(index).getShowTag(),mFolderList.get(index).getmShowLocation());
                mFolderList.set(index, tmp);
                mAdapter.setData(mFolderList);
            }
        });
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        //复制 or 移动到
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            onBackPressedSupport();
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public SearchPresent newP() {
        return new SearchPresent();
    }
}
