/*
 * Keeps widget items as a JSON array of strings in one preferences entry; getItems reads each item
 * as a device uuid followed by one extra character. Every method reads or rewrites the whole
 * entry, and nothing is cached in memory. The singleton also listens on the RxBus for
 * StringRequest events and drops every item that starts with the event's data.
 */
package com.branenia.branenia.utils;

import com.alibaba.fastjson.JSON;
import com.branenia.data.local.cache.DeviceCache;
import com.branenia.branenia.ResponseCallback;
import com.branenia.request.StringRequest;
import com.mivira.framework.utils.StringUtils;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.PrefsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum  WidgetDataManager {

    INSTANCE;

    public static final String PREF_WIDGET_ITEM = "com.branenia.branenia.WidgetItem";

    /**
     * The subscription is made when INSTANCE is first used; failures are ignored, and only
     * non-empty data reaches remove.
     */
    WidgetDataManager() {
        RxBus.getInstance().toObservable(StringRequest.class)
                .subscribeOn(RxSchedulers.executorScheduler())
                .subscribe(new ResponseCallback<StringRequest>() {
                    @Override
                    public void onFailure(int errorCode, String msg) {

                    }

                    @Override
                    public void onSuccess(StringRequest response) {
                        if (response == null || StringUtils.isEmpty(response.data))
                            return;
                        remove(response.data);
                    }
                });
    }

    /**
     * Read-modify-write through a HashSet, so adding an item that is already stored changes
     * nothing and the stored order is not kept.
     */
    public void put(String uuid) {
        String widgetItem = PrefsManager.getInstance().getString(PREF_WIDGET_ITEM, "");
        List<String> widgets = new ArrayList<>();
        if(!StringUtils.isEmpty(widgetItem)) {
            widgets = JSON.parseArray(widgetItem, String.class);
        }
        Set<String> widgetSet = new HashSet<>();
        widgetSet.addAll(widgets);
        widgetSet.add(uuid);
        PrefsManager.getInstance().putString(PREF_WIDGET_ITEM, JSON.toJSONString(widgetSet));
    }

    /**
     * Writes the list as given, so unlike put it keeps duplicates and order.
     */
    public void save(List<String> items) {
        PrefsManager.getInstance().putString(PREF_WIDGET_ITEM, JSON.toJSONString(items));
    }

    /**
     * Every reader here treats an empty string as no items.
     */
    public void clear() {
        PrefsManager.getInstance().putString(PREF_WIDGET_ITEM, "");
    }

    /**
     * Matches by prefix, so passing a bare uuid drops every item that begins with it, whatever its
     * trailing character.
     */
    public void remove(String prefixUUID) {
        String widgetItem = PrefsManager.getInstance().getString(PREF_WIDGET_ITEM, "");
        List<String> widgets = new ArrayList<>();
        if(!StringUtils.isEmpty(widgetItem)) {
            widgets = JSON.parseArray(widgetItem, String.class);
        }
        Set<String> widgetSet = new HashSet<>();
        widgetSet.addAll(widgets);
        List<String> itemToRemove = new ArrayList<>();
        for (String item : widgetSet) {
            if (item.startsWith(prefixUUID)) {
                itemToRemove.add(item);
            }
        }
        widgetSet.removeAll(itemToRemove);
        PrefsManager.getInstance().putString(PREF_WIDGET_ITEM, JSON.toJSONString(widgetSet));
    }

    public List<String> getItems() {
        String widgetItem = PrefsManager.getInstance().getString(PREF_WIDGET_ITEM, "");
        List<String> widgets = new ArrayList<>();
        if(!StringUtils.isEmpty(widgetItem)) {
            widgets = JSON.parseArray(widgetItem, String.class);
        }
        if(widgets.size() > 0) {
            List<String> itemToRemove = new ArrayList<>();
            for(String item: widgets) {
                // Items shorter than 10 characters skip the device check and stay in the result.
                if(item.length() < 10)continue;
                // Drops the last character to get the uuid; items whose device is missing from
                // DeviceCache are removed from the returned list only, not from preferences.
                String uuid = item.substring(0, item.length() - 1);
                if(DeviceCache.getInstance().findDevice(uuid) == null) {
                    itemToRemove.add(item);
                }
            }
            widgets.removeAll(itemToRemove);
        }
        return widgets;
    }

}
