/*
 * Lists scene channels as rows. bindChannel writes the channel's device name and a label for the
 * action set for that channel, choosing the label the same way SceneActionAdapter does.
 */
package com.branenia.branenia.scene.adapter;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.branenia.model.scene.SceneChannelEntity;
import com.branenia.model.scene.SceneAction;

public class SceneChannelAdapter extends BaseQuickAdapter<SceneChannelEntity, BaseViewHolder> {

    public SceneChannelAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SceneChannelEntity item) {
        bindChannel(helper, item);
    }

    protected void bindChannel(BaseViewHolder holder, SceneChannelEntity item) {
        holder.setText(R.id.tv_name, item.getChannel().getDevName());
        // Starts at on, so unrecognised action codes also read as on. Only ACTION_OFF and
        // ACTION_NO_ACTION change it.
        int resid = R.string.on;
        switch (item.getAction()) {
            case SceneAction.ACTION_OFF:
                resid = R.string.off;
                break;
            case SceneAction.ACTION_NO_ACTION:
                resid = R.string.noAction;
                break;
        }
        holder.setText(R.id.tv_action, resid);
    }
}
