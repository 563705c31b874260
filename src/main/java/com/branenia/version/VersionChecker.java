/*
 * Checks whether the app may look for updates and keeps the latest fetched AppVersion in memory.
 * fetchVersion fills the cache, needsUpdate compares against it, and clear empties it.
 */
package com.branenia.version;

import com.branenia.http.ApiManager;
import com.branenia.model.AppVersion;
import com.mivira.framework.utils.StringUtils;

import rx.Observable;

public class VersionChecker {

    AppVersion cachedVersion;

    public VersionChecker() {}

    /**
     * True for the beta bundle, for region "cn" in any letter case, or for any non-debug build. A
     * debug build of another bundle in region "US" gets false.
     */
    public boolean isAllowed(String bundleId, String region, boolean debug) {
        return bundleId.equals("com.branenia.branenia.beta") || region.toLowerCase().equals("cn") || !debug;
    }

    public Observable<AppVersion> fetchVersion(String bundleId) {
        // The cache is checked when the method is called, so two calls made before the first reply
        // arrives both go to the network.
        if (cachedVersion == null) {
            return ApiManager.getInstance().getAppVersion(bundleId)
                    .doOnNext((AppVersion appVersion) -> {
                        // Only a non-null reply is cached, so a null result leads to a new fetch
                        // next time.
                        if (appVersion != null) {
                            cachedVersion = appVersion;
                        }
                    });
        }

        return Observable.just(cachedVersion);
    }

    /**
     * False until a version is cached. Bundle id and app type must match the cached ones, and the
     * build must be higher: cached build 120 against appVersion 118 gives true.
     */
    public boolean needsUpdate(String bundleId, int appType, int appVersion) {
        return cachedVersion != null
                && !StringUtils.isEmpty(bundleId)
                && bundleId.equals(cachedVersion.getBundleId())
                && appType == cachedVersion.getAppType()
                && appVersion < cachedVersion.getBuild();
    }

    public void clear() {
        cachedVersion = null;
    }

}
