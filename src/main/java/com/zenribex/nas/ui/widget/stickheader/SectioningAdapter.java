package com.zenribex.nas.ui.widget.stickheader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that shows its data as sections of items, each with an optional header and
 * footer. A section with a header takes the adapter positions: header, ghost header, items, footer.
 * The ghost header is an empty row that StickyHeaderLayoutManager sizes like the header; it keeps
 * the header's place in the list while the header itself floats above it or sticks to the top.
 */
public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    static final int TYPE_HEADER = 0;
    static final int TYPE_GHOST_HEADER = 1;
    static final int TYPE_ITEM = 2;
    static final int TYPE_FOOTER = 3;

    /**
     * Low byte of a view type is the row kind, the rest the user type of that kind.
     */
    private static final int BASE_TYPE_MASK = 0xFF;

    /**
     * Position layout of one section, valid until the data is next changed.
     */
    private static class Section {
        int adapterPosition;
        boolean hasHeader;
        int numberOfItems;
        boolean hasFooter;
        int length;
    }

    private List<Section> sections;

    public SectioningAdapter() {
        // Every structural notification, including a plain notifyDataSetChanged() from a
        // subclass, makes the positions be worked out again from the data.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sections = null;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                sections = null;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                sections = null;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                sections = null;
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private int section;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public int getSection() {
            return section;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class GhostHeaderViewHolder extends ViewHolder {
        GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public int getSectionHeaderUserType(int sectionIndex) {
        return 0;
    }

    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        return 0;
    }

    public int getSectionFooterUserType(int sectionIndex) {
        return 0;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        throw new IllegalStateException("doesSectionHaveHeader is true but onCreateHeaderViewHolder is not implemented");
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType);

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerUserType) {
        throw new IllegalStateException("doesSectionHaveFooter is true but onCreateFooterViewHolder is not implemented");
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerUserType) {
    }

    private List<Section> getSections() {
        if (sections == null) {
            sections = new ArrayList<>();
            int position = 0;
            int count = getNumberOfSections();
            for (int s = 0; s < count; s++) {
                Section section = new Section();
                section.adapterPosition = position;
                section.hasHeader = doesSectionHaveHeader(s);
                section.numberOfItems = getNumberOfItemsInSection(s);
                section.hasFooter = doesSectionHaveFooter(s);
                section.length = (section.hasHeader ? 2 : 0) + section.numberOfItems + (section.hasFooter ? 1 : 0);
                position += section.length;
                sections.add(section);
            }
        }
        return sections;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : getSections()) {
            count += section.length;
        }
        return count;
    }

    /**
     * Section that holds the row at adapterPosition, or -1 for a position outside every section.
     */
    public int getSectionForAdapterPosition(int adapterPosition) {
        List<Section> list = getSections();
        for (int s = 0; s < list.size(); s++) {
            Section section = list.get(s);
            if (adapterPosition >= section.adapterPosition && adapterPosition < section.adapterPosition + section.length) {
                return s;
            }
        }
        return -1;
    }

    /**
     * Index among the section's items of the row at adapterPosition. Header and ghost header
     * rows come before item 0, so they give negative values.
     */
    public int getPositionOfItemInSection(int sectionIndex, int adapterPosition) {
        Section section = getSections().get(sectionIndex);
        return adapterPosition - section.adapterPosition - (section.hasHeader ? 2 : 0);
    }

    /**
     * Adapter position of the section's header row, or -1 when the section has none.
     */
    int getAdapterPositionForSectionHeader(int sectionIndex) {
        Section section = getSections().get(sectionIndex);
        return section.hasHeader ? section.adapterPosition : -1;
    }

    private int getAdapterPositionForSectionItem(int sectionIndex, int itemIndex) {
        Section section = getSections().get(sectionIndex);
        return section.adapterPosition + (section.hasHeader ? 2 : 0) + itemIndex;
    }

    static int getBaseViewType(int viewType) {
        return viewType & BASE_TYPE_MASK;
    }

    @Override
    public int getItemViewType(int position) {
        int sectionIndex = getSectionForAdapterPosition(position);
        Section section = getSections().get(sectionIndex);
        int offset = position - section.adapterPosition;
        int baseType;
        int userType;
        if (section.hasHeader && offset == 0) {
            baseType = TYPE_HEADER;
            userType = getSectionHeaderUserType(sectionIndex);
        } else if (section.hasHeader && offset == 1) {
            baseType = TYPE_GHOST_HEADER;
            userType = 0;
        } else if (section.hasFooter && offset == section.length - 1) {
            baseType = TYPE_FOOTER;
            userType = getSectionFooterUserType(sectionIndex);
        } else {
            baseType = TYPE_ITEM;
            userType = getSectionItemUserType(sectionIndex, offset - (section.hasHeader ? 2 : 0));
        }
        return (userType << 8) | baseType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int userType = viewType >> 8;
        switch (getBaseViewType(viewType)) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, userType);
            case TYPE_GHOST_HEADER:
                // Its height is set by the layout manager to the height of the header it stands for.
                View ghost = new View(parent.getContext());
                ghost.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new GhostHeaderViewHolder(ghost);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, userType);
            default:
                return onCreateItemViewHolder(parent, userType);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int sectionIndex = getSectionForAdapterPosition(position);
        holder.section = sectionIndex;
        int userType = holder.getItemViewType() >> 8;
        switch (getBaseViewType(holder.getItemViewType())) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((HeaderViewHolder) holder, sectionIndex, userType);
                break;
            case TYPE_GHOST_HEADER:
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder((FooterViewHolder) holder, sectionIndex, userType);
                break;
            default:
                onBindItemViewHolder((ItemViewHolder) holder, sectionIndex,
                        getPositionOfItemInSection(sectionIndex, position), userType);
                break;
        }
    }

    public void notifyAllSectionsDataSetChanged() {
        sections = null;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row of the section; the section must have kept its number of rows.
     */
    public void notifySectionDataSetChanged(int sectionIndex) {
        Section section = getSections().get(sectionIndex);
        notifyItemRangeChanged(section.adapterPosition, section.length);
    }

    /**
     * Call after the section was removed from the data. Falls back to a full refresh when the
     * removed section's rows are no longer known.
     */
    public void notifySectionRemoved(int sectionIndex) {
        if (sections == null || sectionIndex >= sections.size()) {
            notifyAllSectionsDataSetChanged();
            return;
        }
        Section section = sections.get(sectionIndex);
        notifyItemRangeRemoved(section.adapterPosition, section.length);
    }

    /**
     * Call after the item was added to the data.
     */
    public void notifySectionItemInserted(int sectionIndex, int itemIndex) {
        sections = null;
        notifyItemInserted(getAdapterPositionForSectionItem(sectionIndex, itemIndex));
    }

    /**
     * Call after the item was removed from the data.
     */
    public void notifySectionItemRemoved(int sectionIndex, int itemIndex) {
        // Rows before the section do not depend on the removed item, so the position can be
        // worked out from the data as it is now.
        notifyItemRemoved(getAdapterPositionForSectionItem(sectionIndex, itemIndex));
    }

    public void notifySectionItemChanged(int sectionIndex, int itemIndex) {
        notifyItemChanged(getAdapterPositionForSectionItem(sectionIndex, itemIndex));
    }
}
