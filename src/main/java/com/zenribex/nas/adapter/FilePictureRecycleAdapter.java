/*
 * Feeds a RecyclerView grid of photos and videos grouped under dated headers, where each list
 * position holds either a header or one picture. The layout comes from two caller-supplied lists:
 * mGroupTitlePos holds the header positions, and mGroupDataPos maps every list position to its
 * group index in getDataSource(). Binding, tap handlers and selectRange all turn a position into a
 * group and a child the same way. Sections are runs of groups sharing a unitGroupId and are
 * recomputed by notifyData or notifyRangeData. Selection lives in each DMFile.selected flag and in
 * mSelected, and mState decides whether a tap opens a picture or toggles it.
 */
package com.zenribex.nas.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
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
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.model.PicGroup;
import com.zenribex.nas.ui.widget.FilePictureRecycleView;
import com.zenribex.nas.ui.widget.PicImageView;
import com.zenribex.nas.ui.widget.quickscroll.Scrollable;
import com.zenribex.nas.util.GlideUtil;
import com.zenribex.nas.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.yokeyword.fragmentation.kit.Kits;
import me.yokeyword.fragmentation.kit.KnifeKit;

public class FilePictureRecycleAdapter extends BaseRecycleAdapter<PicGroup, RecyclerView.ViewHolder> implements Scrollable {
    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates the header row for
     * ITEM_HEADER and the picture row for any other value.
     */
    public static final int ITEM_HEADER = 10000;
    public static final int ITEM_CONTENT = 10001;

    private List<DMFile> allDataResoure;
    private final Context mContext;
    private LayoutInflater mInflater;
    private int screenWith;
    /**
     * Side length in pixels of each square picture cell, set by setItemSize and applied on every
     * bind.
     */
    private int width;
    private List mGroupDataPos;//每个列表位置对应的数据所在组
    private List mGroupTitlePos;//组标题所在的列表位置
    /**
     * Mode flag: 1 hides every check icon and makes a tap open the picture. Any other value shows
     * the icons and makes a tap toggle selection. 3 also sets edit state 3 on the icon and skips
     * resetPic.
     */
    private int mState = 1;
    private long mLastUnitGroupId = -1;
    private OnPhotoItemClickListener listener;
    /**
     * Start index in the group list of each section, where a section is a run of consecutive
     * groups with the same unitGroupId.
     */
    private int[] mSectionIndices;
    private String[] mSectionLetters;
    /**
     * List positions of selected pictures, filled by selectRange and by the header select-all
     * click.
     */
    private HashSet<Integer> mSelected;
    /**
     * When true, tapping a picture always reports a click, and only the check icon's own listener
     * toggles selection.
     */
    private boolean isUploadPage;


    public FilePictureRecycleAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Indices must be computed before letters, because getSectionLetters sizes and indexes its
        // result from mSectionIndices.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        mSelected = new HashSet<>();
        mGroupDataPos = new ArrayList<>();
        mGroupTitlePos = new ArrayList<>();
        allDataResoure = new ArrayList<>();

