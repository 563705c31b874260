/*
 * Home screen widget provider that turns widget broadcasts into device commands, scene commands
 * and widget redraws. A toggle broadcast carries type and uuid extras, and a device or scene
 * control request is sent only when WidgetDataSource does not report that uuid as loading. The
 * outcome of that request is only logged. A synchronize broadcast queries device status and has
 * WidgetManager redraw the widgets both when the query starts and when it ends. The lifecycle
 * callbacks keep WidgetManager's saved widget ids in step with the ones the host reports.
 */
package com.branenia.branenia.widgets;

import com.logging.util.AppLogger;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.model.WidgetDeviceStatusResult;
import com.branenia.branenia.model.WidgetItem;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class BraneniaAppWidgetProvider extends AppWidgetProvider {

    private Subscription subscription;
    PendingIntent pendingIntent = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.log();

        // The custom actions are handled first; super.onReceive at the end still hands the
        // standard widget broadcasts to onUpdate, onDeleted and the other callbacks below.
        if ("com.branenia.branenia.TOGGLE_ACTION".equals(intent.getAction())) {
            int type = intent.getIntExtra("com.branenia.branenia.TYPE", 1);
            String uuid = intent.getStringExtra("com.branenia.branenia.UUID");
            int position = intent.getIntExtra("com.branenia.branenia.POSITION", -1);

            // A tap is dropped while WidgetDataSource.isLoading reports its uuid, so no new
            // command is sent for that item.
            if (!WidgetDataSource.INSTANCE.isLoading(uuid)) {
                switch (type) {
                    case WidgetItem.TYPE_DEVICE:
                        // The last character of the uuid is cut off before the call, e.g. "abc2"
                        // becomes "abc"; the channel index comes in a separate extra and defaults
                        // to 0.
                        String deviceUuid = uuid.substring(0, uuid.length() - 1);
                        int index = intent.getIntExtra("com.branenia.branenia.CHANNEL_INDEX", 0);
                        WidgetDataSource.INSTANCE.controlDevice(deviceUuid, index).subscribe(new ResponseCallback<Void>() {
                            @Override
                            public void onFailure(int code, String msg) {
                                AppLogger.log(msg);
                            }

                            @Override
                            public void onSuccess(Void aVoid) {
                                AppLogger.log();
                            }
                        });
                        break;
                    case WidgetItem.TYPE_SCENE:
                        // Here the uuid must be decimal integer text, because Integer.valueOf
                        // throws on anything else; the resulting subscription is kept in a field.
                        subscription = WidgetDataSource.INSTANCE.controlScene(Integer.valueOf(uuid))
                                .compose(RxSchedulers.executorToMain())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ResponseCallback<Void>() {
                                    @Override
                                    public void onFailure(int code, String msg) {
                                        AppLogger.log(msg);
                                    }

                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        AppLogger.log();
                                    }
                                });
                        break;
                }
            }
        } else if ("com.branenia.branenia.SYNCHRONIZE".equals(intent.getAction())) {
            // doOnSubscribe redraws the widgets as soon as the query is subscribed, and both
            // callbacks redraw them again once it finishes, whatever the result.
            WidgetDataSource.INSTANCE.queryDeviceStatus().doOnSubscribe(() -> {
                WidgetManager.INSTANCE.update(context);
            }).subscribe(new ResponseCallback<List<WidgetDeviceStatusResult>>() {

                @Override
                public void onFailure(int code, String msg) {
                    WidgetManager.INSTANCE.update(context);
                }

                @Override
                public void onSuccess(List<WidgetDeviceStatusResult> data) {
                    WidgetManager.INSTANCE.update(context);
                }
            });
        }
        super.onReceive(context, intent);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The ids are saved first, then each widget is redrawn one at a time.
        WidgetManager.INSTANCE.saveWidgetId(appWidgetIds);
        for (int widgetId : appWidgetIds) {
            WidgetManager.INSTANCE.updateWidget(context, widgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }


    /**
     * Called when the last widget instance is removed; an alarm is cancelled only if this field
     * holds a pending intent.
     */
    @Override
    public void onDisabled(Context context) {
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        AppLogger.log("onDeleted");
        // Counterpart of saveWidgetId in onUpdate: the deleted ids are dropped from
        // WidgetManager's saved list.
        WidgetManager.INSTANCE.removeWidgetId(appWidgetIds);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        AppLogger.log("onRestored");
    }

    /**
     * A resize or other options change redraws only this one widget.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        WidgetManager.INSTANCE.updateWidget(context, appWidgetId);
    }


}
