/*
 * Keeps the ids of placed widgets as a JSON array in preferences under "WIDGET_IDS" and builds
 * each widget's RemoteViews. updateWidget(Context, int) shows a login prompt, an empty prompt, or
 * a grid layout chosen from the widget's width and the number of configured items. The grid is
 * bound to BraneniaAppWidgetService, and its refresh and cell clicks broadcast to
 * BraneniaAppWidgetProvider. The refresh icon and progress bar follow WidgetDataSource's
 * synchronizing flag when the views are built, so a widget must be rebuilt to show a change in
 * that flag.
 */
package com.branenia.branenia.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.logging.util.AppLogger;
import com.alibaba.fastjson.JSON;
import com.branenia.data.account.AccountManager;
import com.branenia.data.local.cache.DeviceCache;
import com.branenia.branenia.R;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.ui.account.login.LoginActivity;
import com.branenia.branenia.ui.widget.WidgetConfigureActivity;
import com.branenia.branenia.utils.WidgetDataManager;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.scene.Scene;
import com.mivira.framework.utils.StringUtils;
import com.mivira.framework.utils.PrefsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Manager of Widgets.
 */

public enum WidgetManager {

    INSTANCE;

    /**
     * Save the id of the widget.
     *
     * @param widgetIds widgetIds.
     */
    public void saveWidgetId(int[] widgetIds) {
        // The given ids are added to the stored ones: stored [1, 2] and a call with [3, 3] leave
        // [1, 2, 3].
        PrefsManager prefsManager = PrefsManager.getInstance();
        String widgetIdsString = prefsManager.getString("WIDGET_IDS", "");
        List<Integer> list = new ArrayList<>();
        if (!StringUtils.isEmpty(widgetIdsString)) {
            list = JSON.parseArray(widgetIdsString, Integer.class);
        }

        for (int widgetId : widgetIds) {
            list.add(widgetId);
        }

        // The HashSet removes duplicates but does not keep the stored order.
        String content = JSON.toJSONString(new HashSet<>(list));
        prefsManager.putString("WIDGET_IDS", content);
    }

    /**
     * Save the id of the widget.
     *
     * @param widgetId widgetId.
     */
    public void saveWidgetId(int widgetId) {
        PrefsManager prefsManager = PrefsManager.getInstance();
        String widgetIdsString = prefsManager.getString("WIDGET_IDS", "");
        List<Integer> list = new ArrayList<>();
        if (!StringUtils.isEmpty(widgetIdsString)) {
            list = JSON.parseArray(widgetIdsString, Integer.class);
        }
        // Appended without removing duplicates, so an id that is already stored appears twice.
        list.add(widgetId);

        String content = JSON.toJSONString(list);
        prefsManager.putString("WIDGET_IDS", content);
    }

