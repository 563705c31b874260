/*
 * Keeps the user's scenes in memory as a list plus an id-keyed map, mirrors them as JSON in
 * preferences under one key, and publishes the list through a BehaviorSubject. getSceneList starts
 * a server fetch when none is running and emits the current list at once; the server result then
 * replaces the list through doOnRefreshSceneList. Each create, update or delete of a scene or
 * schedule calls SceneRepository2 and patches local state in doOnNext, so the caches change only
 * when the returned observable emits. notifyChange sorts by create time and re-emits, and any
 * ObjectResult posted on RxBus wipes both memory and the stored copy.
 */
package com.branenia.branenia.data;

import com.alibaba.fastjson.JSON;
import com.branenia.enums.EnableStatus;
import com.branenia.branenia.ResponseCallback;
import com.branenia.data.remote.repo.SceneRepository2;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.scene.DeviceSceneAction;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneAction;
import com.branenia.model.scene.SceneSchedule;
import com.branenia.result.ObjectResult;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.PrefsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public enum SceneRepository {
    INSTANCE;

    private static final String DATA_SCENES = "data_scenes";

    /**
     * Re-emits the same scenes list object each time, so a subscriber holding an earlier emission
     * also sees later in-place edits; late subscribers get the latest list immediately.
     */
    private BehaviorSubject<List<Scene>> subject = BehaviorSubject.create();
    /**
     * Replaced wholesale by doOnRefreshSceneList and getCacheScenes, mutated in place by the
     * create, update and delete hooks.
     */
    private List<Scene> scenes = new ArrayList<>();
    /**
     * Filled only by doOnRefreshSceneList and doOnCreated, never by getCacheScenes, so scenes
     * known only from preferences are absent here; the schedule hooks look scenes up here and do
     * nothing for a missing id.
     */
    private Map<Integer, Scene> sceneMap = new HashMap<>();

    /**
     * Set after a fetch is started and reset in both callbacks, so overlapping getSceneList calls
     * share one request.
     */
    private boolean sceneListLoading = false;

    SceneRepository() {
        // Subscribes once for the singleton's whole life; every ObjectResult reaching onSuccess
        // clears the caches, and failures are ignored.
        RxBus.getInstance().toObservable(ObjectResult.class).compose(RxSchedulers.executorToMain()).subscribe(new ResponseCallback<ObjectResult>() {
            @Override
            public void onSuccess(ObjectResult data) {
                clearData();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });

    }

    /**
     * Does not emit, so subscribers keep showing the last list until the next notifyChange;
     * afterwards getCacheScenes returns an empty list.
     */
    public void clearData() {
        sceneMap.clear();
        scenes.clear();
        PrefsManager.getInstance().putString(DATA_SCENES, null);
    }

    /**
     * 获取定时规则对象
     */
    public Observable<SceneSchedule> getSceneScheduleById(final Integer sceneId, final int scheduleId) {
        // Because the subject never completes, this stream keeps emitting on every list change; an
        // unknown sceneId emits nothing, a known scene without a matching schedule emits null, and
        // a null sceneId throws.
        return getSceneList().flatMap(scenes -> {
            return Observable.from(scenes).filter(scene -> {
                return sceneId.equals(scene.getId());
            });
        }).flatMap(scene -> {
            if (scene != null && scene.getSchedules() != null) {
                for (SceneSchedule schedule : scene.getSchedules()) {
                    if (schedule.getId() == scheduleId) return Observable.just(schedule);
                }
            }
            return Observable.just((SceneSchedule) null);
        });
    }

    /**
     * 创建场景
     */
    public Observable<Scene> createScene(Scene scene) {
        // Gives every light channel action without a light state a copy of the device's channel 0
        // capacity, rgb, temperature and luminance before sending; a light device with no channels
        // would throw here.
        for (DeviceSceneAction action : scene.getActions()) {
            OriginDevice device = action.getDevice();
            if (device.isLight()) {
                for (SceneAction sceneAction : action.getChannels()) {
                    if (sceneAction.getLight() == null) {
                        Light light = device.getChannels().get(0).getLight();
                        Light actionLight = new Light();
                        actionLight.setCapacity(light.getCapacity());
                        actionLight.setRgb(light.getRgb());
                        actionLight.setTemperature(light.getTemperature());
                        actionLight.setLuminance(light.getLuminance());
                        sceneAction.setLight(actionLight);
                    }
                }
            }
        }

        // retry(3) allows up to four attempts, and the timeout placed after it bounds the whole
        // retried call, failing if nothing arrives within 15000 ms.
        return SceneRepository2.getInstance().createScene(scene).retry(3L).timeout(15 * 1000L, TimeUnit.MILLISECONDS).doOnNext(newScene -> {
            doOnCreated(scene, newScene);
        });
    }

    /**
     * 更新场景
     */
    public Observable<Void> updateScene(final Scene scene) {
        // On success, doOnUpdated swaps the cached scene and rewrites preferences.
        return SceneRepository2.getInstance().updateScene(scene).retry(3L).timeout(15 * 1000L, TimeUnit.MILLISECONDS).doOnNext(ignore -> {
            doOnUpdated(scene);
        });
    }

    /**
     * 删除场景
     */
    public Observable<Void> deleteScene(final Integer sceneId) {
        // On success, the scene leaves the map, the list and the stored JSON.
        return SceneRepository2.getInstance().deleteScene(sceneId).retry(3L).timeout(15 * 1000L, TimeUnit.MILLISECONDS).doOnNext(ignore -> {
            doOnDeleted(sceneId);
        });
    }

    /**
     * 创建场景定时规则
     */
    public Observable<SceneSchedule> createSceneSchedule(final SceneSchedule schedule) {
        // The caller's schedule object, not the server's, is what ends up in the cache.
        return SceneRepository2.getInstance().createSchedule(schedule).retry(3L).timeout(15 * 1000L, TimeUnit.MILLISECONDS).doOnNext(newSchedule -> {
           doOnScheduleCreated(schedule, newSchedule);
        });
    }

    /**
     * 修改场景定时规则所在的场景
     */
    public Observable<SceneSchedule> changeScheduleScene(final SceneSchedule schedule, final Integer sceneId) {
        // Moves a schedule by deleting it on the server and creating it again under the target
        // scene; concatMap starts the create only after the delete emits, and only the delete is
        // retried and timed out.
        final int scheduleId = schedule.getId();
        final Scene scene = sceneMap.get(sceneId);
        final Scene oldScene = sceneMap.get(schedule.getSceneId());
        if (scene == null) {
            // Unknown target scene: no server call is made and null is emitted.
            return Observable.just((SceneSchedule) null);
        }else {
            return SceneRepository2.getInstance().deleteSchedule(scheduleId).retry(3L).timeout(15 * 1000L, TimeUnit.MILLISECONDS).concatMap((Func1<Void, Observable<SceneSchedule>>) ignore -> {
                // The scene is set before the create so the request carries the target scene.
                schedule.setScene(scene);
                return SceneRepository2.getInstance().createSchedule(schedule);
            }).doOnNext(newSchedule -> {    //更新本地数据
                //删除原有缓存
                if (oldScene != null && oldScene.getSchedules() != null) {
                    List<SceneSchedule> list = oldScene.getSchedules();
                    int index = -1;
                    for (int i = 0; i < list.size(); i++) {
                        SceneSchedule sceneSchedule = list.get(i);
                        if (sceneSchedule.getId().equals(scheduleId)) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        list.remove(index);
                    }
                }

                // The caller's object takes the new id and create time and joins the target scene,
                // whose schedule list must be non-null; the returned newSchedule also gets the
                // scene reference.
                schedule.setId(newSchedule.getId());
                schedule.setScene(scene);
                schedule.setCreateTime(newSchedule.getCreateTime());
                scene.getSchedules().add(schedule);
                notifyChange();

                newSchedule.setScene(scene);
            });
        }
    }

    /**
     * Does nothing when the scene is not in sceneMap; the change is not written to preferences.
     */
    private void doOnScheduleCreated(final SceneSchedule schedule, final SceneSchedule newSchedule) {
        Scene scene = sceneMap.get(schedule.getSceneId());
        if (scene != null) {
            schedule.setScene(scene);
            schedule.setId(newSchedule.getId());
            schedule.setCreateTime(newSchedule.getCreateTime());
            scene.getSchedules().add(schedule);
            notifyChange();
        }
    }

    /**
     * 更新定时规则
     */
    public Observable<Void> updateSceneSchedule(final SceneSchedule schedule) {
        // Unlike the other server calls, this one has a retry but no timeout.
        return SceneRepository2.getInstance().updateSchedule(schedule).retry(3L).doOnNext(ignore -> {
            doOnScheduleUpdated(schedule);
        });
    }

    /**
     * Replaces the cached schedule with the same id at the same index, keeping order; if no id
     * matches, nothing changes and nothing is emitted.
     */
    private void doOnScheduleUpdated(SceneSchedule schedule) {
        //更新本地缓存
        Scene scene = sceneMap.get(schedule.getSceneId());
        if (scene != null) {
            SceneSchedule s = null;
            for (SceneSchedule sceneSchedule : scene.getSchedules()) {
                if (sceneSchedule.getId().equals(schedule.getId())) {
                    s = sceneSchedule;
                    break;
                }
            }
            if (s != null) {
                int index = scene.getSchedules().indexOf(s);
                if (index != -1) {
                    scene.getSchedules().remove(index);
                    scene.getSchedules().add(index, schedule);
                    notifyChange();
                }
            }
        }
    }

    /**
     * 判断是否存在相同的定时规则
     */
    public boolean hasSameSchedule(SceneSchedule schedule) {
        // Only an enabled schedule is checked, against the other enabled schedules of its own
        // scene, skipping itself by id. Example: schedule 5 and schedule 7 in one scene, both
        // enabled with equal week and time, gives true for either.
        if (schedule.getEnable() == EnableStatus.ENABLE.value) {    //启用状态的规则才需要检测
            for (Scene scene : scenes) {
                if (scene.getId().equals(schedule.getSceneId())) {
                    for (SceneSchedule sceneSchedule : scene.getSchedules()) {
                        if (sceneSchedule.getId().equals(schedule.getId())) {
                            continue;
                        }
                        if (sceneSchedule.getEnable() == EnableStatus.ENABLE.value && sceneSchedule.getWeek() == schedule.getWeek() && sceneSchedule.getTime() == schedule.getTime()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 删除定时规则
     */
    public Observable<Void> deleteSceneSchedule(final SceneSchedule schedule) {
        return SceneRepository2.getInstance().deleteSchedule(schedule.getId()).retry(3L).timeout(15 * 1000L, TimeUnit.MILLISECONDS).doOnNext(ignore -> {
           doOnScheduleDeleted(schedule);
        });
    }

    /**
     * Removes the cached schedule whose id matches; unknown scene or id leaves the cache untouched
     * and emits nothing.
     */
    private void doOnScheduleDeleted(SceneSchedule schedule) {
        //更新本地缓存
        Scene scene = sceneMap.get(schedule.getSceneId());
        if (scene != null) {
            SceneSchedule s = null;
            for (SceneSchedule sceneSchedule : scene.getSchedules()) {
                if (sceneSchedule.getId().equals(schedule.getId())) {
                    s = sceneSchedule;
                    break;
                }
            }
            if (s != null) {
                scene.getSchedules().remove(s);
                notifyChange();
            }
        }
    }

    /**
     * 获取场景列表
     */
    public synchronized Observable<List<Scene>> getSceneList() {
        // On success with data, preferences are written before the list is rebuilt; on failure the
        // current list is re-emitted.
        if (!sceneListLoading) {
            SceneRepository2.getInstance().fetchScenes().compose(RxSchedulers.executorToMain()).subscribe(new ResponseCallback<List<Scene>>() {
                @Override
                public void onSuccess(List<Scene> data) {
                    if (data != null) {
                        saveScenes(data);
                        doOnRefreshSceneList(data);
                    }
                    sceneListLoading = false;
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    notifyChange();
                    sceneListLoading = false;
                }
            });
            sceneListLoading = true;
        }

        // Each call emits the current list at once, read from preferences when empty; server data
        // follows through doOnRefreshSceneList.
        if (scenes == null || scenes.isEmpty()) {
            scenes = getCacheScenes();
        }
        subject.onNext(scenes);
        return subject;
    }

    /**
     * Has no loading guard, so it always fetches; the rebuild runs in doOnNext, before onSuccess
     * stores the data.
     */
    public void refreshSceneList() {
        SceneRepository2.getInstance().fetchScenes().compose(RxSchedulers.executorToMain()).doOnNext(data -> {
            doOnRefreshSceneList(data);
        }).subscribe(new ResponseCallback<List<Scene>>() {
            @Override
            public void onSuccess(List<Scene> data) {
                if (data != null) {
                    saveScenes(data);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                notifyChange();
            }
        });
    }

    /**
     * Puts each scene into sceneMap without clearing it first, and points every schedule back at
     * its scene.
     */
    private void doOnRefreshSceneList(List<Scene> data) {
        scenes = data;

        //填充事件属性
        for (Scene scene : scenes) {
            sceneMap.put(scene.getId(), scene);
            if (scene.getSchedules() != null) {
                for (SceneSchedule schedule : scene.getSchedules()) {
                    schedule.setScene(scene);
                }
            }
            for (DeviceSceneAction action : scene.getActions()) {
                OriginDevice device = action.getDevice();
                //填充设备动作的通道
                if (device.getChannels().size() > 0) {
                    List<SceneAction> actions = action.getChannels();
                    SceneAction firstAction = null;
                    for (int i = 0; i < device.getChannels().size(); i++) {
                        SceneAction sceneAction = null;
                        for (SceneAction a : actions) {
                            if (a.getChannel() == i) {
                                sceneAction = a;
                                break;
                            }
                        }
                        if (sceneAction == null) {
                            sceneAction = new SceneAction(device.uuid, device.devName, i, firstAction == null ? SceneAction.ACTION_NO_ACTION : firstAction.getAction());
                            actions.add(sceneAction);
                        }
                        if (i == 0) {
                            firstAction = sceneAction;
                        }
                    }

                    //将通道进行顺序排列
                    Collections.sort(actions, SceneRepository.this::compare);
                }
            }
        }
        notifyChange();
    }

    /**
     * Orders channel actions ascending by channel number.
     */
    private int compare(SceneAction a1, SceneAction a2) {
        return a1.getChannel() - a2.getChannel();
    }

    /**
     * removeScene drops the stored copy through List.remove, which matches by Scene.equals.
     */
    private void doOnDeleted(Integer sceneId) {
        Scene s = sceneMap.remove(sceneId);
        if (s != null) {
            scenes.remove(s);
            removeScene(s);
            notifyChange();
        }
    }

    /**
     * Copies the server id and create time onto the caller's scene, then adds it to the list, the
     * map and the stored JSON; a null result changes nothing.
     */
    private void doOnCreated(Scene scene, Scene newScene) {
        if (newScene != null) {
            scene.setId(newScene.getId());
            scene.setCreateTime(newScene.getCreateTime());
            scenes.add(scene);
            sceneMap.put(scene.getId(), scene);
            saveScene(scene);
            notifyChange();
        }

    }

    /**
     * Ascending by create time.
     */
    private int compare(Scene s1, Scene s2) {    //按照创建时间排序
        return Long.compare(s1.getCreateTime(), s2.getCreateTime());
    }

    /**
     * Finds the cached scene by id and puts the new object at the same index; an id not in the
     * list changes nothing, including preferences.
     */
    private void doOnUpdated(Scene scene) {
        //更新原有的缓存
        int index = -1;
        for (int i = 0; i < scenes.size(); i++) {
            Scene s = scenes.get(i);
            if (s.getId().equals(scene.getId())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            scenes.remove(index);
            scenes.add(index, scene);
            sceneMap.put(scene.getId(), scene);
            saveScenes(scenes);
            notifyChange();
        }
    }

    /**
     * Sorts in place, so the order is create time whatever order scenes were added in.
     */
    private void notifyChange() {
        Collections.sort(scenes, (s1, s2) -> compare(s1, s2));
        subject.onNext(scenes);
    }

    /**
     * Returns the live cached list, not a copy, so caller edits change the cache.
     */
    public List<Scene> getScenes() {
        return scenes == null? new ArrayList<>() : scenes;
    }

    /**
     * Parses a fresh list on every call; these scenes are not linked to their schedules or added
     * to sceneMap.
     */
    public List<Scene> getCacheScenes() {
        String s = PrefsManager.getInstance().getString(DATA_SCENES, (String) null);
        return s != null ? JSON.parseArray(s, Scene.class) : new ArrayList<>();
    }

    /**
     * Overwrites the whole stored value; null input leaves it as is.
     */
    private void saveScenes(List<Scene> scenes) {
        if (scenes != null) {
            PrefsManager.getInstance().putString(DATA_SCENES, JSON.toJSONString(scenes));
        }
    }

    /**
     * With nothing stored, there is nothing to remove and preferences stay untouched.
     */
    private void removeScene(Scene scene) {
        String s = PrefsManager.getInstance().getString(DATA_SCENES, (String) null);
        if (s != null) {
            List<Scene> scenes = JSON.parseArray(s, Scene.class);
            scenes.remove(scene);
            saveScenes(scenes);
        }
    }

    /**
     * Appends to the stored list, starting a new one when nothing is stored yet.
     */
    private void saveScene(Scene scene) {
        String cache = PrefsManager.getInstance().getString(DATA_SCENES, (String) null);
        List<Scene> scenes = new ArrayList<>();
        if (cache != null) {
            scenes = JSON.parseArray(cache, Scene.class);
        }

        scenes.add(scene);
        saveScenes(scenes);
    }

}
