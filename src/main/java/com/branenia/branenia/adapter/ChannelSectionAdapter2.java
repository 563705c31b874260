/*
 * Binds a sectioned list of channel selections: header rows show the entity's header text, and
 * child rows show the name of the wrapped device. Both kinds of row have a radio button that
 * reflects the entity's selected flag. The button is registered as a child-click target, so
 * selection changes reach whoever listens for item child clicks on this adapter.
 */
package com.branenia.branenia.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.branenia.model.ChannelSelectEntity;

import java.util.List;

public class ChannelSectionAdapter2 extends BaseSectionQuickAdapter<ChannelSelectEntity, BaseViewHolder> {


    private boolean headerEnabled = true;

    public ChannelSectionAdapter2(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    /**
     * Delegates layouts and data to the three-argument constructor first, then assigns the header
     * flag.
     */
    public ChannelSectionAdapter2(int layoutResId, int sectionHeadResId, List<ChannelSelectEntity> data, boolean headerEnabled) {
        this(layoutResId, sectionHeadResId, data);
        this.headerEnabled = headerEnabled;
    }


    @Override
    protected void convert(BaseViewHolder helper, ChannelSelectEntity item) {
        bindItem(helper, item);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, ChannelSelectEntity item) {
        bindHeader(helper, item);
    }

    protected void bindHeader(BaseViewHolder helper, ChannelSelectEntity item) {
        helper.setText(R.id.tv_name, item.header);
        helper.setChecked(R.id.radioButton, item.selected);
        helper.addOnClickListener(R.id.radioButton);
    }

    /**
     * Child rows read the name through the wrapped model t, so t must be non-null for every
     * non-header entity.
     */
    protected void bindItem(BaseViewHolder helper, ChannelSelectEntity item) {
        helper.setText(R.id.tv_name, item.t.getDevName());
        helper.setChecked(R.id.radioButton, item.selected);
        helper.addOnClickListener(R.id.radioButton);
    }
}
