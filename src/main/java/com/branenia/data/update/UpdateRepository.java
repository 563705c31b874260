/*
 * Fetches the latest update configurations from the API, drops entries missing a required field,
 * and publishes the list through a BehaviorSubject that replays the most recent value to each new
 * subscriber. getCachedUpdates starts a request only when none is under way or has succeeded, and
 * otherwise just returns the subject. fetchUpdates always queries the server, emitting any cached
 * list first and then pushing the fresh list into the same subject, so subscribers of either
 * method see it.
 */
package com.branenia.data.update;

import android.text.TextUtils;

import com.logging.util.AppLogger;
import com.branenia.http.ApiManager;
import com.branenia.branenia.ResponseCallback;
import com.branenia.model.remote.RUpdateConfig;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class UpdateRepository {

    private static UpdateRepository instance;

    /**
     * Set when getCachedUpdates starts a request; reset only on error, so after a success later
     * calls reuse the cached value without a new request.
     */
    private boolean fetching;
    private BehaviorSubject<List<RUpdateConfig>> updates = BehaviorSubject.create();

    public static UpdateRepository getInstance() {
        if (instance == null) {
            instance = new UpdateRepository();
        }

        return instance;
    }

    /**
     * synchronized makes the check and set of fetching one step between callers. The subject is
     * returned at once; a subscriber gets a value when the request succeeds, or immediately if one
     * is already cached.
     */
    public synchronized Observable<List<RUpdateConfig>> getCachedUpdates() {
        if (!fetching) {
            fetching = true;

            ApiManager.getInstance().getLatestVersion()
                    .subscribeOn(RxSchedulers.executorScheduler())
                    .map(new Func1<List<RUpdateConfig>, List<RUpdateConfig>>() {
                        @Override
                        public List<RUpdateConfig> call(List<RUpdateConfig> updateConfigs) {
                            // Drop configs missing type, url, version or md5
                            Iterator<RUpdateConfig> iterator = updateConfigs.iterator();
                            // Entries are removed in place through the iterator, so the list the
                            // API returns must allow removal. Example: [a with all four fields, b
                            // without md5] becomes [a].
                            while (iterator.hasNext()) {
                                RUpdateConfig rUpdateConfig = iterator.next();
                                if (TextUtils.isEmpty(rUpdateConfig.type)) {
                                    iterator.remove();
                                } else if (TextUtils.isEmpty(rUpdateConfig.url)) {
                                    iterator.remove();
                                } else if (TextUtils.isEmpty(rUpdateConfig.version)) {
                                    iterator.remove();
                                } else if (TextUtils.isEmpty(rUpdateConfig.md5)) {
                                    iterator.remove();
                                }
                            }
                            return updateConfigs;
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Allow a later call to fetch again
                            fetching = false;
                        }
                    })
                    .subscribe(new ResponseCallback<List<RUpdateConfig>>() {
                        @Override
                        public void onFailure(int code, String message) {
                            AppLogger.log(message);
                        }

                        @Override
                        public void onSuccess(List<RUpdateConfig> config) {
                            // On failure the subject is given no error, so its subscribers keep
                            // waiting rather than terminating.
                            updates.onNext(config);
                            AppLogger.log();
                        }
                    });
        }

        return updates;
    }

    /**
     * Each subscription to the returned Observable sends a new request.
     */
    public synchronized Observable<List<RUpdateConfig>> fetchUpdates() {
        return ApiManager.getInstance().getLatestVersion()
                .subscribeOn(RxSchedulers.executorScheduler())
                .map(new Func1<List<RUpdateConfig>, List<RUpdateConfig>>() {
                    @Override
                    public List<RUpdateConfig> call(List<RUpdateConfig> updateConfigs) {
                        // Drop configs missing type, url, version or md5
                        Iterator<RUpdateConfig> iterator = updateConfigs.iterator();
                        while (iterator.hasNext()) {
                            RUpdateConfig rUpdateConfig = iterator.next();
                            if (TextUtils.isEmpty(rUpdateConfig.type)) {
                                iterator.remove();
                            } else if (TextUtils.isEmpty(rUpdateConfig.url)) {
                                iterator.remove();
                            } else if (TextUtils.isEmpty(rUpdateConfig.version)) {
                                iterator.remove();
                            } else if (TextUtils.isEmpty(rUpdateConfig.md5)) {
                                iterator.remove();
                            }
                        }
                        return updateConfigs;
                    }
                })
                .doOnNext(new Action1<List<RUpdateConfig>>() {
                    @Override
                    public void call(List<RUpdateConfig> config) {
                        // Feeds the fresh list into the shared subject so getCachedUpdates
                        // subscribers receive it too.
                        updates.onNext(config);
                    }
                })
                .startWith(updates.hasValue() ? updates.take(1) : Observable.<List<RUpdateConfig>>empty());
    }
}
