/*
 * Keeps a stored queue of bind-failure reports and replays them to the server, and separately
 * holds a Trace and OriginDevice pair in memory. Each queue change reloads the JSON array kept in
 * preferences under queueKey, edits it and writes the whole array back. runQueuedTasks allows one
 * run at a time: after a two-second delay it sends every stored task and clears the executing flag
 * when the batch succeeds or fails.
 */
package com.branenia.branenia.utils;

import com.logging.util.AppLogger;
import com.alibaba.fastjson.JSON;
import com.branenia.http.ApiManager;
import com.branenia.branenia.ResponseCallback;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.config.Trace;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class TaskQueueManager {

    /**
     * True from the start of a run until its subscriber's onSuccess or onFailure; while set,
     * runQueuedTasks does nothing, so stored tasks are not sent twice by overlapping runs.
     */
    private boolean executing;
    private final String queueKey = "queue_task";
    private Trace trace;
    private OriginDevice originDevice;

    private TaskQueueManager() {
        executing = false;
    }

    private static TaskQueueManager instance;

    public static TaskQueueManager getInstance() {
        if (instance == null)
            instance = new TaskQueueManager();
        return instance;
    }

    public Trace getTrace() {
        return trace;
    }

    /**
     * Trace and device are stored and cleared as a pair, but hasTrace checks only the trace.
     */
    public void setTrace(Trace trace, OriginDevice originDevice) {
        this.trace = trace;
        this.originDevice = originDevice;
    }

    public boolean hasTrace() {
        return trace != null;
    }

    public void clearTrace() {
        this.trace = null;
        this.originDevice = null;
    }

    public OriginDevice getOriginDevice() {
        return originDevice;
    }


    /**
     * Read, append and write all happen under the instance lock, so two concurrent enqueues cannot
     * overwrite each other's addition.
     */
    public synchronized void enqueueTask(int type, Map<String, Object> param) {

        QueueTask task = new QueueTask(type, param);

        List<QueueTask> tasks = loadQueue();
        // Nothing stored yet yields no list, so a fresh one is started.
        if (tasks == null)
            tasks = new ArrayList<>();

        tasks.add(task);

        saveQueue(JSON.toJSONString(tasks));
    }

    private synchronized void saveQueue(String json) {
        PrefsManager.getInstance().putString(queueKey, json);
    }

    public synchronized void runQueuedTasks() {
        if (!executing) {
            List<QueueTask> tasks = loadQueue();
            if (tasks != null && tasks.size() > 0) {
                executing = true;

                // Each finished task is removed from the stored queue
                Observable.from(tasks)
                        .delaySubscription(2000L, TimeUnit.MILLISECONDS)
                        .flatMap(task -> {
                            // Type 1 tasks go to reportBindFailed; every other type goes to
                            // reportBindFailedReason.
                            if (task.getType() == 1) {
                                // Removal is tied to the report's emitted item, so a task whose
                                // report fails stays stored for the next run.
                                return ApiManager.getInstance().reportBindFailed(task.getParams())
                                        .doOnNext(aVoid -> removeTask(task))
                                        .compose(RxSchedulers.<Void>executorToMain());
                            } else {
                                return ApiManager.getInstance().reportBindFailedReason(task.getParams())
                                        .doOnNext(aVoid -> removeTask(task))
                                        .compose(RxSchedulers.<Void>executorToMain());
                            }
                        })
                        .toList().subscribe(new ResponseCallback<List<Void>>() {
                    @Override
                    public void onFailure(int errorCode, String responseRaw) {
                        AppLogger.log("执行任务失败");
                        // Clearing the flag lets a later call retry; tasks not yet removed are
                        // still in storage.
                        executing = false;
                    }

                    @Override
                    public void onSuccess(List<Void> response) {
                        AppLogger.log("执行任务成功");
                        executing = false;
                    }
                });
            }
        }
    }

    /**
     * Reloads from storage rather than using the run's list, so tasks enqueued mid-run are kept;
     * List.remove matches by QueueTask.equals, since the task object came from an earlier load.
     */
    private synchronized void removeTask(QueueTask task) {
        List<QueueTask> tasks = loadQueue();
        tasks.remove(task);
        saveQueue(JSON.toJSONString(tasks));
    }

    private List<QueueTask> loadQueue() {
        String json = PrefsManager.getInstance().getString(queueKey, "");
        return JSON.parseArray(json, QueueTask.class);
    }
}
