/*
 * Renders selectable Scene rows. bindScene shows the scene icon, its name, and a check mark whose
 * visibility follows the scene's selected flag.
 */
package com.branenia.branenia.scene.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.model.scene.Scene;
import com.mivira.framework.utils.AppUtils;
import com.mivira.framework.utils.DrawableUtils;

public class SceneAdapter extends BaseQuickAdapter<Scene, BaseViewHolder> {

    public SceneAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, Scene item) {
        bindScene(helper, item);
    }

    protected void bindScene(BaseViewHolder holder, Scene item) {
        // Resolves the icon with the application context, passing the square logo drawable as the
        // default for getDrawableIdOrDefault.
        holder.setImageResource(R.id.iv_head, DrawableUtils
                .getDrawableIdOrDefault(AppUtils.getContext(), item.getIconId(), R.drawable.branenia_logo_square));
        holder.setText(R.id.tv_content, " " + item.getName());
        View check = holder.getView(R.id.iv_check);
        // INVISIBLE rather than GONE keeps the check mark's space, so a row's layout does not
        // shift between selected and unselected.
        check.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }
}
