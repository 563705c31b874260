/*
 * Loads the scene list once into LiveData, marks the scene the given schedule currently runs, lets
 * the screen move the selection by list position, and submits the chosen scene for that schedule
 * through the repository. loadScenes must run before selectScene, and getChangeStatus before
 * commitSceneChange, because the later methods use the LiveData those calls create. Both requests
 * are added with addSubscription and deliver on the main thread, which is where setValue is
 * called.
 */
package com.branenia.branenia.ui.ruleDetail;

import android.arch.lifecycle.MutableLiveData;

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

    MutableLiveData<List<Scene>> sceneListData;
    SceneSchedule schedule;
    MutableLiveData<RequestStatus<SceneSchedule>> changeStatus;
    Scene selectedScene;

    /**
     * Only the first call starts a request. Later calls replace schedule but return the same
     * LiveData without fetching again or re-marking the selection.
     */
    public MutableLiveData<List<Scene>> loadScenes(SceneSchedule schedule) {
        this.schedule = schedule;
        if (sceneListData == null) {
            sceneListData = new MutableLiveData<>();
            addSubscription(repository.getSceneList().compose(RxSchedulers.executorToMain()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseCallback<List<Scene>>() {
                        @Override
                        public void onFailure(int code, String msg) {
                        }

                        @Override
                        public void onSuccess(List<Scene> data) {
                            if (data != null) {
                                for (Scene scene : data) {
                                    // Exactly the scene whose id equals the schedule's scene id is
                                    // marked selected, and every other scene is cleared.
                                    scene.setSelected(scene.getId().equals(schedule.getSceneId()));
                                }
                                sceneListData.setValue(data);
                            }
                        }
                    }));
        }
        return sceneListData;
    }

    public MutableLiveData<RequestStatus<SceneSchedule>> getChangeStatus() {
        if (changeStatus == null) {
            changeStatus = new MutableLiveData<>();
        }
        return changeStatus;
    }

    /**
     * Marks only the item at position as selected and remembers it as selectedScene. Setting the
     * same list again notifies observers so the list redraws.
     */
    public void selectScene(int position) {
        List<Scene> list = sceneListData.getValue();
        for (int i = 0; i < list.size(); i++) {
            Scene scene = sceneListData.getValue().get(i);
            scene.setSelected(i == position);
            if (i == position) {
                selectedScene=scene;
            }
        }
        sceneListData.setValue(list);
    }

    public void commitSceneChange() {
        // A request is sent only when a scene was picked and it differs from the schedule's
        // current scene. Otherwise a status with an empty message is posted and nothing is sent.
        if(selectedScene!=null&&!selectedScene.getId().equals(schedule.getSceneId())){
            changeStatus.setValue(new RequestStatus<>(true));
            addSubscription(repository.changeScheduleScene(schedule,selectedScene.getId())
                    .compose(RxSchedulers.executorToMain())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseCallback<SceneSchedule>() {
                        @Override
                        public void onFailure(int code, String msg) {
                            changeStatus.setValue(new RequestStatus<>(false,msg));
                        }

                        @Override
                        public void onSuccess(SceneSchedule data) {
                            if(data!=null){
                                changeStatus.setValue(new RequestStatus<>(data));
                            }
                        }
                    }));
        }else{
            changeStatus.setValue(new RequestStatus<>(true,""));
        }
    }
}
