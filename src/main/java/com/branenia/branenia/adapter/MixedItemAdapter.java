/*
 * Binds rows that each show either a scene or a device, chosen by Item.type, as an icon and a
 * name. Scene rows look up a drawable by the scene's icon id. Device rows load the user's own icon
 * through ImageLoader when there is one, and otherwise use a bundled drawable tinted with the
 * accent colour.
 */
package com.branenia.branenia.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.branenia.model.Item;
import com.branenia.branenia.utils.glide.ImageLoader;
import com.mivira.framework.utils.DrawableUtils;

public class MixedItemAdapter extends BaseQuickAdapter<Item, BaseViewHolder> {

    public MixedItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    protected void bind(BaseViewHolder helper, Item item) {
        final ImageView ivHead = helper.getView(R.id.iv_head);
        final Context context = ivHead.getContext();
        // Any type other than TYPE_SCENE reads item.device for the name and icon id, so
        // item.device must be set for those items.
        final String name = item.type == Item.TYPE_SCENE ? item.scene.getName() : item.device.devName;
        final String id = item.type == Item.TYPE_SCENE ? item.scene.getIconId() : item.device.devIconId;

        if (item.type == Item.TYPE_SCENE) {
            // When no drawable matches the icon id, the square logo is used instead.
            ivHead.setImageResource(DrawableUtils.getDrawableIdOrDefault(context, id, R.drawable.branenia_logo_square));
        }
        if (item.type == Item.TYPE_DEVICE) {
            if (item.device.usesUserIcon()) {
                ImageLoader.load(mContext, ivHead, item.device.userDevIcon, true);
            } else {
                // 图片
                helper.setImageResource(R.id.iv_head, DrawableUtils.getDrawableIdOrDefault(context, id, R.drawable.branenia_logo_square));
                // mutate() gives this view its own drawable state, so the tint does not spread to
                // other views that use the same resource.
                Drawable drawable = ivHead.getDrawable().mutate();
                // SRC_IN keeps the icon's shape and fills it with the accent colour.
                drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                ivHead.setImageDrawable(drawable);
            }
        }
        // 名称
        helper.setText(R.id.tv_content, " " + name);
    }

    @Override
    protected void convert(BaseViewHolder helper, Item item) {
        bind(helper, item);
    }
}
