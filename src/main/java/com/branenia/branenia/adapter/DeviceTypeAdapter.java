/*
 * Lists device types in a fixed item layout, showing each type's name and icon resource, so
 * callers supply only the data list.
 */
package com.branenia.branenia.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;

import java.util.List;

public class DeviceTypeAdapter extends BaseQuickAdapter<DeviceType, BaseViewHolder> {


    public DeviceTypeAdapter(List data) {
        super(R.layout.item_device_type, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceType item) {
        bindDeviceType(helper, item);
    }

    protected void bindDeviceType(BaseViewHolder helper, DeviceType item) {
        // setText returns the holder, which lets the icon call chain onto it.
        helper.setText(R.id.tv_device_name, item.getName())
                .setImageResource(R.id.iv_device, item.getIcon());
    }
}
