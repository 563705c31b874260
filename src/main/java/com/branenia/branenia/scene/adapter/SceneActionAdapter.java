/*
 * Binds each SceneAction into a row with a label and a radio button. convert delegates to
 * bindAction, which picks the label from the action code and reports radio button taps through the
 * adapter's child click listener.
 */
package com.branenia.branenia.scene.adapter;

import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.model.scene.SceneAction;

public class SceneActionAdapter extends BaseQuickAdapter<SceneAction, BaseViewHolder> {

    public SceneActionAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SceneAction item) {
        bindAction(helper, item);
    }

    protected void bindAction(BaseViewHolder holder, SceneAction item) {
        // Defaults to the on label, so ACTION_ON and any code other than ACTION_OFF or
        // ACTION_NO_ACTION show on.
        int resid = R.string.on;
        switch (item.getAction()) {
            case SceneAction.ACTION_OFF:
                resid = R.string.off;
                break;
            case SceneAction.ACTION_NO_ACTION:
                resid = R.string.noAction;
                break;
        }
        holder.setText(R.id.tv_name, resid);
        // The radio state comes from the item, so a selection change only shows once the item's
        // flag changes and the row is rebound.
        holder.<RadioButton>getView(R.id.radioButton).setChecked(item.getSelected());
        holder.addOnClickListener(R.id.radioButton);
    }
}
