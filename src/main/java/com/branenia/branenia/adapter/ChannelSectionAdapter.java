/*
 * Edits the names of channels that are grouped under section headers, one EditText per item row,
 * writing each edit straight back into its ChannelSectionEntity. Header rows show the entity's
 * header text, and item rows show its newName. Each item row attaches a fresh TextWatcher that
 * trims the text into the bean, notifies the optional listener, strips leading whitespace and caps
 * the length at 30 characters.
 */
package com.branenia.branenia.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.logging.util.AppLogger;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.branenia.model.ChannelSectionEntity;
import com.mivira.framework.utils.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChannelSectionAdapter extends BaseSectionQuickAdapter<ChannelSectionEntity, BaseViewHolder> {

    /**
     * Stays null when the three-argument constructor is used, so afterTextChanged checks it before
     * calling.
     */
    private NameChangeListener listener;

    /**
     * @param layoutResId      The layout resource id of each item.
     * @param sectionHeadResId The section head layout id for each item
     */
    public ChannelSectionAdapter(int layoutResId, int sectionHeadResId, List<ChannelSectionEntity> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    public ChannelSectionAdapter(int layoutResId, int sectionHeadResId, List<ChannelSectionEntity> data, NameChangeListener listener) {
        this(layoutResId, sectionHeadResId, data);
        this.listener = listener;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, ChannelSectionEntity item) {
        bindHeader(helper, item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChannelSectionEntity item) {
        bindItem(helper, item);
    }

    protected void bindHeader(BaseViewHolder helper, ChannelSectionEntity bean) {
        helper.setText(R.id.tv_name, bean.header);
    }

    protected void bindItem(BaseViewHolder helper, ChannelSectionEntity bean) {
        final EditText mEtName = helper.getView(R.id.et_name);
        if (!StringUtils.isEmpty(bean.sectionHeader))
            mEtName.setHint(bean.sectionHeader + " " + (bean.index + 1));
        // Recycled rows keep their EditText, and the previous row's watcher is stored under the
        // view's tag. It must be removed first, or the setText below would write this text into
        // the old row's bean.
        Object oldWatcher = mEtName.getTag(R.id.et_name);
        if (oldWatcher instanceof TextWatcher)
            mEtName.removeTextChangedListener((TextWatcher) oldWatcher);
        // The text is set before the new watcher is added, so filling the row does not count as a
        // user edit or notify the listener.
        mEtName.setText(bean.newName.trim());
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                AppLogger.log(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppLogger.log(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // The bean and listener are updated before the whitespace and length edits below,
                // and those edits call this watcher again on the changed text.
                bean.newName = str.trim();
                if (listener != null) listener.onChanged();
                // strip leading whitespace
                Matcher m = Pattern.compile("^\\s+").matcher(str);
                while (m.find()) {
                    s.replace(m.start(), m.end(), "");
                }

                // limit the name to 30 characters
                int strLength = s.toString().length();
                if (strLength > 30) {
                    // Text of 35 characters has positions 30 to 35 deleted, which leaves the first
                    // 30.
                    s.delete(30, strLength);
                }
            }
        };
        mEtName.addTextChangedListener(watcher);
        mEtName.setTag(R.id.et_name, watcher);
    }

    public interface NameChangeListener {
        void onChanged();
    }
}