        // screenWith is read once here, and setItemSize reuses it, so later width changes need a
        // new adapter.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dpy = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dpy);
        screenWith = dpy.widthPixels;
        setItemSize(4);
    }

       @Override
       public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
           RecyclerView.ViewHolder viewHolder;
           View itemView;
           if (viewType == ITEM_HEADER) {
               itemView = mInflater.inflate(R.layout.item_pic_recycleview_header, parent, false);
               viewHolder = new ItemViewHeader(itemView);
           } else {
               itemView = mInflater.inflate(R.layout.item_pic_recycle_view, parent, false);
               viewHolder = new ItemViewHolder(itemView);
           }

           return viewHolder;
       }

    /**
     * 用来获取position对应的数据
     *
     * @param position
     * @return
     */
    public DMFile getPositionDMFile(int position) {
        List<PicGroup> listData = getDataSource();
        DMFile mFile;
        // A position beyond the map yields null. Otherwise the group comes from mGroupDataPos, and
        // the child index is the distance from the group's first mapped position minus one, so
        // that first position counts as the header slot. For example, with mGroupDataPos
        // [0,0,0,1,1], position 2 gives group 0, first index 0 and child 2-0-1 = 1.
        if (position >= mGroupDataPos.size()) {
            mFile = null;
        } else {
            int contentIndex = (Integer) mGroupDataPos.get(position);//数据所在组
            int dataPos = mGroupDataPos.indexOf(contentIndex);//数据的位置
            dataPos = position - dataPos - 1;//child position
            // Out-of-range results are clamped to the first or last existing child, and the group
            // to the last group, instead of throwing, so a map that disagrees with the data
            // returns a neighbouring file.
            if (dataPos < 0) dataPos = 0;

            if (contentIndex >= listData.size()) contentIndex = listData.size() - 1;
            if (dataPos >= listData.get(contentIndex).list.size())
                dataPos = listData.get(contentIndex).list.size() - 1;

            mFile = listData.get(contentIndex).list.get(dataPos);
        }
        return mFile;
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            if (mState == 3) {
                itemViewHolder.ivIcon0.setEditState(3);
            } else {
                itemViewHolder.ivIcon0.setEditState(1);
            }

            itemViewHolder.ivIcon0.setIcon(itemViewHolder.ivOperation0);
            // New listeners are attached on every bind and capture this adapter position; they
            // look the group up in mGroupDataPos again when fired.
            itemViewHolder.ivIcon0.setOnLongClickListener(new PicItemLongClickListener(position));
            // On the upload page a picture tap only reports a click and the check icon toggles
            // selection; elsewhere the tap does one or the other depending on mState.
            if (isUploadPage) {
                itemViewHolder.ivIcon0.setOnClickListener(new UploadPicItemClickListener(position));
                itemViewHolder.ivOperation0.setOnClickListener(new SelecterIconClickListener(position, itemViewHolder.ivIcon0));
            } else {
                itemViewHolder.ivIcon0.setOnClickListener(new PicItemClickListener(position));
            }

            List<PicGroup> listData = getDataSource();
            // Same position-to-group arithmetic as getPositionDMFile, except that an oversized
            // position is clamped to the last mapped one instead of giving null.
            if (position >= mGroupDataPos.size()) position = mGroupDataPos.size() - 1;
            int contentIndex = (Integer) mGroupDataPos.get(position);
            int dataPos = mGroupDataPos.indexOf(contentIndex);
            dataPos = position - dataPos - 1;//child position
            if (dataPos < 0) dataPos = 0;

            if (contentIndex >= listData.size()) contentIndex = listData.size() - 1;
            if (dataPos >= listData.get(contentIndex).list.size())
                dataPos = listData.get(contentIndex).list.size() - 1;

            loadData2Holder(itemViewHolder, listData.get(contentIndex), listData.get(contentIndex).list.get(dataPos));
        } else {
            List<PicGroup> listData = getDataSource();
            // The n-th entry of mGroupTitlePos belongs to group n of the data source, so the
            // header's index in that list is its group index.
            int contentIndex = mGroupTitlePos.indexOf(position);
            loadData2Header((ItemViewHeader) holder, listData, contentIndex);
        }

    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindItemHolder(holder, position, payloads);
    }

    @Override
    public int getItemViewType(int position) {
        // Integer.valueOf makes contains compare against the boxed positions held in the raw list.
        if (mGroupTitlePos.contains(Integer.valueOf(position))) return ITEM_HEADER;

        return ITEM_CONTENT;
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever rows are inserted or
        // removed before it.
        return position;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.piv_line_icon0)
        PicImageView ivIcon0;
        @BindView(R.id.iv_line_operatinobtn0)
        ImageView ivOperation0;
        @BindView(R.id.iv_public0)
        ImageView ivPublic0;
        @BindView(R.id.rl_line_picitem0)
        RelativeLayout rlPicItem0;
        @BindView(R.id.iv_video0)
        ImageView ivVideo0;

        public ItemViewHolder(View convertView) {
            super(convertView);
            KnifeKit.bind(this, convertView);
        }
    }

    /**
     * One group header: the date text and the group select-all icon.
     */
    class ItemViewHeader extends RecyclerView.ViewHolder {
        @BindView(R.id.text1)
        TextView text;
        @BindView(R.id.iv_line_choose_group)
        ImageView iv_line_choose_group;

        public ItemViewHeader(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }

    /**
     * 加载图片数据到Holder
     *
     * @param holder
     * @param mPictrueGroup
     * @param mFiles
     */
    private void loadData2Holder(final ItemViewHolder holder, PicGroup mPictrueGroup, DMFile mFiles) {
        // Resizing before loading keeps the cell square at the current column width.
        resetImageRLSize(holder.rlPicItem0, width);
        int unitGroupId = mPictrueGroup.unitGroupId;
        int unitId = mPictrueGroup.unitId;
        holder.ivIcon0.setVisibility(View.VISIBLE);
        holder.ivOperation0.setVisibility(View.VISIBLE);
        // The PicImageView keeps the group ids and the file, and the tap listeners read these back
        // from the view.
        loadImageDate(holder.ivIcon0, unitId, unitGroupId, mFiles, 0);
        imgIsChoose(holder.ivOperation0, mFiles.selected);
        getThumbnail(mFiles, holder.ivIcon0);
        if (mFiles.selected) {

        }

        // The public badge shows only when the file's bucket id equals the app's public uid.
        if (mFiles.mBucketId == App.getInstance().getPublicUid()) {
            holder.ivPublic0.setVisibility(View.VISIBLE);
        } else {
            holder.ivPublic0.setVisibility(View.GONE);
        }

        if (mFiles.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {
            holder.ivVideo0.setVisibility(View.VISIBLE);
        } else {
            holder.ivVideo0.setVisibility(View.GONE);
        }

        if (mState != 3) {
            holder.ivIcon0.resetPic();
        }
    }

    /**
     * 加载Header数据
     *
     * @param holder
     * @param mDatas
     * @param position
     */
    private void loadData2Header(final ItemViewHeader holder, final List<PicGroup> mDatas, final int position) {
        // position is a group index, not a list position; an index past the data returns early and
        // leaves the header's old text and icon in place.
        if (position >= mDatas.size()) {
            return;
        }
        String date = mDatas.get(position).date;
        holder.text.setText(date);
        // State 1 hides and clears the select-all icon. Other states show it, selected only when
        // every file in the header's whole section is selected.
        if (mState == 1) {
            holder.iv_line_choose_group.setVisibility(View.GONE);
            holder.iv_line_choose_group.setSelected(false);
        } else {
            // posPre is the first group sharing this header's unitGroupId, and posNext is the
            // start of the next section or the data size. For example, with section starts [0,2,5]
            // and posPre 2, getSectionForPosition gives 1, so posNext is getPositionForSection(2)
            // = 5.
            long headerId = getHeaderId(position);
            int posPre = 0;
            int t;
            for (t = 0; t < mDatas.size(); t++) {
                if (mDatas.get(t).unitGroupId == headerId) {
                    posPre = t;
                    break;
                }
            }
            int indexGroup = getSectionForPosition(posPre);
            int posNext;
            if (indexGroup >= mSectionIndices.length - 1) {
                posNext = mDatas.size();
            } else {
                indexGroup = indexGroup + 1;
                posNext = getPositionForSection(indexGroup);
            }

            // Groups with no files leave allChoose true, so a section of empty groups shows as
            // selected.
            boolean allChoose = true;
            for (t = posPre; t < posNext; t++) {
                PicGroup p = mDatas.get(t);
                for (int j = 0; j < p.list.size(); j++) {
                    if (!p.list.get(j).selected) {
                        allChoose = false;
                        break;
                    }
                }
                if (!allChoose) {
                    break;
                }
            }

            if (allChoose) {
                holder.iv_line_choose_group.setSelected(true);
            } else {
                holder.iv_line_choose_group.setSelected(false);
            }
            holder.iv_line_choose_group.setVisibility(View.VISIBLE);
            holder.iv_line_choose_group.setSelected(allChoose);
            holder.iv_line_choose_group.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isSelected;
                    // The new state is the inverse of the icon's current state, not recomputed
                    // from the files.
                    if (!holder.iv_line_choose_group.isSelected()) {
                        isSelected = true;
                    } else {
                        isSelected = false;
                    }
                    holder.iv_line_choose_group.setSelected(isSelected);
                    // Only the tapped group is updated; the break below ends the loop once it is
                    // handled.
                    for (int i = 0; i < mDatas.size(); i++) {
                        PicGroup p = mDatas.get(i);
                        if (i != position) {
                            continue;
                        }
                        for (int j = 0; j < p.list.size(); j++) {
                            p.list.get(j).selected = isSelected;
                            if (isSelected) {
                                // mSelected holds list positions: the group's first mapped
                                // position plus j plus one, matching the child arithmetic used on
                                // bind. For example, if group 1 first appears at position 3, its
                                // child 0 is stored as 4.
                                mSelected.add(mGroupDataPos.indexOf(position) + j + 1);
                            } else {
                                mSelected.remove(mGroupDataPos.indexOf(position) + j + 1);
                            }

                        }
                        if (listener != null) {
                            listener.OnPhotoGroupSelectedChange(isSelected, p);
                        }
                        break;
                    }
                    // A full refresh redraws every check icon and header from the updated flags.
                    notifyDataSetChanged();



                }
            });

        }
    }


    /**
     * 重置ImageView大小
     *
     * @param rl
     * @param width
     */
    private void resetImageRLSize(RelativeLayout rl, int width) {
        // The cast requires rl's parent to be a LinearLayout; any other parent type throws
        // ClassCastException.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rl.getLayoutParams();
        param.height = width;
        param.width = width;
        rl.setLayoutParams(param);
    }

    /**
     * 设置图片View对应的数据
     *
     * @param imageView
     * @param unitId
     * @param unitGroupId
     * @param file
     * @param idInLine
     */
    private void loadImageDate(PicImageView imageView, int unitId, int unitGroupId, DMFile file, int idInLine) {
        imageView.setUnitId(unitId);
        imageView.setUnitGroupId(unitGroupId);
        imageView.setDMFile(file);
        imageView.setIdInLine(idInLine);
    }

    /**
     * Glide加载缩略图
     *
     * @param file
     * @param img
     */
    private void getThumbnail(final DMFile file, ImageView img) {
               Object model = null;
               int placeHolder = R.drawable.ready_to_loading_image;//正在加载的图片
               int errorIcon = R.drawable.ready_to_loading_image;//加载失败的图片


        // Chooses what Glide loads. A local picture loads as a File and a local video as a file
        // Uri. A remote picture or video uses the Glide cache entry keyed by name and size when
        // one exists, otherwise FileOperationHelper's thumbnail path. Any other remote type loads
        // the placeholder drawable itself, and a local file of another type leaves model null.
        if (file.mLocation == DMFile.LOCATION_LOCAL) {
            if (file.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                File dmFile = new File(file.mPath);
                //模型数据加载本地图片
                model = dmFile;
            } else if (file.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {


                model = Uri.fromFile(new File(file.mPath));
                // Videos fall back to the video icon on error; everything else falls back to the
                // loading image.
                errorIcon = R.drawable.icon_video;//加载失败的图片

            }
        } else {
            if (file.mType == DMFileCategoryType.E_PICTURE_CATEGORY) {
                // The cache key joins the file name and size with a dash; for example, a 2048-byte
                // IMG1.jpg is looked up as IMG1.jpg-2048.
                if (GlideUtil.haveCache(mContext, file.getName() + "-" + file.getSize(), false)) {
                    model = "file://" + GlideUtil.getCache(mContext, file.getName() + "-" + file.getSize(), false);
                } else {
                    model = FileOperationHelper.getInstance().getThumbFullPath(file);
                }

            } else if (file.mType == DMFileCategoryType.E_VIDEO_CATEGORY) {


                if (GlideUtil.haveCache(mContext, file.getName() + "-" + file.getSize(), false)) {
                    model = "file://" + GlideUtil.getCache(mContext, file.getName() + "-" + file.getSize(), false);
                } else {
                    model = FileOperationHelper.getInstance().getThumbFullPath(file);
                }

                errorIcon = R.drawable.icon_video;//加载失败的图片
            } else {
                model = R.drawable.ready_to_loading_image;//正在加载的图片
            }
        }

        // Every thumbnail is decoded at 200x200 and centre-cropped; DiskCacheStrategy.RESULT keeps
        // the transformed result on disk.
        Glide.with(mContext)
                .load(model)
                .override(200, 200)
                .centerCrop()
                .placeholder(placeHolder)
                .error(errorIcon)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(img);

    }




    /**
     * 通过position 处理获取当前组的headerID
     *
     * @param position
     * @return
     */
       public long getHeaderId(int position) {
           // position indexes the group list directly, so out-of-range values throw.
           List<PicGroup> listData = getDataSource();
           return listData.get(position).unitGroupId;
       }

    /**
     * 图片选择Check标志
     *
     * @param operView
     * @param isSelsect
     */
       private void imgIsChoose(ImageView operView, boolean isSelsect) {
           if (mState == 1) {
               operView.setVisibility(View.GONE);
               operView.setSelected(false);
           } else {
               operView.setVisibility(View.VISIBLE);
               operView.setSelected(isSelsect);
           }
       }

       /**
        * 根据分区索引的range快速定位
        *
        * @param section section
        * @return int
        */
       public int getPositionForSection(int section) {
           // Out-of-range sections are clamped to the first or last section. This needs at least
           // one section, since an empty array has no entry to return.
           if (section >= mSectionIndices.length) {
               section = mSectionIndices.length - 1;
           } else if (section < 0) {
               section = 0;
           }
           return mSectionIndices[section];
       }

    @Override
    public String getIndicatorForPosition(int childposition, int groupposition) {
        List<PicGroup> listData = getDataSource();
        mGroupDataPos.get(childposition);
        // childposition is used as a group index, clamped to the last group, and the indicator
        // text is that group's date.
        return listData.get((childposition>=listData.size())?(listData.size() - 1):childposition).getDate();
    }

       @Override
       public int getScrollPosition(int childposition, int groupposition) {
           // Only the child position is scrolled to; the group position is ignored.
           return childposition;//不支持GroupId
       }

       /**
        * 计算section index的方法
        *
        * @param position position
        * @return int
        */
       public int getSectionForPosition(int position) {
           // Returns the section whose start is the last one at or before position. For example,
           // with starts [0,2,5], position 3 gives 1 and position 7 gives 2. With no sections it
           // returns -1.
           for (int i = 0; i < mSectionIndices.length; i++) {
               if (position < mSectionIndices[i]) {
                   return i-1;
               }
           }
           return mSectionIndices.length - 1;
       }

       /**
        * @return返回分区的标识（字母或文字）
        */
       public Object[] getSections() {
           return mSectionLetters;
       }

    /**
     * 刷新数据
     */
    public void notifyData() {
        // Both refreshes recompute indices before letters, as the constructor does. Neither
        // touches mGroupTitlePos or mGroupDataPos, which binding expects to already match the new
        // data.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    public void notifyRangeData() {
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        // Rebinds every row in place rather than signalling a full data-set change.
        notifyItemRangeChanged(0, getItemCount());
    }

       /**
        * 照片点击、选中回调
        */
       public interface OnPhotoItemClickListener {
           /**
            * 照片item点击
            *
            * @param file 被点击对应的DMFile
            * @param unitGroupId 当前照片所在组的unitGroupId
            * @param positionInGroup 当前照片所在组的位置
            */
           void OnPhotoItemClick(DMFile file, int unitGroupId, int positionInGroup);

           /**
            * 照片组全选点击
            *
            * @param isSelected 组全选状态
            * @param group 被点击对应的PicGroup
            */
           void OnPhotoGroupSelectedChange(boolean isSelected, PicGroup group);

           /**
            * 照片item选中点击
            *
            * @param file 被点击对应的DMFile
            * @param unitGroupId 当前照片所在组的unitGroupId
            * @param positionInGroup 当前照片所在组的位置
            * @param itemPos 被点击item的位置
            */
           void OnPhotoCheckedChange(DMFile file, int unitGroupId, int positionInGroup, int itemPos);

           /**
            * 照片item长按
            *
            * @param file 被点击对应的DMFile
            * @param unitGroupId 当前照片所在组的unitGroupId
            * @param positionInGroup 当前照片所在组的位置
            * @param itemPos 被点击item的位置
            */

           void OnPhotoItemLongClick(DMFile file, int unitGroupId, int positionInGroup, int itemPos);
       }

       /**
        * 设置分区的索引标识
        *
        * @return int[]
        */
       public int[] getSectionIndices() {
           // A new section starts wherever a group's unitGroupId differs from the one before it;
           // for example, ids [5,5,7,7,7,9] give [0,2,5]. A null or empty data source gives an
           // empty array.
           List<PicGroup> listData = getDataSource();
           if (listData != null && listData.size() > 0) {
               ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
               long lastDateParentId = -1;
               int i = 0;
               int length = listData.size();
               lastDateParentId = listData.get(0).unitGroupId;
               sectionIndices.add(0);
               for (i = 1; i < length; i++) {
                   if (listData.get(i).unitGroupId != lastDateParentId) {
                       lastDateParentId = listData.get(i).unitGroupId;
                       sectionIndices.add(i);
                   }
               }
               int[] sections = new int[sectionIndices.size()];
               for (i = 0; i < sectionIndices.size(); i++) {
                   sections[i] = sectionIndices.get(i);
               }
               return sections;
           } else {
               return new int[0];
           }
       }

       /**
        * 获取区域内容文字
        *
        * @return String[]
        */
       private String[] getSectionLetters() {
           List<PicGroup> listData = getDataSource();
           String[] letters = new String[mSectionIndices.length];
           for (int i = 0; i < mSectionIndices.length; i++) {
               // Each letter is the date of the section's first group.
               letters[i] = listData.get(mSectionIndices[i]).date;
           }
           return letters;
       }

    /**
     * Group标题的位置便于调整数据和position的关系
     *
     * @param mGroupTitlePos
     */
    public void setmGroupTitlePos(List mGroupTitlePos) {
        // Stored by reference, so later changes to the caller's list show up here directly.
        this.mGroupTitlePos = mGroupTitlePos;
    }

    /**
     * 判断pos是否是Group标题
     *
     * @param pos
     * @return
     */
    public boolean isGroupTitlePos(int pos) {
        // A null title list counts as having no headers.
        return mGroupTitlePos != null && mGroupTitlePos.contains(pos);
    }

    /**
     * 记录Group中数据集合的pos对应其在ListData数据中的位置
     *
     * @param mGroupDataPos
     */
    public void setmGroupDataPos(List mGroupDataPos) {
        // Entry i is the group index for list position i, header positions included. The
        // arithmetic elsewhere treats the first index holding a group as that group's header slot.
        this.mGroupDataPos = mGroupDataPos;
    }

    public List<Integer> getmGroupDataPos() {
        return mGroupDataPos;
    }

    public int getState() {
        return mState;
    }

    public void setState(int mState) {
        this.mState = mState;
    }

    /**
     * 转换数据位置等于Data的集合的位置
     *
     * @param dataPos
     * @return
     */
    public int dataPos2ListPos(int dataPos) {
        // Each header at or before the running position shifts it one further, so this relies on
        // ascending header positions. For example, with headers [0,3], data position 0 becomes 1,
        // and 2 becomes 3 after header 0 and then 4 after header 3.
        int listPos = dataPos;
        for (Object i : mGroupTitlePos) {
            if (i instanceof Integer && listPos >= ((Integer) i).intValue()) {
                listPos++;
            }
        }
        return listPos;
    }

    /**
     * OnItem点击事件
     */
    private class PicItemClickListener implements View.OnClickListener {
        int itemPos = -1;

        public PicItemClickListener(int pos) {
            itemPos = pos;
        }

        @Override
        public void onClick(View v) {
            int unitGroupId = ((PicImageView) v).getUnitGroupId();
            // Group and child are recomputed from mGroupDataPos at tap time, so they follow the
            // map as it stands then, not as it was at bind.
            int contentIndex = (Integer) mGroupDataPos.get(itemPos);//数据所在组
            int dataPos = mGroupDataPos.indexOf(contentIndex);//数据的位置
            int positionInGroup = itemPos - dataPos - 1;
            DMFile mFile = ((PicImageView) v).getDMFile();
            // In state 1 a tap opens the picture. The view's screen rect is stored in
            // FileOperationHelper.imageDataRect and recentDataView is cleared before
            // OnPhotoItemClick, which needs mContext to be an Activity. Its third argument is
            // itemPos minus the group index minus one.
            if (mState == 1) {
                if (listener != null) {
                    if (v instanceof PicImageView) {
                        FileOperationHelper.imageDataRect = ViewUtil.getViewRect((Activity) mContext, v, false);
                        FileOperationHelper.recentDataView.clear();
                    }
                    listener.OnPhotoItemClick(mFile, unitGroupId, itemPos - contentIndex - 1);
                }
            } else {
                ((PicImageView) v).getDMFile().selected = !((PicImageView) v).getDMFile().selected;
                // Here the file's flag has just been flipped. The check icon is updated directly
                // instead of rebinding, and mSelected is left unchanged.
                ImageView icon = ((PicImageView) v).getIcon();
                if (icon != null) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setSelected(((PicImageView) v).getDMFile().selected);
                }
                if (listener != null) {
                    listener.OnPhotoCheckedChange(mFile, unitGroupId, positionInGroup, itemPos);
                }
            }
        }
    }


    /**
     * OnItem点击事件
     */
    private class UploadPicItemClickListener implements View.OnClickListener {
        int itemPos = -1;

        public UploadPicItemClickListener(int pos) {
            itemPos = pos;
        }

        @Override
        public void onClick(View v) {
            // Reports OnPhotoItemClick in every state, with the same third argument as
            // PicItemClickListener; selection is left to the check icon's listener.
            int unitGroupId = ((PicImageView) v).getUnitGroupId();
            int contentIndex = (Integer) mGroupDataPos.get(itemPos);//数据所在组
            int dataPos = mGroupDataPos.indexOf(contentIndex);//数据的位置
            int positionInGroup = itemPos - dataPos - 1;
            DMFile mFile = ((PicImageView) v).getDMFile();
            if (listener != null) {
                listener.OnPhotoItemClick(mFile, unitGroupId, itemPos - contentIndex - 1);
            }
        }
    }

    /**
     * OnItem长按事件
     */
    private class PicItemLongClickListener implements View.OnLongClickListener {
        int itemPos = -1;

        public PicItemLongClickListener(int pos) {
            itemPos = pos;
        }

        @Override
        public boolean onLongClick(View v) {
            int unitGroupId = ((PicImageView) v).getUnitGroupId();
            int contentIndex = (Integer) mGroupDataPos.get(itemPos);//数据所在组
            int dataPos = mGroupDataPos.indexOf(contentIndex);//数据的位置
            int positionInGroup = itemPos - dataPos - 1;
            DMFile mFile = ((PicImageView) v).getDMFile();
            // Long presses are reported only in state 1; returning false leaves the event
            // unconsumed.
            if (mState == 1) {
                if (listener != null) {
                    listener.OnPhotoItemLongClick(mFile, unitGroupId, positionInGroup, itemPos);
                }
            }
            return false;
        }
    }


    /**
     * 供照片选择页面使用，监听图片multichoice事件 包括按住滑动操作
     *
     * @param start   滑动开始范围
     * @param end     滑动结束范围
     * @param selects 滑动操作是否选中了图片
     */
    public void selectRange(int start, int end, boolean selects) {
        for (int i = start; i <= end; i++) {

            // The loop stops at the first header position. It also stops at the end of the
            // position map unless FilePictureRecycleView.isLoadMore() is true, in which case the
            // check below ends it.
            if (isGroupTitlePos(i) || (i >= mGroupDataPos.size() && !FilePictureRecycleView.isLoadMore())) {
                break;
            }

            final int pi = i;

            // A negative position returns at once and skips the final range refresh.
            if (pi < 0) {
                return;
            }
            if (pi >= mGroupDataPos.size()) {
                break;
            }
            int contentIndex = (Integer) mGroupDataPos.get(pi);//数据所在组
            int dataPos = mGroupDataPos.indexOf(contentIndex);//数据的位置

            dataPos = pi - dataPos - 1;//child position

            // Refreshes the group's first mapped position, the slot the group's arithmetic treats
            // as its header.
            notifyItemChanged(mGroupDataPos.indexOf(contentIndex));
            if (selects) {
                // Flags change only when the group and child exist in the data, and mSelected
                // records the list position pi.
                if (contentIndex < getDataSource().size() && dataPos < getDataSource().get(contentIndex).list.size()) {
                    mSelected.add(pi);
                    getDataSource().get(contentIndex).list.get(dataPos).selected = true;
                }
            } else {
                if (contentIndex < getDataSource().size() && dataPos < getDataSource().get(contentIndex).list.size()) {
                    mSelected.remove(pi);
                    getDataSource().get(contentIndex).list.get(dataPos).selected = false;
                }
            }
        }
        // The count is end - start + 1; for example, start 4 and end 9 refresh six rows, including
        // any past where the loop stopped.
        notifyItemRangeChanged(start, end - start + 1);
    }

    /**
     * 选中的位置集合
     *
     * @return
     */
    public HashSet<Integer> getSelections() {
        // Returns the live set, so changes made by callers affect this adapter.
        return mSelected;
    }

    public void setSelections(HashSet mSelected) {
        this.mSelected = mSelected;
    }


    /**
     * 供照片选择页面使用，监听选择图标点击事件
     */
    private class SelecterIconClickListener implements View.OnClickListener {
        int itemPos = -1;
        PicImageView picImageView;

        public SelecterIconClickListener(int pos, PicImageView imageView) {
            itemPos = pos;
            picImageView = imageView;
        }

        @Override
        public void onClick(View v) {
            // Uses the picture view captured at bind rather than the tapped icon, and toggles in
            // every state. Like the picture tap, it updates only the file flag and the icon, not
            // mSelected.
            int unitGroupId = picImageView.getUnitGroupId();
            int contentIndex = (Integer) mGroupDataPos.get(itemPos);//数据所在组
            int dataPos = mGroupDataPos.indexOf(contentIndex);//数据的位置
            int positionInGroup = itemPos - dataPos - 1;
            DMFile mFile = picImageView.getDMFile();
            picImageView.getDMFile().selected = !picImageView.getDMFile().selected;

            ImageView icon = picImageView.getIcon();
            if (icon != null) {
                icon.setVisibility(View.VISIBLE);
                icon.setSelected(picImageView.getDMFile().selected);
            }
            if (listener != null) {
                listener.OnPhotoCheckedChange(mFile, unitGroupId, positionInGroup, itemPos);
            }
        }
    }

    /**
     * 供照片选择页面使用
     *
     * @param isUploadPage
     */
    public void setIsUploadPage(boolean isUploadPage) {
        this.isUploadPage = isUploadPage;
    }

    public void setOnPhotoItemClickListener(OnPhotoItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置Item图片大小
     *
     * @param spanSize
     */
    public void setItemSize(int spanSize) {
        // Column width after 10dp of total padding, using integer division. For example, a 1080px
        // screen at density 3 with 4 columns gives (1080 - 30) / 4 = 262.
        width = (screenWith - Kits.Dimens.dpToPxInt(mContext, 10.0F)) / spanSize;
    }

    /**
     * 存储所有数据
     *
     * @param datas
     */
    public void setAllDataResour(List<DMFile> datas) {
        // Null is ignored; otherwise the contents are copied, so later changes to datas do not
        // reach this list.
        if (datas != null) {
            allDataResoure.clear();
            allDataResoure.addAll(datas);
        }
    }

    /**
     * Returns the adapter's own list rather than a copy.
     */
    public List<DMFile> getAllDataResoure() {
        return allDataResoure;
    }


}
