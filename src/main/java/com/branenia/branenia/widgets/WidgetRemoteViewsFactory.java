/*
 * Supplies the rows of a home-screen collection widget, one RemoteViews per WidgetItem, styled as
 * either a device channel or a scene. The host calls onDataSetChanged to pull the current list
 * from WidgetDataSource.INSTANCE, then getCount and getViewAt for each position, and onDestroy
 * empties the list. Each row shows a name and an icon, an optional progress bar, and an optional
 * success or failure label. Device rows also reflect online and open state and may show a user
 * photo. Each row carries a fill-in intent so that a tap on it reports which item was pressed.
 */
package com.branenia.branenia.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.logging.util.AppLogger;
import com.bumptech.glide.request.FutureTarget;
import com.branenia.branenia.R;
import com.branenia.branenia.model.WidgetItem;
import com.branenia.branenia.utils.glide.ImageLoader;
import com.mivira.framework.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Adapter that provides the view of all items viewed by widget
 *
 */
public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Handler handler;

    private Context context;

    /**
     * Starts empty so getCount returns 0 before the first onDataSetChanged; later it holds
     * whatever list the data source returned, not a copy made here.
     */
    private List<WidgetItem> items = new ArrayList<>();

    private int appWidgetId;

    public WidgetRemoteViewsFactory(Context context, Intent intent) {

        this.context = context;
        this.handler = new Handler();
        // Falls back to 0 when the launching intent carries no widget id extra.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    // RemoteViewsFactory Callbacks

    @Override
    public void onCreate() {
        AppLogger.debug("RemoteViews Factory onCreate.");
    }

    @Override
    public void onDataSetChanged() {
        AppLogger.debug("onDataSetChanged");

        // Replaces the list reference rather than copying it, so getCount and getViewAt see
        // exactly the data source's latest list.
        items = WidgetDataSource.INSTANCE.getItems();
    }

    @Override
    public void onDestroy() {
        // Empties the list held at this moment, so a later getCount returns 0 until the data is
        // fetched again.
        items.clear();
    }

    @Override
    public int getCount() {
        AppLogger.debug("getCount");

        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        WidgetItem widgetItem = items.get(position);

        // Scenes take their name and icon from the scene, and devices take them from the channel
        // and its device.
        String name = widgetItem.isScene() ? widgetItem.getScene().getName() : widgetItem.getChannel().getDevName();
        String iconId = widgetItem.isScene() ? widgetItem.getScene().getIconId() : widgetItem.getChannel().getDevice().getDevIconId();

        // Unknown or missing icon names resolve to the square logo, so the image view always gets
        // a valid drawable.
        int iconResId = DrawableUtils.getDrawableIdOrDefault(context, iconId, R.drawable.branenia_logo_square);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_widget_device);

        remoteViews.setTextViewText(R.id.tv_name, name);
        remoteViews.setImageViewResource(R.id.iv_head, iconResId);
        // The spinner is shown only while the item reports loading and is otherwise removed from
        // layout.
        remoteViews.setViewVisibility(R.id.progressBar, widgetItem.isLoading() ? View.VISIBLE : View.GONE);

        // show or hide feed back
        if (widgetItem.isFeedback()) {
            remoteViews.setViewVisibility(R.id.tv_action, View.VISIBLE);

            String success = context.getResources().getString(R.string.success);
            String fail = context.getResources().getString(R.string.fail);

            // R.color.colorAccent
            int color_theme = context.getResources().getColor(R.color.colorAccent);
            int color_fail = context.getResources().getColor(R.color.tv_error);

            // The label text and colour switch together: the accent colour for success, the error
            // colour for failure.
            remoteViews.setTextViewText(R.id.tv_action, widgetItem.isSuccess() ? success : fail);
            remoteViews.setTextColor(R.id.tv_action, widgetItem.isSuccess() ? color_theme : color_fail);
        } else {
            remoteViews.setViewVisibility(R.id.tv_action, View.GONE);
        }

        // On devices, the dot appears only on channel 0 of a device whose usesUserIcon() is true.
        if (widgetItem.isDevice()) {

            boolean isOnline = widgetItem.getChannel().getDevice().isOnline();
            boolean isOpen = widgetItem.getChannel().open();
            // Only channel 0 of a device with a user icon qualifies, so for a multi-channel device
            // just the first row shows the dot and photo.
            boolean showDot = (widgetItem.getChannel().getId() == 0 && widgetItem.getChannel().getDevice().usesUserIcon());

            // set visible
            remoteViews.setViewVisibility(R.id.iv_dot, showDot ? View.VISIBLE : View.GONE);
            // set padding
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_4);
                // The 4dp padding leaves room inside the circle background for a drawable icon;
                // the photo branch below sets it back to zero.
                remoteViews.setViewPadding(R.id.iv_head, padding, padding, padding, padding);
            }

            if (isOnline) {

                if (widgetItem.getChannel().open()) {
                    // The open state looks up the same icon name with "_a" appended, so an icon id
                    // "lamp" looks for "lamp_a", and the logo is used if that is absent.
                    int device_open_icon = DrawableUtils.getDrawableIdOrDefault(context, iconId + "_a", R.drawable.branenia_logo_square);
                    remoteViews.setInt(R.id.iv_head, "setBackgroundResource", R.drawable.bg_circle_blue);
                    remoteViews.setImageViewResource(R.id.iv_head, device_open_icon);
                } else {
                    remoteViews.setImageViewResource(R.id.iv_head, iconResId);
                    remoteViews.setInt(R.id.iv_head, "setBackgroundResource", R.drawable.bg_circle_shadow);
                }
                // Rows are recycled, so the info text is cleared explicitly to drop a stale
                // "unreachable" from a previous binding.
                remoteViews.setTextViewText(R.id.tv_info, "");
            } else {
                remoteViews.setInt(R.id.iv_head, "setBackgroundResource", R.drawable.bg_circle_shadow);
                remoteViews.setTextColor(R.id.tv_info, context.getResources().getColor(R.color.bt_red));
                remoteViews.setTextViewText(R.id.tv_info, context.getString(R.string.unreachable));
            }

            // set the image of dot
            if (showDot) {

                // has photo head
                if (isOnline && isOpen) {
                    remoteViews.setImageViewResource(R.id.iv_dot, R.drawable.shape_oval_blue);
                } else {
                    remoteViews.setImageViewResource(R.id.iv_dot, R.drawable.shape_oval_white);
                }
                // set padding
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The photo fills the circle edge to edge, so the padding added earlier is
                    // removed.
                    remoteViews.setViewPadding(R.id.iv_head, 0, 0, 0, 0);
                }

                // set icon of user
                int size = context.getResources().getDimensionPixelSize(R.dimen.dp_40);

                // Requests a square bitmap the size of 40dp for the device's user icon through the
                // shared image loader.
                FutureTarget<Bitmap> future = ImageLoader.loadBitmap(context, size, size, widgetItem.getChannel().getDevice().userDevIcon, true);

                try {
                    // Blocks until the image is ready; the factory's getViewAt runs off the main
                    // thread, so waiting here delays only this row. On failure the stack trace is
                    // printed and the drawable icon set earlier stays in place.
                    Bitmap bitmap = future.get();
                    remoteViews.setImageViewBitmap(R.id.iv_head, bitmap);
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }

        } else { // scene

            // hide the dot
            remoteViews.setViewVisibility(R.id.iv_dot, View.GONE);
            // reset the description
            remoteViews.setTextViewText(R.id.tv_info, "");
            // reset the background
            remoteViews.setInt(R.id.iv_head, "setBackgroundResource", R.drawable.bg_circle_shadow);
        }

        /*
         * Here is fill the intent of template by extra
         */
        Bundle extras = new Bundle();
        // These four extras identify the tapped row, and a receiver tells device taps from scene
        // taps by the TYPE value.
        extras.putString("com.branenia.branenia.UUID", widgetItem.getId());
        extras.putInt("com.branenia.branenia.POSITION", position);
        extras.putInt("com.branenia.branenia.CHANNEL_INDEX", widgetItem.getChannelIndex());
        // 1 for a device, 2 for a scene
        extras.putInt("com.branenia.branenia.TYPE", widgetItem.isDevice() ? WidgetItem.TYPE_DEVICE : WidgetItem.TYPE_SCENE);

        // The fill-in intent is merged into the collection's click template when R.id.rl_container
        // is tapped, so one template serves every row.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);

        // find the R.id.rl_container and do fill in
        remoteViews.setOnClickFillInIntent(R.id.rl_container, fillInIntent);

        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view while rows are built.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same item_widget_device layout, so a single view type is reported.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as its id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
