/*
 * Lists Wi-Fi scan results by SSID and can draw one shared device-type icon beside every row. The
 * icon is set only when a device type was passed through the three-argument constructor.
 */
package com.branenia.branenia.adapter;

import android.net.wifi.ScanResult;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;

import java.util.List;

public class ScanResultAdapter extends BaseQuickAdapter<ScanResult, BaseViewHolder> {

    DeviceType deviceType;

    public ScanResultAdapter(int layoutResId, List<ScanResult> data, DeviceType deviceType) {
        this(layoutResId, data);
        this.deviceType = deviceType;
    }


    public ScanResultAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScanResult item) {

        bindScanResult(helper, item);
    }

    protected void bindScanResult(BaseViewHolder helper, ScanResult item) {
        helper.setText(R.id.tv_name, item.SSID);
        // Without a device type, the icon view keeps whatever the layout or a recycled holder
        // already shows.
        if (deviceType != null) {
            helper.setImageResource(R.id.iv_image, deviceType.getIcon());
        }
    }
}
