/*
 * Lets the user pick and order up to eight scenes and device channels for the widget. Chosen items
 * appear in a draggable grid above a sectioned grid of the remaining ones. Devices and scenes
 * arrive through combineLatest into loadItems, which builds both lists with buildSections and
 * passes them to updateLists for display. selectedIds is the shared state: clicks add or remove
 * ids and rebuild both lists, a finished drag rewrites it in the new order, and hasChanges stops
 * later data emissions from replacing the user's edits. Saving writes selectedIds through
 * widgetDataManager and refreshes the widget only when the selection differs from the stored list.
 */
package com.branenia.branenia.ui.widget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.logging.util.AppLogger;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.WidgetItem;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.main.device.DeviceDragCallback;
import com.branenia.branenia.utils.WidgetDataManager;
import com.branenia.branenia.utils.glide.ImageLoader;
import com.branenia.branenia.widgets.WidgetManager;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.scene.Scene;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.DrawableUtils;

import dagger.android.AndroidInjection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

public class WidgetConfigureActivity extends MBaseActivity {


    /**
     * Set by WidgetConfigureActivityMembersInjector. initViews and the click handler read devices
     * and scenes from the first two, and widgetDataManager holds the saved id list.
     */
    DeviceManager deviceRepository;
    SceneRepository sceneRepository;
    WidgetDataManager widgetDataManager;
    /**
     * One grid cell is either a header holding a section title or an entry wrapping a WidgetItem
     * in t. isSelected is true only for entries built from an id in selectedIds, and a click uses
     * it to decide between adding and removing.
     */
    class WidgetSectionEntity extends SectionEntity<WidgetItem> {

        public WidgetSectionEntity(WidgetItem item) {
            super(item);
        }

        private boolean isSelected = false;

        public WidgetSectionEntity(WidgetItem item, boolean isSelected) {
            super(item);
            this.isSelected = isSelected;
        }

        public WidgetSectionEntity(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

    /**
     * sectionAdapter shows the available entries under headers, and draggableAdapter shows the
     * selected entries in selectedIds order.
     */
    BaseQuickAdapter<WidgetSectionEntity, BaseViewHolder> sectionAdapter;
    BaseItemDraggableAdapter<WidgetSectionEntity, BaseViewHolder> draggableAdapter;

    private ItemTouchHelper itemTouchHelper;
    private ItemDragAndSwipeCallback dragCallback;

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.widgetRecyclerView)  RecyclerView widgetRecyclerView;
    @BindView(R.id.tv_label) TextView label;

    /**
     * updateLists replaces selectedItems and availableItems wholesale. selectedIds holds the
     * chosen ids in display order and is the list that gets saved and compared.
     */
    List<WidgetSectionEntity> availableItems = new ArrayList<>();
    List<WidgetSectionEntity> selectedItems = new ArrayList<>();
    List<String> selectedIds = new ArrayList<String>();

    @Override
    protected void beforeCreate() {
        // Fills the three injected fields, which initViews dereferences as soon as it subscribes,
        // so this must happen before it.
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_widget_configure);

        String title = getString(R.string.widget);
        getTitleLayout().setTitle(title);
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, view -> finish() );
        // The right-hand title action saves, and setSaveEnabled turns it on or off.
        getTitleLayout().setRightText(getString(R.string.save), view -> saveAndFinish());


