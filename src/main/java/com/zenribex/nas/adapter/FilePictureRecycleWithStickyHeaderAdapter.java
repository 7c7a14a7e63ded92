/*
 * Shows picture and video files as a grid grouped by date, with one full-width title row per group
 * and optional caller-supplied views before and after the grid. An adapter position counts header
 * views first, then list rows, then footer views. The caller supplies two lists, mGroupTitlePos
 * and mGroupDataPos, that map each list row to a group index in the data source; binding, click
 * listeners and selection all resolve a row to a group and a file through them. Selection is kept
 * both in each DMFile's selected flag and in mSelected, a set of row numbers, and it is driven by
 * mState. Section arrays built from runs of equal unitGroupId feed the quick-scroll indicator and
 * must be rebuilt with notifyData after the groups change.
 */
package com.zenribex.nas.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.nas.App;
import com.zenribex.nas.R;
import com.zenribex.nas.adapter.base.BaseRecycleAdapter;
import com.zenribex.nas.event.OpenCalendarEvent;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.PicGroup;
import com.zenribex.nas.ui.fragment.MainFragment;
import com.zenribex.nas.ui.widget.FilePictureRecycleView;
import com.zenribex.nas.ui.widget.PicImageView;
import com.zenribex.nas.ui.widget.pinnedsectionitemdecoration.utils.FullSpanUtil;
import com.zenribex.nas.ui.widget.quickscroll.Scrollable;
import com.zenribex.nas.util.GlideUtil;
import com.zenribex.nas.util.ViewUtil;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.kit.KnifeKit;

public class FilePictureRecycleWithStickyHeaderAdapter extends BaseRecycleAdapter<PicGroup, RecyclerView.ViewHolder> implements Scrollable {
    /**
     * Neither value sets bit 30 or 31, so ViewTypeSpec.getType returns UNSPECIFIED for both and
     * onCreateViewHolder reaches its default branch.
     */
    public final static int ITEM_HEADER = 10000;
    public final static int ITEM_CONTENT = 10001;

    /**
     * When true, every tap on a cell is reported as OnPhotoItemClick, and selection toggles only
     * through the corner icon. The flag is read at bind time, so rows already shown change only
     * after a rebind.
     */
    private boolean isUploadPage;

    public void setIsUploadPage(boolean isUploadPage) {
        this.isUploadPage = isUploadPage;
    }

    /**
     * 记录全部的图片的DMFile数据
     */
    private List<DMFile> allDataResoure;

    /**
     * Display width in pixels, read once in the constructor. setItemSize divides it into the cell
     * width.
     */
    private int screenWith;//屏幕宽度
    /**
     * 设置CELl大小
     */
    private int width;


    /**
     * adapter当前的状态： 1 正常模式，3 编辑选择模式
     */
    private int mState = 1;

    /**
     * 上一个组头的ID
     */
    private long mLastUnitGroupId = -1;

    /**
     * 区块索引表
     */
    private int[] mSectionIndices;
    /**
     * 区块字母
     */
    private String[] mSectionLetters;

    private LayoutInflater mInflater;
    /**
     * This context must be an Activity, because PicItemClickListener casts it when it records the
     * tapped view's rect.
     */
    private final Context mContext;


    /**
     * Holds list-row numbers with header views excluded, the same numbering as mGroupTitlePos.
     * Group toggles and selectRange add or remove rows here alongside each file's selected flag.
     */
    private HashSet<Integer> mSelected;//所有被选择的数据，里面保存的是位置


    /**
     * Holds one entry per list row: the index of that row's PicGroup in the data source. The first
     * row holding a given index is treated as the group's title, so file k of the group sits k+1
     * rows later. Example: group A with 2 files and group B with 1 file give [0,0,0,1,1], with
     * titles at [0,3].
     */
    private List mGroupDataPos;//分组信息
    /**
     * Holds the ascending list-row numbers of the title rows. Its order is the group order, so
     * indexOf(row) gives the group index.
     */
    private List mGroupTitlePos;//分组title


