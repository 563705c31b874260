/*
 * Presenter for the rule screen. It zips the device manager's timer and trigger lists into one
 * sorted Schedule list and sends the view the list, an empty state or an error toast, with the
 * refresh spinner on during the load. loadDevices asks DeviceManager to refresh all devices and
 * manages only the spinner. The view and subscriptions fields come from SimplePresenter, and
 * attach must run before loadSchedules so that deviceRepository is set.
 */
package com.branenia.branenia.ui.main.ruler;

import com.logging.util.AppLogger;
import android.content.Context;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.model.Schedule;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Trigger;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func2;

@Deprecated
public class RulerPresenterImpl extends RulerContract.ChangeStatusPresenter {

    private DeviceManager deviceRepository;
    private Subscription subscription;

    @Override
    public void attach(Context context, RulerContract.ChangeStatusView view) {
        super.attach(context, view);
        // Taken from the singleton on attach, which is why loadSchedules depends on attach having
        // run first.
        deviceRepository = DeviceManager.getInstance();
    }

    @Override
    public void loadSchedules() {
        view.showRefreshing(true);

        // zip pairs the n-th timer list with the n-th trigger list, so a result appears only after
        // both sources have emitted.
        subscription = Observable.zip(
                deviceRepository.getAllTimers(),
                deviceRepository.getAllTriggers(),
                new Func2<List<Timer>, List<Trigger>, List<Schedule>>() {
                    @Override
                    public List<Schedule> call(List<Timer> timers, List<Trigger> triggers) {
                        List<Schedule> mergeSchedules = new ArrayList<>();
                        // Triggers go in before timers; the sort is stable, so this decides the
                        // order of entries whose creation time and alias are both equal.
                        for (Trigger trigger : triggers) {
                            mergeSchedules.add(new Schedule(trigger));
                        }

                        for (Timer timer : timers) {
                            mergeSchedules.add(new Schedule(timer));
                        }

                        Collections.sort(mergeSchedules, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareSchedules((Schedule) o1, (Schedule) o2);
                            }

                            public int compareSchedules(Schedule s1, Schedule s2) {
                                // Ties on creation time fall back to alias order. Example:
                                // createTime 100 against 200 gives -1, and two entries at 100
                                // aliased "Lamp" and "Fan" put "Fan" first.
                                if(s1.getCreateTime() == s2.getCreateTime()){
                                    return s1.getAlias().compareTo(s2.getAlias());
                                }
                                return s1.getCreateTime() < s2.getCreateTime() ? -1 : 1;
                            }
                        });
                        AppLogger.log("rules.count=" + mergeSchedules.size());
                        return mergeSchedules;
                    }
                })
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<List<Schedule>>() {
                    @Override
                    public void onFailure(int error, String msg) {
                        AppLogger.log();
                        view.showEmpty();
                        view.showToast(msg);
                        view.showRefreshing(false);
                    }

                    @Override
                    public void onSuccess(List<Schedule> data) {
                        AppLogger.log(data.size());
                        view.showRefreshing(false);
                        // An empty result goes to showEmpty instead of showSchedules, so the view
                        // never receives an empty list to draw.
                        if (data.size() == 0) {
                            view.showEmpty();
                        } else {
                            view.showSchedules(data);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void loadDevices() {
        DeviceManager.getInstance().refreshAllDevices()
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<List<OriginDevice>>() {
                    @Override
                    public void onFailure(int error, String msg) {
                        view.showRefreshing(false);
                        AppLogger.log();
                    }

                    @Override
                    public void onSuccess(List<OriginDevice> childDevices) {
                        AppLogger.log();
                    }
                });
        view.showRefreshing(false);
    }
}
