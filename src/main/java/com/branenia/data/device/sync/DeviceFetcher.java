/*
 * Turns one device into an Observable of its up-to-date details. When the last full fetch is
 * stale, it asks DeviceCommander.getAll for fresh data, merges in the fields the app keeps, stamps
 * timers and triggers with DeviceFiller and runs DeviceSyncAction on the result. Otherwise it
 * returns the copy DeviceManager already holds, or the input itself.
 */
package com.branenia.data.device.sync;

import com.branenia.data.devices.DeviceManager;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.mqtt.DeviceCommander;
import com.mivira.framework.base.rx.RxSchedulers;

import rx.Observable;
import rx.functions.Func1;

public class DeviceFetcher implements Func1<OriginDevice, Observable<OriginDevice>> {

    public Observable<OriginDevice> call(OriginDevice remote) {
        return fetchDeviceDetails(remote);
    }


    public Observable<OriginDevice> fetchDeviceDetails(final OriginDevice remote) {
        if (remote == null) {
            // The cast gives the single null item its type, so callers get one null emission
            // rather than an empty stream.
            return Observable.just((OriginDevice) null);
        }

        long now = System.currentTimeMillis();
        // fetch again only if the last full fetch is older than 10 seconds
        if (remote.getLastGetAllDate() <= 0 || now - remote.getLastGetAllDate() > 10000) {
            // The date is stamped before the request starts, so another call within 10 s reuses
            // the known copy instead of issuing a second getAll. mergeDeviceInfo later copies this
            // stamp onto the fetched device.
            remote.setLastGetAllDate(now);

            return DeviceCommander.getInstance().getAll(remote.uuid)
                    .subscribeOn(RxSchedulers.executorScheduler())
                    .map(new Func1<OriginDevice, OriginDevice>() {
                        @Override
                        public OriginDevice call(OriginDevice device) {
                            device.isFake = false;
                            return device;
                        }
                    })
                    .onErrorReturn(new Func1<Throwable, OriginDevice>() {
                        @Override
                        public OriginDevice call(Throwable throwable) {
                            // A failed fetch falls back to the input device, so the stream does
                            // not error and the merge, fill and sync steps still run on it.
                            return remote;
                        }
                    })
                    .map(new Func1<OriginDevice, OriginDevice>() {
                        @Override
                        public OriginDevice call(OriginDevice originDevice) {
                            if(originDevice==null) {
                                return null;
                            }

                            // Copies the input's stored fields (name, icon, bind time, channels
                            // and the rest) onto the fetched device. For PROTOCOL_7687 devices,
                            // the fetched timers and triggers are also put into the input's maps.
                            DeviceUtils.mergeDeviceInfo(originDevice,remote);
                            return originDevice;
                        }
                    })
                    .map(new DeviceFiller())
                    .doOnNext(new DeviceSyncAction(remote));
        }

        OriginDevice localDevice=DeviceManager.getInstance().findDevice(remote.uuid);
        if(localDevice!=null) {
            return Observable.just(localDevice);
        }

        return Observable.just(remote);
    }

}
