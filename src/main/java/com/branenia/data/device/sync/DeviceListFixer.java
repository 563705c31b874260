package com.branenia.data.device.sync;

import com.branenia.model.protocol.OriginDevice;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class DeviceListFixer implements Func1<List<OriginDevice>, Observable<List<OriginDevice>>> {

    public Observable<List<OriginDevice>> call(List<OriginDevice> list) {
        return fixDeviceListOrEmpty(list);
    }

    /**
     * Null or empty input returns Observable.empty() instead of a list. Other input goes through the
     * same DeviceFixer chain as in DeviceListMapper.
     */
    public Observable<List<OriginDevice>> fixDeviceListOrEmpty(List<OriginDevice> list) {
        if(list==null || list.size()==0) {
            return Observable.empty();
        }


        return Observable.from(list).map(new DeviceFixer()).toList();
    }

}
