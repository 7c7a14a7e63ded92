package com.zenribex.nas.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenribex.nas.R;

import java.util.List;

/**
 * The saved tag names, one row each. The base adapter moves a dragged tag within the list and
 * removes a swiped one, so getData is the live list in its current order.
 */
public class TagManagerAdapter extends BaseItemDraggableAdapter<String, BaseViewHolder> {

    public TagManagerAdapter(List<String> data) {
        super(R.layout.item_tag_manager, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_tag_name, item);
    }
}
