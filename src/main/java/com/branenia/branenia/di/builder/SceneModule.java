/*
 * Builds the objects the scene screens use: list adapters tied to their row layouts, the fixed
 * icon and action choices, and the navigator. Every adapter and list method constructs new objects
 * on each call, so each factory get() receives its own instance. provideNavigator alone hands back
 * an existing object, Navigator.INSTANCE. The per-method factories in this package call these
 * methods and null-check what they return.
 */
package com.branenia.branenia.di.builder;

import com.branenia.branenia.R;
import com.branenia.branenia.scene.adapter.SceneActionAdapter;
import com.branenia.branenia.scene.adapter.SceneAdapter;
import com.branenia.branenia.scene.adapter.SceneChannelAdapter;
import com.branenia.branenia.scene.adapter.SceneIconAdapter;
import com.branenia.branenia.scene.adapter.SceneItemAdapter;
import com.branenia.branenia.scene.adapter.SceneSettingsAdapter;
import com.branenia.branenia.ui.Navigator;
import com.branenia.model.scene.SceneAction;
import com.branenia.model.scene.SceneIcon;

import java.util.ArrayList;
import java.util.List;

public class SceneModule {

    /**
     * Each call builds a new adapter bound to the item_scene row layout.
     */
    SceneItemAdapter provideSceneItemAdapter() {
        return new SceneItemAdapter(R.layout.item_scene);
    }

    /**
     * Returns eight preset icons in fixed order. Each pairs a drawable and a label string with
     * that drawable's resource name as text. The trailing arguments differ between entries and are
     * passed to the SceneIcon constructors as given.
     */
    List<SceneIcon> provideSceneIcons() {
        List<SceneIcon> iconList = new ArrayList<>();
        iconList.add(new SceneIcon(R.drawable.inset_scenes_1, R.string.away, "inset_scenes_1", true, 0));
        iconList.add(new SceneIcon(R.drawable.inset_scenes_2, R.string.home, "inset_scenes_2"));
        iconList.add(new SceneIcon(R.drawable.inset_scenes_3, R.string.goodNight, "inset_scenes_3", 0));
        iconList.add(new SceneIcon(R.drawable.inset_scenes_4, R.string.goodMorning, "inset_scenes_4"));
        iconList.add(new SceneIcon(R.drawable.inset_scenes_5, R.string.movie, "inset_scenes_5", 0));
        iconList.add(new SceneIcon(R.drawable.inset_scenes_6, R.string.dining, "inset_scenes_6"));
        iconList.add(new SceneIcon(R.drawable.inset_scenes_7, R.string.party, "inset_scenes_7"));
        iconList.add(new SceneIcon(R.drawable.inset_scenes_8, R.string.custom, "inset_scenes_8"));
        return iconList;
    }

    /**
     * The list order is ON, OFF, NO_ACTION, and only the ON entry gets the extra true argument.
     */
    List<SceneAction> provideSceneActions() {
        List<SceneAction> actionList = new ArrayList<>();
        // 1 = on, 0 = off, 2 = no action
        actionList.add(new SceneAction(SceneAction.ACTION_ON, true));
        actionList.add(new SceneAction(SceneAction.ACTION_OFF));
        actionList.add(new SceneAction(SceneAction.ACTION_NO_ACTION));
        return actionList;
    }

    SceneIconAdapter provideSceneIconAdapter() {
        return new SceneIconAdapter(R.layout.item_scene_icon);
    }

    SceneSettingsAdapter provideSceneSettingsAdapter() {
        // Items use the setting row layout and section headers a separate header layout. The
        // adapter starts from an empty ArrayList.
        return new SceneSettingsAdapter(R.layout.item_scene_setting, R.layout.item_scene_setting_header, new ArrayList<>());
    }

    SceneActionAdapter provideSceneActionAdapter() {
        return new SceneActionAdapter(R.layout.item_scene_action);
    }

    Navigator provideNavigator() {
        return Navigator.INSTANCE;
    }

    SceneChannelAdapter provideSceneChannelAdapter() {
        // Shares the item_scene_setting row layout with the items of SceneSettingsAdapter.
        return new SceneChannelAdapter(R.layout.item_scene_setting);
    }

    SceneAdapter provideSceneAdapter() {
        return new SceneAdapter(R.layout.item_head_change);
    }
}
