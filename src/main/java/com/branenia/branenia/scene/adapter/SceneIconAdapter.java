/*
 * Shows each SceneIcon's drawable in a row. convert calls bindIcon, which shows the mask view only
 * over unselected icons and sets the row's selected state so selector-based backgrounds can follow
 * it.
 */
package com.branenia.branenia.scene.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.model.scene.SceneIcon;

public class SceneIconAdapter extends BaseQuickAdapter<SceneIcon, BaseViewHolder> {

    public SceneIconAdapter(int layoutResId) {
        super(layoutResId);
    }

    protected void bindIcon(BaseViewHolder holder, SceneIcon sceneIcon) {
        holder.setImageResource(R.id.iv_head, sceneIcon.getIcon());
        holder.setVisible(R.id.mask, !sceneIcon.isSelected());
        holder.itemView.setSelected(sceneIcon.isSelected());
    }

    @Override
    protected void convert(BaseViewHolder holder, SceneIcon item) {
        bindIcon(holder, item);
    }
}
