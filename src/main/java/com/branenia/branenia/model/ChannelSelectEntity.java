/*
 * Row model for a sectioned list adapter: each instance is either a header carrying a title or an
 * item wrapping a Channel, plus public selection, section and index fields set from outside.
 */
package com.branenia.branenia.model;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.branenia.model.protocol.Channel;

/**
 * Section row of a channel picker: a header (the (boolean, String) constructor) or a channel,
 * either of which can be selected.
 */
public class ChannelSelectEntity extends SectionEntity<Channel> {
    /**
     * Public and mutable; setSelected and direct writes both change it.
     */
    public boolean selected;
    /**
     * Only the three-argument constructor fills sectionHeader and index; the other constructors
     * leave them null and 0.
     */
    public String sectionHeader;
    public int index;

    public ChannelSelectEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public ChannelSelectEntity(Channel channel) {
        super(channel);
    }

    public ChannelSelectEntity(Channel channel, String sectionHeader, int index) {
        super(channel);
        this.sectionHeader = sectionHeader;
        this.index = index;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