    /**
     * getSectionLetters reads mSectionIndices, so getSectionIndices must run first here, as it
     * does in notifyData. The cell width starts as a four-column split.
     */
    public FilePictureRecycleWithStickyHeaderAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        mSelected = new HashSet<Integer>();
        mGroupDataPos = new ArrayList();
        mGroupTitlePos = new ArrayList();
        allDataResoure = new ArrayList<>();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dpy = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dpy);
        screenWith = dpy.widthPixels;
        setItemSize(4);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer types carry their index in the low 30 bits. For example, the second
        // footer arrives as FOOTER plus 1 and is built from mFooterViews.get(1).
        @ViewTypeSpec.ViewTypeSpecMode final int type = ViewTypeSpec.getType(viewType);
        final int value = ViewTypeSpec.getValue(viewType);

        switch (type) {
            case ViewTypeSpec.HEADER:
                return new FixedViewHolder(mHeaderViews.get(value));
            case ViewTypeSpec.FOOTER:
                return new FixedViewHolder(mFooterViews.get(value));
            default:
                // Any other untagged type, ITEM_CONTENT included, gets a picture cell.
                if (viewType == ITEM_HEADER) {
                    View itemView = mInflater.inflate(R.layout.item_pic_recycleview_header, parent, false);
                    return new ItemViewHeader(itemView);
                } else {
                    View itemView = mInflater.inflate(R.layout.item_pic_recycle_view, parent, false);
                    return new ItemViewHolder(itemView);
                }
        }
    }


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The group-title type and the two fixed-view tags are handed to FullSpanUtil together
        // with this adapter.
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, ITEM_HEADER);
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, ViewTypeSpec.HEADER);
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, ViewTypeSpec.FOOTER);

    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        // From here on, position is a list row, the numbering used by mGroupTitlePos,
        // mGroupDataPos and mSelected.
        position = position - mHeaderViews.size();
        if (holder instanceof FixedViewHolder) {
            ((FixedViewHolder) holder).onBind();
        } else if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            if (mState == 3)
                itemViewHolder.ivIcon0.setEditState(3);
            else
                itemViewHolder.ivIcon0.setEditState(1);
            itemViewHolder.ivIcon0.setIcon(itemViewHolder.ivOperation0);
            // The listeners capture the list row at bind time and resolve it again through
            // mGroupDataPos on click. The row lists must therefore still match the data when the
            // user taps.
            itemViewHolder.ivIcon0.setOnLongClickListener(new PicItemLongClickListener(position));

            // On the upload page, a tap on the thumbnail opens the item, and only the corner icon
            // toggles selection.
            if (isUploadPage) {
                itemViewHolder.ivIcon0.setOnClickListener(new UploadPicItemClickListener(position));
                itemViewHolder.ivOperation0.setOnClickListener(new SelecterIconClickListener(position, itemViewHolder.ivIcon0));
            } else {
                itemViewHolder.ivIcon0.setOnClickListener(new PicItemClickListener(position));
            }
            List<PicGroup> listData = getDataSource();
            // A row past mGroupDataPos is clamped to its last row. When the list is empty, nothing
            // is loaded and the cell keeps its previous content.
            if (position >= mGroupDataPos.size())
                position = mGroupDataPos.size() - 1;
            if (mGroupDataPos.size() != 0) {
                // Example with mGroupDataPos [0,0,0,1,1]: row 2 gives contentIndex 0, and the
                // group's first row is 0. dataPos is 2-0-1 = 1, the second file of group 0. A
                // title row would give -1, which is raised to 0 below.
                int contentIndex = (int) mGroupDataPos.get(position);
                int dataPos = mGroupDataPos.indexOf(contentIndex);
                dataPos = position - dataPos - 1;

                if (dataPos < 0) dataPos = 0;

                //如果数组超出范围了
                if (contentIndex >= listData.size())
                    contentIndex = listData.size() - 1;
                // The group index and the file index are each clamped to their last valid entry. A
                // row list that has drifted from the data then shows the nearest file.
                if (dataPos >= listData.get(contentIndex).list.size()) {
                    dataPos = listData.get(contentIndex).list.size() - 1;
                }
                //加载content数据
                loadData2Holder(itemViewHolder, listData.get(contentIndex), listData.get(contentIndex).list.get(dataPos));

            }
        } else {
            List<PicGroup> listData = getDataSource();
            // For a title row, its place in mGroupTitlePos is the group index that loadData2Header
            // expects.
            final int index = mGroupTitlePos.indexOf(position);
            loadData2Header((ItemViewHeader) holder, listData, index);
        }
    }

    /**
     * Takes a list row. Returns null when the row is not below the number of list rows; otherwise it
     * resolves the file the same way onBindItemHolder does.
     */
    public DMFile getPositionDMFile(int position) {
        List<PicGroup> listData = getDataSource();
        if (position >= mGroupDataPos.size()) {
            return null;
        }

        int contentIndex = (int) mGroupDataPos.get(position);
        int dataPos = mGroupDataPos.indexOf(contentIndex);
        dataPos = position - dataPos - 1;
        if (dataPos < 0) dataPos = 0;
        //如果数组超出范围了
        if (contentIndex >= listData.size())
            contentIndex = listData.size() - 1;
        if (dataPos >= listData.get(contentIndex).list.size()) {
            dataPos = listData.get(contentIndex).list.size() - 1;
        }
        // The returned DMFile is the element held by the group's list, so setting its selected
        // flag changes what the next bind shows.
        return listData.get(contentIndex).list.get(dataPos);
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Binds that carry payloads are handled entirely by BaseRecycleAdapter.
        super.onBindItemHolder(holder, position, payloads);
    }

    /**
     * Header/Footer 使用带类型标记的 view type，组标题为 ITEM_HEADER，其余为 ITEM_CONTENT
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Example with 2 header views, 5 list rows and 1 footer view: position 7 becomes FOOTER
        // with value 0, and position 2 is list row 0.
        final int numHeaderView = mHeaderViews.size();
        final int numFooterView = mFooterViews.size();
        final int itemViewType;
        if (position < numHeaderView) {
            itemViewType = ViewTypeSpec.makeItemViewTypeSpec(position, ViewTypeSpec.HEADER);
        } else {
            final int itemCount = getItemCount() - numFooterView;
            if (position >= itemCount) {
                itemViewType = ViewTypeSpec.makeItemViewTypeSpec(position - itemCount, ViewTypeSpec.FOOTER);
            } else {
                // List rows are matched against mGroupTitlePos after the header views are
                // subtracted.
                if (mGroupTitlePos.contains(position - numHeaderView)) {//header 类型
                    itemViewType = ITEM_HEADER;
                } else {
                    itemViewType = ITEM_CONTENT;
                }
                // A plain type must fit in the low 30 bits, so that onCreateViewHolder can never
                // read it as a HEADER or FOOTER tag.
                if (itemViewType < 0 || itemViewType > ~ViewTypeSpec.TYPE_MASK) {
                    throw new IllegalArgumentException("Invalid item view type: " 
                            + "RecyclerView.Adapter.getItemViewType return " + itemViewType);
                }
            }
        }
        return itemViewType;
    }

    /**
     * 实现指示器的方法
     *
     * @param childposition 儿子的位置
     * @param groupposition 组的位置
     * @return
     */
    @Override
    public String getIndicatorForPosition(int childposition, int groupposition) {
        List<PicGroup> listData = getDataSource();
        mGroupDataPos.get(childposition);
        // childposition is used as an index into the group list and clamped to the last group. The
        // indicator shows that group's date.
        if (childposition >= listData.size())
            childposition = listData.size() - 1;
        return listData.get(childposition).getDate();
    }

    /**
     * 实现指示器的方法
     *
     * @param childposition 儿子的位置
     * @param groupposition 组的位置
     * @return 返回该位置响应的数据
     */
    @Override
    public int getScrollPosition(int childposition, int groupposition) {
        // groupposition is ignored, and the scroll position equals the indicator position.
        return childposition;
    }


    /**
     * 填充数据
     *
     * @param holder        填充数据的view
     * @param mPictrueGroup 所在的组
     * @param dmFile        数据源
     */
    private void loadData2Holder(ItemViewHolder holder, PicGroup mPictrueGroup, DMFile dmFile) {
        // Each cell is made a square of the width set by setItemSize. The cell's layout params are
        // cast to LinearLayout.LayoutParams, so its parent must be a LinearLayout.
        resetImageRLSize(holder.rlPicItem0, width);
        int unitGroupId = mPictrueGroup.unitGroupId;
        int unitId = mPictrueGroup.unitId;
        holder.ivIcon0.setVisibility(View.VISIBLE);
        holder.ivOperation0.setVisibility(View.VISIBLE);
        // The view keeps the group ids and the file so that click listeners can read them back.
        // idInLine is 0 for every cell bound here.
        loadImageDate(holder.ivIcon0, unitId, unitGroupId, dmFile, 0);
        imgIsChoose(holder.ivOperation0, dmFile.selected);
        getThumbnail(dmFile, holder.ivIcon0);
        if (dmFile.selected) {

        }
        // The public badge shows when the file's bucket id equals the app's public uid, and the
        // video badge shows for the video category.
        if (dmFile.mBucketId == App.getInstance().getPublicUid())
            holder.ivPublic0.setVisibility(View.VISIBLE);
        else
            holder.ivPublic0.setVisibility(View.GONE);
        if (dmFile.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
            holder.ivVideo0.setVisibility(View.VISIBLE);
        } else {
            holder.ivVideo0.setVisibility(View.GONE);
        }
        // Outside edit state 3, the thumbnail's edit look is reset.
        if (mState != 3)
            holder.ivIcon0.resetPic();

    }

    /**
     * Views owned by the caller and shown before and after the list rows. Each one gets its own
     * view type built from its index.
     */
    List<View> mHeaderViews = new ArrayList<>();
    List<View> mFooterViews = new ArrayList<>();


    public void addHeaderView(View view) {
        // ArrayList.add always reports a change, so every add rebuilds the sections and refreshes
        // the list. remove refreshes only when the view was present.
        if (mHeaderViews.add(view))
            notifyData();
    }

    public void removeHeaderView(View view) {
        if (mHeaderViews.remove(view))
            notifyData();
    }

    public void addFooterView(View view) {
        if (mFooterViews.add(view))
            notifyData();
    }

    public void removeFooterView(View view) {
        if (mFooterViews.remove(view))
            notifyData();
    }

    public int getHeaderCount() {
        return mHeaderViews.size();
    }

    public int getFooterCount() {
        return mFooterViews.size();
    }

    public int getHeaderHeight() {
        int countHeight = 0;
        for (int i = 0; i < mHeaderViews.size(); i++) {
            // Views that have not been measured yet add 0.
            countHeight = countHeight + mHeaderViews.get(i).getMeasuredHeight();
        }
        return countHeight;
    }

    @Override
    public int getItemCount() {
        // The list-row count comes from BaseRecycleAdapter. getItemViewType treats every position
        // between the header views and the footer views as a list row.
        return mHeaderViews.size() + mFooterViews.size() + super.getItemCount();
    }

    /**
     * 填充数据 Header
     *
     * @param holder
     * @param mDatas
     * @param position
     */
    private void loadData2Header(final ItemViewHeader holder, List<PicGroup> mDatas, final int position) {
        // position is a group index. An index at or past the group count leaves the holder
        // unchanged.
        if (position < mDatas.size()) {
            // Only the first group shows the calendar button, and only when
            // MainFragment.isSupportDate is set. Tapping the button posts OpenCalendarEvent on the
            // shared bus.
            if (position == 0 && MainFragment.isSupportDate)
                holder.iv_calendar.setVisibility(View.VISIBLE);
            else
                holder.iv_calendar.setVisibility(View.GONE);

            holder.iv_calendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getBus().post(new OpenCalendarEvent());
                }
            });
            // The calendar button is also stored as a tag on the row view, keyed by its id.
            holder.itemView.setTag(R.id.iv_calendar, holder.iv_calendar);
            String date = mDatas.get(position).date;
            holder.text.setText(date);
            // In any state other than 1 the group checkbox is shown. It is checked only when every
            // file is selected, from the first group with this unitGroupId up to the start of the
            // next section. Groups with no files count as fully selected.
            if (mState != 1) {
                long headerId = getHeaderId(position);
                int posPre = 0;
                int i;
                for (i = 0; i < mDatas.size(); i++) {
                    if (mDatas.get(i).unitGroupId == headerId) {
                        posPre = i;
                        break;
                    }
                }
                boolean allChoose = true;
                int posNext;

                // The scan runs to the next section's start, or to the end of the list for the
                // last section. Example: with sections [0,2,5] and posPre 2, the section is 1 and
                // posNext is 5.
                int indexGroup = getSectionForPosition(posPre);
                if (indexGroup >= mSectionIndices.length - 1) {
                    posNext = mDatas.size();
                } else {
                    indexGroup++;
                    posNext = getPositionForSection(indexGroup);
                }
                for (i = posPre; i < posNext; i++) {
                    PicGroup p = mDatas.get(i);
                    for (int j = 0; j < p.list.size(); j++) {
                        if (!p.list.get(j).selected) {
                            allChoose = false;
                            break;
                        }
                    }
                    if (allChoose == false)
                        break;
                }
                if (allChoose)
                    holder.iv_line_choose_group.setSelected(true);
                else
                    holder.iv_line_choose_group.setSelected(false);

                holder.iv_line_choose_group.setVisibility(View.VISIBLE);
                holder.iv_line_choose_group.setSelected(allChoose);
                holder.iv_line_choose_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap flips every file's flag in the first group whose unitGroupId
                        // matches. It records or removes those files' rows (title row + j + 1) in
                        // mSelected and reports the group once. It then rebinds everything so the
                        // file check icons follow.
                        boolean isSelected = holder.iv_line_choose_group.isSelected() ? false : true;
                        holder.iv_line_choose_group.setSelected(isSelected);
                        long headerId = getHeaderId(position);
                        for (int i = 0; i < mDatas.size(); i++) {
                            PicGroup p = mDatas.get(i);
                            if (p.unitGroupId != headerId)
                                continue;

                            for (int j = 0; j < p.list.size(); j++) {
                                p.list.get(j).selected = isSelected;
                                if (isSelected)
                                    mSelected.add(mGroupDataPos.indexOf(position) + j + 1);
                                else
                                    mSelected.remove(mGroupDataPos.indexOf(position) + j + 1);
                            }
                            if (listener != null)
                                listener.OnPhotoGroupSelectedChange(isSelected, p);
                            break;

                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.iv_line_choose_group.setVisibility(View.GONE);
                holder.iv_line_choose_group.setSelected(false);
            }
        }
    }


    public void stickyGroupClick(final ImageView view, final int position) {
        // This is the same toggle as the in-list group checkbox, for the pinned header copy.
        // position here is an adapter position, so the header views are subtracted before the
        // group index is looked up.
        int indexOf = mGroupTitlePos.indexOf(position - getHeaderCount());
        boolean isSelected = view.isSelected() ? false : true;
        view.setSelected(isSelected);
        long headerId = getHeaderId(indexOf);
        List<PicGroup> mDatas = getDataSource();
        for (int i = 0; i < mDatas.size(); i++) {
            PicGroup p = mDatas.get(i);
            if (p.unitGroupId != headerId)
                continue;

            for (int j = 0; j < p.list.size(); j++) {
                p.list.get(j).selected = isSelected;
                if (isSelected)
                    mSelected.add(mGroupDataPos.indexOf(indexOf) + j + 1);
                else
                    mSelected.remove(mGroupDataPos.indexOf(indexOf) + j + 1);
            }
            if (listener != null)
                listener.OnPhotoGroupSelectedChange(isSelected, p);
            break;
        }
        notifyDataSetChanged();

    }

    /**
     * 重新设置Image背景的宽和高
     *
     * @param rl
     * @param width
     */
    private void resetImageRLSize(final RelativeLayout rl, final int width) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rl.getLayoutParams();
        param.height = width;
        param.width = width;
        rl.setLayoutParams(param);
    }

    /**
     * 加载滑动数据
     *
     * @param imageView
     * @param unitId
     * @param unitGroupId
     * @param file
     * @param idInLine
     */
    private void loadImageDate(PicImageView imageView, int unitId, int unitGroupId, DMFile file,
                               int idInLine) {
        imageView.setUnitId(unitId);
        imageView.setUnitGroupId(unitGroupId);
        imageView.setDMFile(file);
        imageView.setIdInLine(idInLine);
    }

    /**
     * 获取缩略图
     *
     * @param file
     * @param img
     */
    private void getThumbnail(DMFile file, ImageView img) {
        Object model = null;
        // The Glide model depends on location and type. Local pictures load from the file and
        // local videos from a file Uri. Remote files use a cached copy keyed name-size (for
        // example a.jpg-1024) when one exists, and otherwise the thumbnail path from
        // FileOperationHelper.
        int placeHolder = R.drawable.ready_to_loading_image;
        int errorIcon = R.drawable.ready_to_loading_image;
        if (file.mLocation == DMFile.LOCATION_LOCAL) {
            if (file.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                model = new File(file.mPath);
            } else if (file.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                model = Uri.fromFile(new File(file.mPath));
                errorIcon = R.drawable.icon_video;
            }
        } else {
            if (file.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                model = GlideUtil.haveCache(mContext, file.getName() + "-" + file.getSize(), false) ? "file://" + GlideUtil.getCache(mContext, file.getName() + "-" + file.getSize(), false) : FileOperationHelper.getInstance().getThumbFullPath(file);
            } else if (file.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
                if (GlideUtil.haveCache(mContext, file.getName() + "-" + file.getSize(), false)) {
                    model = "file://" + GlideUtil.getCache(mContext, file.getName() + "-" + file.getSize(), false);
                    errorIcon = R.drawable.icon_video;
                } else {
                    model = FileOperationHelper.getInstance().getThumbFullPath(file);
                    errorIcon = R.drawable.icon_video;
                }
            } else
                model = R.drawable.ready_to_loading_image;
        }
        // Images are decoded at 200x200 and centre-cropped. DiskCacheStrategy.RESULT keeps the
        // transformed result in Glide's disk cache.
        Glide.with(mContext).load(model).override(200, 200).centerCrop().placeholder(placeHolder).error(errorIcon).crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(img);
    }


    /**
     * 根据组的位置获取组的ID
     *
     * @param position
     * @return
     */
    public long getHeaderId(int position) {
        List<PicGroup> listData = getDataSource();
        // position is a group index into the data source, not a list row.
        return listData.get(position).unitGroupId;
    }

    /**
     * 右上角的对号是不是选中状态
     *
     * @param operView
     */
    private void imgIsChoose(ImageView operView, boolean isSelected) {
        // In state 1 the check icon is hidden and cleared. In any other state it shows the file's
        // flag.
        if (mState == 1) {
            operView.setVisibility(View.GONE);
            operView.setSelected(false);
        } else {
            operView.setVisibility(View.VISIBLE);
            operView.setSelected(isSelected);
        }
    }

    /**
     * 获取section对应的第一个item position
     *
     * @param section
     * @return
     */
    public int getPositionForSection(int section) {
        // A section out of range is clamped to the first or the last section.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    /**
     * 获取当前position 在 partition 中的位置
     *
     * @param position
     * @return
     */
    public int getSectionForPosition(int position) {
        // Returns the section that holds a group index: the one before the first start greater
        // than it. Example: with starts [0,2,5], position 3 gives 1 and position 6 gives 2.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    public Object[] getSections() {
        return mSectionLetters;
    }

    /**
     * 重新计算顺序
     */
    public void notifyData() {
        // Call this after any change to the order of the groups or to their unitGroupIds. The
        // letters are built from the fresh indices, so the order of these two lines matters.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        notifyDataSetChanged();

    }

    public void notifyRangeData() {
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        // Marks every adapter position as changed, header and footer views included, instead of
        // signalling a full data set change.
        notifyItemRangeChanged(0, getItemCount());
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Callers use 1 for normal and 3 for edit. Other values count as edit where the code tests
        // != 1 (group checkbox, check icon) and as normal where it tests == 3 or != 3 (thumbnail
        // edit state, resetPic). Nothing is rebound here.
        mState = state;
    }

    /**
     * adapter初始化的时候，将分组位置记录下.有多少组，就记录多少个分组位置
     */
    public int[] getSectionIndices() {
        List<PicGroup> listData = getDataSource();
        int[] sections = null;

        // Section starts are the indices where unitGroupId changes from the group before, so one
        // id in two separate runs forms two sections. Example: ids [5,5,7,7,7,9] give [0,2,5].
        // Null or empty data gives an empty array.
        if (listData != null && listData.size() > 0) {
            ArrayList<Integer> sectionIndices = new ArrayList<>();
            long lastDateParentId = listData.get(0).unitGroupId;
            sectionIndices.add(0);
            for (int i = 1; i < listData.size(); i++) {
                if (listData.get(i).unitGroupId != lastDateParentId) {
                    lastDateParentId = listData.get(i).unitGroupId;
                    sectionIndices.add(i);
                }
            }
            sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
        } else {
            sections = new int[0];
        }
        return sections;
    }

    /**
     * 根据mSectionIndices 数组，将对应的时间显示在indicator中
     *
     * @return
     */
    private String[] getSectionLetters() {
        List<PicGroup> listData = getDataSource();
        String[] letters = new String[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            // Each section is labelled with the date of its first group.
            letters[i] = listData.get(mSectionIndices[i]).date;
        }
        return letters;
    }

    public void setmGroupTitlePos(List mGroupTitlePos) {
        // The list is stored by reference, so later changes the caller makes to it take effect
        // without another call here.
        this.mGroupTitlePos = mGroupTitlePos;
    }

    public boolean isGroupTitlePos(int pos) {
        return mGroupTitlePos != null && mGroupTitlePos.contains(pos);
    }

    public void setmGroupDataPos(List mGroupDataPos) {
        // Rows in this list must line up with mGroupTitlePos and the data source. Sections are not
        // rebuilt and nothing is notified.
        this.mGroupDataPos = mGroupDataPos;
    }

    public List<Integer> getmGroupDataPos() {
        return mGroupDataPos;
    }


    public int dataPos2ListPos(int dataPos) {
        int listPos = dataPos;
        // Turns a file index counted across all groups into a list row by adding one for each
        // title row at or before the running result. mGroupTitlePos must be ascending for this.
        // Example: titles [0,3] take file index 2 to 3 and then to 4.
        for (Object i : mGroupTitlePos) {
            if (i instanceof Integer) {
                if (listPos >= (int) i)
                    listPos = listPos + 1;
            }
        }
        return listPos;
    }

    public HashSet<Integer> getSelections() {
        // The live set is returned, and setSelections swaps in the caller's set by reference.
        return mSelected;
    }

    public void setSelections(HashSet hashSet) {
        mSelected = hashSet;
    }

    /**
     * 让第一个参数的位置开始选择状态，一直选中到第二个位置(包含这两个位置)
     *
     * @param start
     * @param end
     */
    public void selectRange(int start, int end, boolean selected) {
        int selectRangePos;
        for (int i = start; i <= end; i++) {
            // The loop stops at the first group title row. It also stops at the first row past
            // mGroupDataPos, unless FilePictureRecycleView.isLoadMore() is true, in which case
            // such rows are skipped.
            if (isGroupTitlePos(i)
                    ||
                    (
                            i >= mGroupDataPos.size() && FilePictureRecycleView.isLoadMore() == false
                    )
                    )
                break;
            selectRangePos = i;
            // A negative row ends the call without the closing range refresh.
            if (selectRangePos < 0)
                return;
            if (selectRangePos >= mGroupDataPos.size())
                continue;
            int contentIndex = (int) mGroupDataPos.get(selectRangePos);
            int dataPos = mGroupDataPos.indexOf(contentIndex);
            dataPos = selectRangePos - dataPos - 1;
            // The group's title row is refreshed so that its all-selected checkbox is recomputed.
            // Example: with 1 header view and group 0 starting at row 0, adapter position 1 is
            // notified.
            notifyItemChanged(mGroupDataPos.indexOf(contentIndex) + getHeaderCount());

            if (selected) {
                // A row whose group or file index is out of range changes neither mSelected nor
                // any flag.
                if (contentIndex < getDataSource().size() && dataPos < getDataSource().get(contentIndex).list.size()) {
                    mSelected.add(selectRangePos);
                    getDataSource().get(contentIndex).list.get(dataPos).selected = true;
                }
            } else {
                if (contentIndex < getDataSource().size() && dataPos < getDataSource().get(contentIndex).list.size()) {
                    mSelected.remove(selectRangePos);
                    getDataSource().get(contentIndex).list.get(dataPos).selected = false;
                }
            }

        }
        // start and end are list rows, so the refresh shifts them by the header count.
        notifyItemRangeChanged(getHeaderCount() + start, end - start + 1);
    }


    public void setAllDataResour(List<DMFile> datas) {
        // A null argument leaves the stored files untouched. Otherwise the same list is cleared
        // and refilled, so a list already obtained from getAllDataResoure sees the new files.
        if (datas != null) {
            allDataResoure.clear();
            allDataResoure.addAll(datas);
        }
    }

    public List<DMFile> getAllDataResoure() {
        return allDataResoure;
    }

    public void setItemSize(int spanSize) {
        // Example: a 1080 px screen at density 3 loses 30 px for the 10 dp, and (1080 - 30) / 4 =
        // 262 after integer division.
        width = (screenWith - Kits.Dimens.dpToPxInt(mContext, 10)) / spanSize;
    }

    @Override
    public long getItemId(int position) {
        // An id equals its position, so it follows the row, not the file.
        return position;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * 整块图片区域
         */
        @BindView(R.id.rl_line_picitem0)
        RelativeLayout rlPicItem0;

        /**
         * 缩略图片icon
         */
        @BindView(R.id.piv_line_icon0)
        PicImageView ivIcon0;

        /**
         * 右上角Operation选中状态
         */
        @BindView(R.id.iv_line_operatinobtn0)
        ImageView ivOperation0;

        @BindView(R.id.iv_public0)
        ImageView ivPublic0;

        @BindView(R.id.iv_video0)
        ImageView ivVideo0;

        public ItemViewHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }

    class ItemViewHeader extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_line_choose_group)
        ImageView iv_line_choose_group;
        @BindView(R.id.text1)
        TextView text;

        @BindView(R.id.iv_calendar)
        ImageView iv_calendar;

        public ItemViewHeader(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }


    public void setOnPhotoItemClickListener(OnPhotoItemClickListener listener) {
        this.listener = listener;
    }

    private class PicItemClickListener implements View.OnClickListener {
        int itemPos = -1;

        public PicItemClickListener(int pos) {
            itemPos = pos;
        }

        @Override
        public void onClick(View v) {
            int groupId = ((PicImageView) v).getUnitGroupId();
            // Example with mGroupDataPos [0,0,0,1,1]: a tap on row 4 gives contentIndex 1 and
            // positionInGroup 0. OnPhotoItemClick receives 4-1-1 = 2, which is the file's index
            // across all groups when each group has one title row.
            int contentIndex = (int) mGroupDataPos.get(itemPos);
            int dataPos = mGroupDataPos.indexOf(contentIndex);
            dataPos = itemPos - dataPos - 1;
            int positionInGroup = dataPos;
            DMFile item = ((PicImageView) v).getDMFile();//获取数据

            if (mState == 1) {
                if (listener != null) {

                    if (v instanceof PicImageView) {
                        // Before handing over, the tapped view's rect is recorded in
                        // FileOperationHelper's static state and recentDataView is cleared.
                        FileOperationHelper.imageDataRect = ViewUtil.getViewRect((Activity) mContext, v, false);
                        FileOperationHelper.recentDataView.clear();
                    }

                    listener.OnPhotoItemClick(item, groupId, itemPos - contentIndex - 1);
                }

            } else {
                ((PicImageView) v).getDMFile().selected = !((PicImageView) v).getDMFile().selected;
                // In edit mode the tap flips the file's flag and updates the corner icon directly,
                // without a rebind. mSelected is not changed here.
                ImageView icon = ((PicImageView) v).getIcon();//获取角标
                if (icon != null) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setSelected(((PicImageView) v).getDMFile().selected);
                }
                if (listener != null) {
                    listener.OnPhotoCheckedChange(item, groupId, positionInGroup, itemPos);//选择变化
                }
            }
        }
    }

    /**
     * Optional. Every callback site checks it for null first.
     */
    private OnPhotoItemClickListener listener;

    private class PicItemLongClickListener implements View.OnLongClickListener {
        int itemPos = -1;

        public PicItemLongClickListener(int pos) {
            itemPos = pos;
        }

        @Override
        public boolean onLongClick(View v) {
            int groupId = ((PicImageView) v).getUnitGroupId();
            int contentIndex = (int) mGroupDataPos.get(itemPos);
            int dataPos = mGroupDataPos.indexOf(contentIndex);
            dataPos = itemPos - dataPos - 1;
            int positionInGroup = dataPos;
            DMFile item = ((PicImageView) v).getDMFile();
            // Long presses are reported only in state 1.
            if (mState == 1 && listener != null)
                listener.OnPhotoItemLongClick(item, groupId, positionInGroup, itemPos);
            // Returning false reports the long press as not consumed.
            return false;
        }
    }

    private class UploadPicItemClickListener implements View.OnClickListener {
        int itemPos = -1;

        public UploadPicItemClickListener(int pos) {
            itemPos = pos;
        }

        @Override
        public void onClick(View v) {
            // Every tap is reported as OnPhotoItemClick whatever mState is, with the same
            // across-groups index that PicItemClickListener passes.
            int groupId = ((PicImageView) v).getUnitGroupId();//获取Group ID
            int contentIndex = (int) mGroupDataPos.get(itemPos);
            int dataPos = mGroupDataPos.indexOf(contentIndex);
            dataPos = itemPos - dataPos - 1;
            DMFile item = ((PicImageView) v).getDMFile();//获取数据
            if (listener != null) {
                listener.OnPhotoItemClick(item, groupId, itemPos - contentIndex - 1);
            }
        }
    }

    private class SelecterIconClickListener implements View.OnClickListener {
        int itemPos = -1;
        PicImageView picImageView;

        public SelecterIconClickListener(int pos, PicImageView imageView) {
            itemPos = pos;
            picImageView = imageView;
        }

        @Override
        public void onClick(View v) {
            // Acts on the cell's PicImageView rather than on the tapped icon, and flips that
            // file's flag in any state.
            int groupId = picImageView.getUnitGroupId();
            int contentIndex = (int) mGroupDataPos.get(itemPos);
            int dataPos = mGroupDataPos.indexOf(contentIndex);
            dataPos = itemPos - dataPos - 1;
            int positionInGroup = dataPos;
            DMFile item = picImageView.getDMFile();//获取数据
            picImageView.getDMFile().selected = !picImageView.getDMFile().selected;
            ImageView icon = picImageView.getIcon();//获取角标
            if (icon != null) {
                icon.setVisibility(View.VISIBLE);
                icon.setSelected(picImageView.getDMFile().selected);
            }
            if (listener != null) {
                listener.OnPhotoCheckedChange(item, groupId, positionInGroup, itemPos);//选择变化
            }
        }
    }

    /**
     * 点击照片的四个回调接口
     */
    public interface OnPhotoItemClickListener {
        public void OnPhotoItemClick(DMFile item, int groupId, int positionInGroup);

        public void OnPhotoItemLongClick(DMFile item, int groupId, int positionInGroup, int itemPos);

        public void OnPhotoGroupSelectedChange(boolean isSelected, PicGroup group);

        public void OnPhotoCheckedChange(DMFile item, int groupId, int positionInGroup, int itemPos);

    }

    class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
            // Each holder wraps one caller-owned header or footer view, so it is kept out of
            // recycling.
            setIsRecyclable(false);
        }

        public void onBind() {

        }
    }


    /**
     * ViewTypeSpec
     */
    static class ViewTypeSpec {
        /**
         * The top two bits tag a view type: HEADER is bit 30, and FOOTER is bit 31, since shifting
         * all ones left by 31 leaves only the sign bit. The low 30 bits carry the header or footer
         * index.
         */
        public static final int UNSPECIFIED = 0x00000000;
        public static final int HEADER = 0x40000000;
        public static final int FOOTER = 0xffffffff << 31;
        static final int TYPE_SHIFT = Integer.SIZE - 2;
        static final int TYPE_MASK = HEADER | FOOTER;

        @Retention(RetentionPolicy.SOURCE)
        public @interface ViewTypeSpecMode {
        }

        public static int makeItemViewTypeSpec(@IntRange(from = 0, to = ~TYPE_MASK) int value,
                                               @ViewTypeSpecMode int mode) {
            // Example: makeItemViewTypeSpec(2, FOOTER) keeps 2 in the low bits and adds bit 31.
            // getType then returns FOOTER and getValue returns 2. A value above ~TYPE_MASK loses
            // its top bits.
            int size = value & ~TYPE_MASK;
            return size | (mode & TYPE_MASK);
        }

        @SuppressLint("WrongConstant")
        public static int getType(int viewType) {
            return TYPE_MASK & viewType;
        }

        public static int getValue(int viewType) {
            return ~TYPE_MASK & viewType;
        }
    }
}
