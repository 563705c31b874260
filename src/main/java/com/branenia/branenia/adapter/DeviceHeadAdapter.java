/*
 * Shows a row of device head icons whose layout and styling depend on each item's type. Plug heads
 * and photo heads share one layout, and bulb heads use another. The constructor maps the item type
 * to a layout through a multi-type delegate. bindHead then switches on the holder's view type to
 * tint a plug icon, draw a bulb progress ring, or show either a default icon or a loaded photo.
 * The chosen state is taken from the item's choice flag on every bind.
 */
package com.branenia.branenia.adapter;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceHead;
import com.branenia.branenia.utils.glide.ImageLoader;
import com.branenia.branenia.widget.BulbProgressView;
import com.mivira.framework.utils.StringUtils;

import java.io.File;

public class DeviceHeadAdapter extends BaseQuickAdapter<DeviceHead, BaseViewHolder> {

    ImageLoader imageLoader;

    public DeviceHeadAdapter() {
        // Passes null data, so the list starts empty until data is supplied.
        super(null);

        setMultiTypeDelegate(new MultiTypeDelegate<DeviceHead>() {
            @Override
            protected int getItemType(DeviceHead deviceHead) {
                return headType(deviceHead);
            }

            protected int headType(DeviceHead deviceHead) {
                return deviceHead.getType();
            }
        });

        // Plug and take-photo heads reuse the same layout, so both bind against the same iv_head,
        // dot and iv_camara views.
        getMultiTypeDelegate().registerItemType(DeviceHead.TYPE_PLUG, R.layout.item_device_head)
                .registerItemType(DeviceHead.TYPE_BULB, R.layout.item_bulb_head)
                .registerItemType(DeviceHead.TYPE_TAKE_PHOTO, R.layout.item_device_head);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceHead item) {
        bindHead(helper, item);
    }

    protected void bindHead(BaseViewHolder helper, DeviceHead item) {
        // The camera view is registered as a child-click target before the type switch, so taps on
        // it reach the child-click listener whichever type is bound.
        helper.addOnClickListener(R.id.iv_camara);
        switch (helper.getItemViewType()) {
            case DeviceHead.TYPE_PLUG:
                helper.setGone(R.id.dot, false);
                bindIcon(helper, item);
                break;
            case DeviceHead.TYPE_BULB:
                BulbProgressView bpv = helper.getView(R.id.iv_head);
                bpv.setIconState(item.getResId(), false);
                if (item.isChoice()) {
                    // A chosen bulb gets a full ring, progress 100 in the accent colour, with the
                    // ring sizes passed as dimension resource ids.
                    bpv.showProgressStyled(100, mContext.getResources().getColor(R.color.colorAccent), R.dimen.dp_70, R.dimen.dp_5);
                } else {
                    bpv.setupImage(item.getResId(), R.drawable.bg_white_oval, R.color.head_color_detail, R.dimen.dp_10);
                }
                break;
            case DeviceHead.TYPE_TAKE_PHOTO:
                ImageView imageView = helper.getView(R.id.iv_head);

                // The dot is visible only while the item is chosen.
                helper.setGone(R.id.dot, item.isChoice());

                // An empty icon string means there is no photo. The default resource icon sits on
                // a shadow circle with dp_20 padding, and the camera button is hidden.
                if (StringUtils.isEmpty(item.getResIconStr())) {
                    helper.setImageResource(R.id.iv_head, item.getResId());
                    helper.setBackgroundRes(R.id.iv_head, R.drawable.bg_circle_shadow);
                    int padding = mContext.getResources().getDimensionPixelSize(R.dimen.dp_20);
                    imageView.setPadding(padding, padding, padding, padding);
                    helper.setGone(R.id.iv_camara, false);
                } else {
                    // Strings starting with http go through the network loader. Anything else is
                    // treated as a local file path and loaded with a circle crop.
                    if (item.getResIconStr().startsWith("http")) {
                        ImageLoader.load(mContext, imageView, item.getResIconStr(), true);
                    } else {
                        Glide.with(mContext).applyDefaultRequestOptions(ImageLoader.defaultOptions.circleCrop()).load(Uri.fromFile(new File(item.getResIconStr()))).into(imageView);
                    }
                    helper.setGone(R.id.iv_camara, true);
                    helper.setBackgroundColor(R.id.iv_head, mContext.getResources().getColor(R.color.white));
                    // Padding is reset here because recycled holders may still carry the dp_20
                    // padding set for the default icon.
                    imageView.setPadding(0, 0, 0, 0);
                }
                break;
        }
    }

    private void bindIcon(BaseViewHolder helper, DeviceHead item) {
        helper.setImageResource(R.id.iv_head, item.getResId());
        setSelectedTint(helper, item.isChoice());
    }

    private void setSelectedTint(BaseViewHolder helper, boolean selected) {
        // mutate() gives this view its own drawable state, so the colour filter does not leak to
        // other views that share the same resource drawable. Chosen heads tint white and the
        // others tint head_color_detail.
        if (selected) {
            ((ImageView) helper.getView(R.id.iv_head)).getDrawable().mutate().setColorFilter(ContextCompat.getColor(helper.getConvertView().getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
        } else {
            ((ImageView) helper.getView(R.id.iv_head)).getDrawable().mutate().setColorFilter(ContextCompat.getColor(helper.getConvertView().getContext(), R.color.head_color_detail), PorterDuff.Mode.SRC_IN);
        }
        // Marks the whole row view selected as well as tinting the icon.
        helper.getConvertView().setSelected(selected);
    }
}
