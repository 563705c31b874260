/*
 * Lists scanned Wi-Fi networks by SSID, with a four-level signal icon derived from each entry's
 * signal value.
 */
package com.branenia.branenia.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.branenia.R;
import com.branenia.model.local.LScanInfo;

import java.util.List;

public class WifiScanInfoAdapter extends BaseQuickAdapter<LScanInfo, BaseViewHolder> {


    public WifiScanInfoAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LScanInfo item) {

        bindScanInfo(helper, item);
    }

    protected void bindScanInfo(BaseViewHolder helper, LScanInfo item) {
        final View view = helper.getConvertView();
        ((TextView) view.findViewById(R.id.tv_name)).setText(item.getSsid());
        int lv = 0;
        int signal = item.getSignal();
        // Buckets the signal into levels 0 to 3. A signal of 10 or less gives 0 and 90 or more
        // gives 3. Values in between scale linearly and truncate: 50 gives 40*3/80 = 1.5, so level
        // 1, and 89 gives 2.96, so level 2. The middle range therefore never reaches 3.
        if (signal <= 10) {
            lv = 0;
        } else if (signal >= 90) {
            lv = 3;
        } else {
            lv = (int) ((signal - 10) * 3f / 80f);
        }

        int resId = 0;
        // Each level maps to one of four drawables. lv is always between 0 and 3 here, so resId is
        // always set.
        switch (lv) {
            case 0:
                resId = R.drawable.ic_wifi_1;
                break;
            case 1:
                resId = R.drawable.ic_wifi_2;
                break;
            case 2:
                resId = R.drawable.ic_wifi_3;
                break;
            case 3:
                resId = R.drawable.ic_wifi_4;
                break;
        }
        helper.setImageResource(R.id.iv_lv, resId);
    }
}