    /**
     * Get widget ids.
     *
     * @return widget ids.
     */
    public int[] getWidgetIds() {
        // Returns an empty array when nothing is stored; otherwise the ids come back in stored
        // order.
        String widgetIdsString = PrefsManager.getInstance().getString("WIDGET_IDS", "");
        List<Integer> list = new ArrayList<>();
        if (!StringUtils.isEmpty(widgetIdsString)) {
            list = JSON.parseArray(widgetIdsString, Integer.class);
        }
        int[] ret;
        if (list.size() > 0) {
            ret = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ret[i] = list.get(i);
            }
        } else {
            ret = new int[]{};
        }
        return ret;
    }

    /**
     * Remove widget from the Manager.
     *
     * @param widgetId widgetId.
     */
    public void removeWidgetId(int widgetId) {
        PrefsManager prefsManager = PrefsManager.getInstance();
        String widgetIdsString = prefsManager.getString("WIDGET_IDS", "");
        if (!StringUtils.isEmpty(widgetIdsString)) {
            List<Integer> list = JSON.parseArray(widgetIdsString, Integer.class);
            // indexOf looks up the boxed id, then remove(int) deletes by position, so only the
            // first occurrence goes. When nothing is stored, nothing is written.
            int index = list.indexOf(widgetId);
            if (index != -1) {
                list.remove(index);
            }
            prefsManager.putString("WIDGET_IDS", JSON.toJSONString(list));
        }
    }

    /**
     * Remove widgets.
     *
     * @param widgetIds widgetIds.
     */
    public void removeWidgetId(int[] widgetIds) {
        PrefsManager prefsManager = PrefsManager.getInstance();
        String widgetIdsString = prefsManager.getString("WIDGET_IDS", "");
        if (!StringUtils.isEmpty(widgetIdsString)) {
            List<Integer> list = JSON.parseArray(widgetIdsString, Integer.class);
            // Each given id removes one occurrence; ids that are not present are skipped.
            for (int widgetId : widgetIds) {
                int index = list.indexOf(widgetId);
                if (index != -1) {
                    list.remove(index);
                }
            }
            prefsManager.putString("WIDGET_IDS", JSON.toJSONString(list));
        }
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int widgetId, int layoutId, float maxWidth) {
        Intent intent = new Intent(context, BraneniaAppWidgetService.class);
        // The service intent carries the widget id, so each widget gets its own adapter data.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // When intents are compared, the extras are ignored,
        // so we need to embed the extras into the data so that
        // the extras will not be ignored.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        RemoteViews rv;
        rv = new RemoteViews(context.getPackageName(), layoutId);
        float threshold = context.getResources().getDimension(R.dimen.dp_72);
        // The app name is visible only on the one-column layout when the widget's max width is
        // below the threshold; every other case hides it. Below Jelly Bean, maxWidth is 0 but the
        // layout is grid_two, so the name stays hidden.
        int visible = !(layoutId == R.layout.widget_grid_one && maxWidth < threshold) ?
                View.GONE : View.VISIBLE;
        rv.setViewVisibility(R.id.tv_app_name, visible);
        rv.setRemoteAdapter(widgetId, R.id.gridView, intent);

        // The flag is read while the views are built, so the icons change only when this method
        // runs again.
        boolean synchronizing = WidgetDataSource.INSTANCE.isSynchronizing();
        AppLogger.log("synchronizing: " + synchronizing);
        rv.setViewVisibility(R.id.iv_refresh, synchronizing ? View.GONE : View.VISIBLE);
        rv.setViewVisibility(R.id.progressBar2, synchronizing ? View.VISIBLE : View.GONE);

        // Synchronize all devices.
        Intent synchronizationIntent = new Intent(context, BraneniaAppWidgetProvider.class);
        synchronizationIntent.setAction("com.branenia.branenia.SYNCHRONIZE");
        // Different actions keep the refresh and toggle PendingIntents apart, even though both use
        // request code 0.
        final PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(
                context, 0, synchronizationIntent, 0);
        rv.setOnClickPendingIntent(R.id.iv_refresh, refreshPendingIntent);

        // Click to control the devices.
        Intent clickIntent = new Intent(context, BraneniaAppWidgetProvider.class);
        clickIntent.setAction("com.branenia.branenia.TOGGLE_ACTION");
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this call's extras,
        // including the widget id. Each grid cell's fill-in intent is merged into this template.
        PendingIntent clickPendingIntent = PendingIntent
                .getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setPendingIntentTemplate(R.id.gridView, clickPendingIntent);
        appWidgetManager.updateAppWidget(widgetId, rv);
    }

    /**
     * Update widget when the user is not logged in.
     *
     * @param context   context
     * @param widgetId  widget id.
     */
    public void updateWidgetNotLogin(Context context, int widgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.view_widget_login);
        Intent loginIntent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed to start an activity from a widget context, and CLEAR_TASK opens the
        // login screen in a fresh task.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent loginPendingIntent = PendingIntent.getActivity(context, 0, loginIntent, 0);
        views.setOnClickPendingIntent(R.id.button, loginPendingIntent);
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Update widget when there are no devices to configure.
     *
     * @param context   context
     * @param widgetId  widget id.
     */
    public void updateWidgetNoDevice(Context context, int widgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.view_widget_empty);
        Intent intent = new Intent(context, WidgetConfigureActivity.class);
        // The same flags as the login prompt: the configure screen opens in a fresh task started
        // from the widget.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.tv_info, pendingIntent);
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Rebuilds the views of each saved widget without asking their grids to reload their data.
     */
    public void update(Context context) {
        // Update each saved widget.
        for (int appWidgetId : getWidgetIds()) {
            updateWidget(context, appWidgetId);
        }

    }

    public void updateWidget(Context context) {
        for (int appWidgetId : getWidgetIds()) {
            updateWidget(context, appWidgetId);
        }
        // After the rebuild, this sends one data-changed notice, so every grid also reloads its
        // items.
        WidgetDataSource.INSTANCE.notifyWidgetDataSourceChange();
    }

    public void updateWidget(Context context, int widgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        AppLogger.log("Updating widget:" + widgetId);
        int defaultLayout = R.layout.widget_grid_one;
        WidgetDataManager manager = WidgetDataManager.INSTANCE;
        // Checks run in this order: login, then a non-empty configured list, then configured ids
        // that still match cached items. The last count can be zero when every configured id
        // refers to a device or scene that is no longer cached.
        if (!AccountManager.getInstance().isLoggedIn()) {
            updateWidgetNotLogin(context, widgetId);
        } else {
            List<String> items = manager.getItems();
            if (items == null || items.size() == 0) {
                updateWidgetNoDevice(context, widgetId);
            } else {
                int itemsCount = getConfigItemsCount();
                if (itemsCount == 0) { // No configured items.
                    updateWidgetNoDevice(context, widgetId);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Choose the layout from the widget's width.
                        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        // Get max and min width.
                        float screenDensity = context.getResources().getDisplayMetrics().density;
                        // The option widths are in dp. Multiplying by density gives pixels,
                        // comparable with the threshold that getDimension returns in pixels.
                        float maxWidth = (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)) * screenDensity;
                        float minWidth = (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)) * screenDensity;
                        float threshold = context.getResources().getDimension(R.dimen.dp_72);
                        // The integer quotient is how many thresholds fit in the min width. With a
                        // threshold of 144 px, a min width of 500 px gives 3; with four or more
                        // items, 500 % 144 = 68 > 50 picks four columns, while 460 px leaves 28
                        // and picks three. Quotients of 0 or above 4 fall to the two-column
                        // layout.
                        switch ((int) (minWidth / threshold)) {
                            case 1:
                                updateWidget(context, appWidgetManager, widgetId, R.layout.widget_grid_one, maxWidth);
                                break;
                            case 2:
                                updateWidget(context, appWidgetManager, widgetId, R.layout.widget_grid_two, maxWidth);
                                break;
                            case 3:
                                // Calculate the layout(one,two,three).
                                switch (itemsCount) {
                                    case 1:
                                        defaultLayout = R.layout.widget_grid_one;
                                        break;
                                    case 2:
                                        defaultLayout = R.layout.widget_grid_two;
                                        break;
                                    case 3:
                                        defaultLayout = R.layout.widget_grid_three;
                                        break;
                                    default: {
                                        int c = (int) (minWidth % threshold);
                                        if (c > 50) {
                                            defaultLayout = R.layout.widget_grid_four;
                                        } else {
                                            defaultLayout = R.layout.widget_grid_three;
                                        }
                                    }
                                    break;
                                }
                                updateWidget(context, appWidgetManager, widgetId, defaultLayout, maxWidth);
                                break;
                            case 4:
                                updateWidget(context, appWidgetManager, widgetId, R.layout.widget_grid_four, maxWidth);
                                break;
                            default:
                                updateWidget(context, appWidgetManager, widgetId, R.layout.widget_grid_two, maxWidth);
                        }
                        AppLogger.log("MaxWidth is " + maxWidth + ",MinWidth is" + minWidth);
                    } else {
                        // Fallback for devices below JELLY_BEAN.
                        updateWidget(context, appWidgetManager, widgetId, R.layout.widget_grid_two, 0.f);
                    }
                }
            }
        }

    }

    /**
     * Counts the configured ids that match a cached channel (uuid + channel id) or a cached scene
     * (id as text), with the same keys WidgetDataSource.zip uses; ids that match nothing are not
     * counted.
     */
    private int getConfigItemsCount() {
        List<String> items = WidgetDataManager.INSTANCE.getItems();
        List<OriginDevice> deviceList = DeviceCache.getInstance().loadDevices();
        List<Scene> scenes = SceneRepository.INSTANCE.getCacheScenes();
        int devicesCount = 0; // Configured channels count.
        int scenesCount = 0;
        if (deviceList != null) {
            for (OriginDevice device : deviceList) {
                if (device.getChannels() != null) {
                    for (Channel channel : device.getChannels()) {
                        String idString = device.uuid + channel.getId();
                        if (items.contains(idString)) {
                            devicesCount += 1;
                        }
                    }
                }
            }
        }
        if (scenes != null) {
            for (Scene scene : scenes) {
                String idString = scene.getId() + "";
                if (items.contains(idString)) {
                    scenesCount += 1;
                }
            }
        }
        return devicesCount + scenesCount;
    }
}
