/*
 * Shows scene settings as a sectioned list. Header entries go through convertHead to bindHeader,
 * which shows the entry's label. Normal entries go through convert to bindSettings, which shows an
 * action text and a name. The section base class decides which path each entry takes.
 */
package com.branenia.branenia.scene.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.branenia.model.scene.SceneSettingsEntity;
import com.branenia.model.scene.SceneAction;
import com.mivira.framework.utils.StringUtils;

import java.util.List;

public class SceneSettingsAdapter extends BaseSectionQuickAdapter<SceneSettingsEntity, BaseViewHolder> {

    public SceneSettingsAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SceneSettingsEntity item) {
        bindHeader(helper, item);
    }

    protected void bindHeader(BaseViewHolder holder, SceneSettingsEntity item) {
        // Resolves the label resource to text through the adapter's context before setting it.
        holder.setText(R.id.tv_action, mContext.getString(item.getLabel()));
    }

    @Override
    protected void convert(BaseViewHolder helper, SceneSettingsEntity item) {
        bindSettings(helper, item);
    }

    protected void bindSettings(BaseViewHolder holder, SceneSettingsEntity item) {
        int resid = R.string.on;
        // An explicit action string wins. Only when StringUtils reports it empty is the text taken
        // from the action code, defaulting to on as in SceneActionAdapter.
        if (StringUtils.isEmpty(item.getActionString())) {
            switch (item.getAction()) {
                case SceneAction.ACTION_OFF:
                    resid = R.string.off;
                    break;
                case SceneAction.ACTION_NO_ACTION:
                    resid = R.string.noAction;
                    break;
            }
            holder.setText(R.id.tv_action, resid);
        } else {
            holder.setText(R.id.tv_action, item.getActionString());
        }
        // With no t, the label resource id is the name.
        if (item.t == null) {
            holder.setText(R.id.tv_name, item.getLabel());
        } else {
            // Otherwise the row takes its name from the devName of the entry's t object.
            holder.setText(R.id.tv_name, item.t.devName);
        }
    }
}
