package com.zenribex.nas.model;

import com.zenribex.nas.ui.widget.tagview.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a tag list in one Serializable object for fragment arguments and results.
 */
public class PassingTagList implements Serializable {

    private List<Tag> tags;

    public PassingTagList(List<Tag> tags) {
        this.tags = tags;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