        // Entries with isHeader set use the header layout and go through convertHead. All other
        // entries go through convert.
        sectionAdapter = new BaseSectionQuickAdapter(R.layout.item_widget_configure, R.layout.item_widget_config_head, availableItems) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object o) {
                bindItem(baseViewHolder, (WidgetSectionEntity)o);
            }

            @Override
            protected void convertHead(BaseViewHolder helper, SectionEntity item) {
                bindHeader(helper, (WidgetSectionEntity)item);
            }

            protected void bindHeader(BaseViewHolder holder, WidgetSectionEntity entity) {
                holder.setText(R.id.tv_name, entity.header);
            }

            protected void bindItem(BaseViewHolder holder, WidgetSectionEntity entity) {
                holder.setImageResource(R.id.iv_right, R.drawable.vector_drawable_add);
                // the add icon is only shown while fewer than 8 items are selected
                holder.setGone(R.id.iv_right, selectedIds.size() < 8);
                bindEntity(holder, entity);
            }

        };


        // Starts empty and receives selectedItems from updateLists. Here the right icon is always
        // visible and shows a minus, so a tap means removal.
        draggableAdapter = new BaseItemDraggableAdapter(R.layout.item_widget_configure, new ArrayList()) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object o) {
                bindItem(baseViewHolder, (WidgetSectionEntity)o);
            }

            protected void bindItem(BaseViewHolder holder, WidgetSectionEntity entity) {
                holder.setGone(R.id.iv_right, true);
                holder.setImageResource(R.id.iv_right, R.drawable.vector_drawable_minus);
                holder.setBackgroundColor(R.id.container, getResources().getColor(R.color.prot_setting_background_color));
                bindEntity(holder, entity);
            }
        };


        OnItemDragListener listener = new OnItemDragListener() {


            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                Log.d(className, "drag start");
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder recyclerView, int fromPosition, RecyclerView.ViewHolder viewHolder1, int toPosition) {

                AppLogger.log("move from: " + fromPosition + " to: " + toPosition);

                // Any move marks the session as edited, so later repository emissions no longer
                // reload the stored ids. It also enables Save before the new order is compared
                // with the stored one.
                hasChanges = true;
                setSaveEnabled(true);
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                Log.d(className, "drag end");

                // Reads the new order back from selectedItems, the list that updateLists handed to
                // draggableAdapter. This makes selectedIds, and with it the saved order and the
                // later sort in buildSections, follow the drag.
                selectedIds = new ArrayList<>();
                for (WidgetSectionEntity item : selectedItems) {
                    selectedIds.add(item.t.getId());
                }
            }
        };

        // Both grids share one handler, which tells them apart by the adapter it receives.
        sectionAdapter.setOnItemClickListener((adapter, view, i) -> onItemClicked(adapter, view, i));
        draggableAdapter.setOnItemClickListener((adapter, view, i) -> onItemClicked(adapter, view, i));

        // Drag moves are allowed in all four directions because entries sit in a four-column grid
        // and can swap with sideways neighbours as well as vertical ones.
        dragCallback = new DeviceDragCallback( draggableAdapter);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(widgetRecyclerView);
        dragCallback.setDragMoveFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        draggableAdapter.enableDragItem(itemTouchHelper);
        draggableAdapter.setOnItemDragListener(listener);


        widgetRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        widgetRecyclerView.setAdapter(draggableAdapter);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(sectionAdapter);


        // Whenever either source emits, loadItems runs again with the latest values of both, and
        // nothing is built until each source has emitted once. The display is updated inside
        // loadItems, so onSuccess has nothing left to do and failures are only logged.
        Observable.combineLatest(
                deviceRepository.getAllDevices(),
                sceneRepository.getSceneList(),
                this::loadItems
        ).compose(RxSchedulers.executorToMain())
                .compose(this.bindToLifecycle())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new ResponseCallback<List<WidgetSectionEntity>>() {
                    @Override
                    public void onSuccess(List<WidgetSectionEntity> sceneList) {
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        AppLogger.log(message);
                    }
                });

    }

    /**
     * Order counts here: a stored list of [a, b] against a selectedIds of [b, a] is unequal, so a
     * reorder alone enables Save.
     */
    private boolean hasUnsavedChanges() {
        return  !selectedIds.equals(widgetDataManager.getItems());
    }
    /**
     * Starts false and is set by the first click or drag move, and it is never reset. After any
     * edit, data reloads no longer overwrite selectedIds.
     */
    private boolean hasChanges = false;

    private void onItemClicked(BaseQuickAdapter adapter, View view, int i) {
        AppLogger.log("Clicking at position:" + i);
        WidgetSectionEntity entity;

        // Position i indexes the list currently behind the tapped adapter: available entries for
        // the lower grid, selected entries for the upper one.
        if (adapter == sectionAdapter) {
            entity = availableItems.get(i);
        } else {
            entity = selectedItems.get(i);
        }

        if (entity.isHeader) {
            return;
        }


        // Adding is refused once eight ids are chosen, but removal is always allowed. With eight
        // selected, tapping an available entry shows the dialog, while tapping a selected one
        // drops the count to seven.
        if (selectedIds.size() >= 8 && !entity.isSelected) {
            showMaxItemsDialog();
            return;
        }

        if (!entity.isSelected) {
            selectedIds.add(entity.t.getId());
        } else {
            selectedIds.remove(entity.t.getId());
        }


        hasChanges = true;
        // Rebuilds both lists at once with the new selectedIds, so the tapped entry moves between
        // grids without waiting for a repository emission.
        List<Scene> allScenes = sceneRepository.getScenes();
        updateLists(buildSections(deviceRepository.getDeviceList(), allScenes,  selectedIds));
    }

    private void updateLists(List<List<WidgetSectionEntity>> sections) {

        // loadItems may call this from whatever thread the combiner runs on, so swapping the lists
        // and adapter data is posted to the UI thread.
        runOnUiThread(() -> {
            selectedItems = sections.get(0);
            availableItems = sections.get(1);

            draggableAdapter.setNewData(selectedItems);
            sectionAdapter.setNewData(availableItems);

            // With three ids chosen, the label reads the widget title followed by (3/8).
            String label = String.format("%s(%d/8)", getString(R.string.widget), selectedIds.size());
            this.label.setText(label);

            // Save is enabled only when selectedIds differs from the stored list, so clicking an
            // entry twice leaves it disabled.
            setSaveEnabled(hasUnsavedChanges());
        });
    }
    private void setSaveEnabled(boolean enabled) {
        getTitleLayout().setRightEnabled(enabled);
    }

    private void showMaxItemsDialog(){
        // The dialog has an empty title, and its single button's listener does nothing.
        showSingleButtonDialog("", getString(R.string.widgetMaxDesc), getString(R.string.ok), (dialog, which) -> {
        });
    }

    private void bindEntity(BaseViewHolder holder, WidgetSectionEntity entity) {
        ImageView headView = (ImageView)holder.getView(R.id.iv_head);

        // A device with a user icon loads that icon through ImageLoader with no padding. Scenes
        // and devices without a user icon take the else branch.
        if (entity.t.isDevice() && entity.t.getChannel().getDevice().usesUserIcon()) {
            ImageLoader.load(this, headView, entity.t.getChannel().getDevice().userDevIcon, true);
            holder.setText(R.id.tv_name, entity.t.getChannel().getDevName());
            headView.setPadding(0, 0, 0, 0);
        } else {
            String iconId = entity.t.isScene() ? entity.t.getScene().getIconId() : entity.t.getChannel().getDevice().getDevIconId();
            // When iconId names no drawable, the app logo is shown instead.
            int iconResId = DrawableUtils.getDrawableIdOrDefault(this, iconId, R.drawable.branenia_logo_square);

            holder.setImageResource(R.id.iv_head, iconResId);
            holder.setText(R.id.tv_name, entity.t.isScene() ? entity.t.getScene().getName() : entity.t.getChannel().getDevName());
            int padding = getResources().getDimensionPixelSize(R.dimen.dp_6);
            // Bundled icons get dp_6 of padding on every side.
            headView.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Reads the stored ids into selectedIds and redraws on each emission until the user has
     * edited. Returns the available list.
     */
    private List<WidgetSectionEntity> loadItems(List<OriginDevice> devices, List<Scene> scenes) {

        // Until the first edit, each emission reloads the stored ids and redraws. After the first
        // edit, the user's selectedIds is kept and the display is left alone, though the available
        // list is still built and returned.
        if (!hasChanges) {
            selectedIds = widgetDataManager.getItems();
        }
        List<List<WidgetSectionEntity>> sections = buildSections(devices, scenes, selectedIds);

        if (!hasChanges) {
            updateLists(sections);
        }

        return sections.get(1);
    }

    // returns the selected items first, then the available items grouped under headers
    @NonNull
    private List<List<WidgetSectionEntity>> buildSections(List<OriginDevice> devices, List<Scene> scenes, List<String> selectedIds) {
        List<WidgetSectionEntity> availables = new ArrayList<>();
        List<WidgetSectionEntity> selected = new ArrayList<>();
        List<WidgetSectionEntity> availableScenes = new ArrayList<>();
        List<WidgetSectionEntity> availableDevices = new ArrayList<>();


        // Scenes are sorted oldest first by creation time, in place on the caller's list. Each
        // scene lands in selected or available depending on whether its id is in selectedIds, and
        // a null or empty list is skipped.
        if (scenes != null && scenes.size() > 0) {
            Collections.sort(scenes, (o1, o2) -> Long.compare(o1.getCreateTime(), o2.getCreateTime()));
            for (Scene scene : scenes) {

                WidgetItem widget = new WidgetItem(scene);
                if (!selectedIds.contains(widget.getId())) {
                    availableScenes.add(new WidgetSectionEntity(widget));
                    continue;
                }
                selected.add(new WidgetSectionEntity(widget, true));
            }
        }


        // Devices are sorted oldest first by bind time, also in place, and each channel becomes
        // its own entry. A device whose channels are null adds nothing.
        if( devices!= null && devices.size() > 0 ) {
            Collections.sort(devices, (o1, o2) -> Long.compare(o1.bindTime, o2.bindTime));
            for (OriginDevice device : devices) {

                if (device.getChannels() != null) {
                    for (Channel channel : device.getChannels()) {


                        WidgetItem widget = new WidgetItem(channel);

                        if (!selectedIds.contains(widget.getId())) {
                            availableDevices.add(new WidgetSectionEntity(widget));
                            continue;
                        }
                        selected.add(new WidgetSectionEntity(widget, true));
                    }
                }
            }
        }


        // Orders selected entries by their position in the selectedIds field rather than by time.
        // With selectedIds [b, a], b comes before a.
        Collections.sort(selected, (o1, o2) -> this.selectedIds.indexOf(o1.t.getId()) - this.selectedIds.indexOf(o2.t.getId()));

        // A header is added only above a non-empty section, and scenes always come before devices.
        if( availableScenes.size() > 0 ) {
            availables.add(new WidgetSectionEntity(true,  getString(R.string.scenes)));
            availables.addAll(availableScenes);
        }

        if( availableDevices.size() > 0 ) {
            availables.add( new WidgetSectionEntity(true, getString(R.string.devices)) );
            availables.addAll(availableDevices);
        }

        // Index 0 holds the selected list and index 1 the available list, which is the layout
        // updateLists and loadItems read.
        List<List<WidgetSectionEntity>> sections = new ArrayList<>();
        sections.add(selected);
        sections.add(availables);
        return sections;
    }

    private void saveAndFinish() {


        // When selectedIds equals the stored list, nothing is written and the widget is not
        // refreshed. The screen closes either way.
        if (hasUnsavedChanges()) {
            widgetDataManager.save(selectedIds);
            WidgetManager.INSTANCE.updateWidget(this);
        }
        finish();
    }
}
