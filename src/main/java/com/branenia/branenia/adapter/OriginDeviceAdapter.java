/*
 * Binds OriginDevice rows, each showing an icon, the device name and a check mark that marks the
 * selected device by UUID. The icon follows the same rule as device rows elsewhere: the user's
 * icon if present, or else a bundled drawable tinted with the accent colour.
 */
package com.branenia.branenia.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.branenia.utils.glide.ImageLoader;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.utils.DrawableUtils;

public class OriginDeviceAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    /**
     * Null matches no row, so every check mark is hidden.
     */
    private String selectedUuid;

    public OriginDeviceAdapter(int layoutResId) {
        super(layoutResId);
    }

    protected void bind(BaseViewHolder helper, OriginDevice item) {
        final ImageView ivHead = helper.getView(R.id.iv_head);

        if (item.usesUserIcon()) {
            ImageLoader.load(mContext, ivHead, item.userDevIcon, true);
        } else {
            // 图片
            helper.setImageResource(R.id.iv_head, DrawableUtils.getDrawableIdOrDefault(ivHead.getContext(), item.devIconId, R.drawable.branenia_logo_square));
            Drawable drawable = ivHead.getDrawable().mutate();
            drawable.setColorFilter(ContextCompat.getColor(ivHead.getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            ivHead.setImageDrawable(drawable);
        }
        // 名称
        helper.setText(R.id.tv_content, " " + item.getDevName());
        // 是否选中
        helper.getView(R.id.iv_check).setVisibility(item.getUuid().equals(selectedUuid) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The adapter's data is typed Object, so every element must be an OriginDevice or this
        // cast throws.
        bind(helper, (OriginDevice) item);
    }

    public void setSelectedUuid(String uuid) {
        // This only stores the UUID, and rows already on screen keep their old check mark until
        // they are bound again.
        this.selectedUuid = uuid;
    }
}
