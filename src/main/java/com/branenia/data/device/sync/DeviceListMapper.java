/*
 * Runs every device of a list through DeviceFixer and emits the results as one list. A null list
 * is treated as empty, so the Observable emits one empty list rather than nothing.
 */
package com.branenia.data.device.sync;

import com.branenia.model.protocol.OriginDevice;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class DeviceListMapper implements Func1<List<OriginDevice>,Observable<List<OriginDevice>>>{

    @Override
    public Observable<List<OriginDevice>> call(List<OriginDevice> list) {
        return fixDeviceList(list);
    }

    public Observable<List<OriginDevice>> fixDeviceList(List<OriginDevice> list) {
        if(list==null) {
            list=new ArrayList<>();
        }

        return Observable.from(list).map(new DeviceFixer()).toList();
    }
}
