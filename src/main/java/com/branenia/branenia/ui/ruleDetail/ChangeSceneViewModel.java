package com.branenia.branenia.ui.ruleDetail;

import android.arch.lifecycle.j;

import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.RequestStatus;
import com.branenia.branenia.scene.viewmodel.BaseViewModel;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneSchedule;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class ChangeSceneViewModel extends BaseViewModel {

    SceneRepository repository;

    j<List<Scene>> sceneListData;
    SceneSchedule schedule;
    j<RequestStatus<SceneSchedule>> changeStatus;
    Scene selectedScene;

    /**
     * Stores the schedule on every call, but builds sceneListData and requests the scene list only
     * the first time. Later calls return the same holder without reloading, even when the schedule
     * passed in is different.
     */
    public j<List<Scene>> loadScenes(SceneSchedule schedule) {
        this.schedule = schedule;
        if (sceneListData == null) {
            sceneListData = new j<>();
            addSubscription(repository.getSceneList().a(RxSchedulers.executorToMain()).a(AndroidSchedulers.mainThread())
                    .b(new ResponseCallback<List<Scene>>() {
                        @Override
                        public void onFailure(int code, String msg) {
                        }

                        @Override
                        public void onSuccess(List<Scene> data) {
                            // A null list leaves sceneListData with nothing set. Failures are
                            // ignored in the same way, so the screen just shows no scenes.
                            if (data != null) {
                                for (Scene scene : data) {
                                    // Selects only the scene whose id matches the schedule's
                                    // current scene id, so the list opens with the existing choice
                                    // marked.
                                    scene.setSelected(scene.getId().equals(schedule.getSceneId()));
                                }
                                sceneListData.b(data);
                            }
                        }
                    }));
        }
        return sceneListData;
    }

    public j<RequestStatus<SceneSchedule>> getChangeStatus() {
        if (changeStatus == null) {
            changeStatus = new j<>();
        }
        return changeStatus;
    }

    /**
     * The scene list must already be loaded. A position outside the list clears every selection
     * and leaves selectedScene as it was.
     */
    public void selectScene(int position) {
        List<Scene> list = sceneListData.a();
        for (int i = 0; i < list.size(); i++) {
            Scene scene = sceneListData.a().get(i);
            scene.setSelected(i == position);
            if (i == position) {
                selectedScene=scene;
            }
        }
        sceneListData.b(list);
    }

    public void commitSceneChange() {
        // A request is sent only when a different scene is chosen. With no choice, or the same
        // scene, (true, "") is reported at once. getChangeStatus must have been called before
        // this, because changeStatus is created there.
        if(selectedScene!=null&&!selectedScene.getId().equals(schedule.getSceneId())){
            changeStatus.b(new RequestStatus<>(true));
            addSubscription(repository.changeScheduleScene(schedule,selectedScene.getId())
                    .a(RxSchedulers.executorToMain())
                    .a(AndroidSchedulers.mainThread())
                    .b(new ResponseCallback<SceneSchedule>() {
                        @Override
                        public void onFailure(int code, String msg) {
                            changeStatus.b(new RequestStatus<>(false,msg));
                        }

                        @Override
                        public void onSuccess(SceneSchedule data) {
                            if(data!=null){
                                changeStatus.b(new RequestStatus<>(data));
                            }
                        }
                    }));
        }else{
            changeStatus.b(new RequestStatus<>(true,""));
        }
    }
}
