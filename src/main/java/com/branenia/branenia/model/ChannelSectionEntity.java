/*
 * Wraps a Channel as an entry in a sectioned list, or builds a header entry with only a title. It
 * tracks a pending rename in newName, and changed() compares that name against the channel's
 * current name.
 */
package com.branenia.branenia.model;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.branenia.model.protocol.Channel;

public class ChannelSectionEntity extends SectionEntity<Channel> {
    public int index;
    public String sectionHeader;
    public String newName;

    public boolean changed() {
        // Header entries leave newName null, so this is false for them. For a channel entry it is
        // true only after newName has been edited away from getDevName().
        return newName != null && t != null && !newName.equals(t.getDevName());
    }

    public ChannelSectionEntity(Channel channel, String sectionHeader, int index) {
        super(channel);
        this.index = index;
        this.sectionHeader = sectionHeader;
        // Seeding newName with the current name keeps changed() false until the name is edited.
        this.newName = channel.getDevName();
    }

    public ChannelSectionEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public ChannelSectionEntity(Channel channel) {
        super(channel);
        this.newName = channel.getDevName();
    }
}
