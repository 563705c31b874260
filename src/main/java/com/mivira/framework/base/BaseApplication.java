/*
 * Sets up the application singleton. onCreate stores the instance for getAppContext, which
 * therefore returns null before onCreate and after onTerminate. Only the main process, whose name
 * equals the package name, registers foreground tracking, initializes utilities and applies the
 * night-mode preference.
 */
package com.mivira.framework.base;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

import com.logging.util.AppLogger;
import com.mivira.framework.utils.AppInitializer;
import com.mivira.framework.utils.AppUtils;
import com.mivira.framework.utils.ForegroundTracker;
import com.mivira.framework.utils.PrefsManager;

import java.util.List;

public abstract class BaseApplication extends MultiDexApplication {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.setEnabled(true);
        // Assigned before the main-process check, so getAppContext works in every process.
        instance = this;
        if (isMainProcess(this)) {
            ForegroundTracker.register(this);
            AppUtils.init(instance);
            AppInitializer.start(this);
            AppCompatDelegate.setDefaultNightMode(isNightMode() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        }
        if (isDebugMode()) {
        }
    }

    protected abstract boolean isDebugMode();

    @Override
    public void onTerminate() {
        instance = null;
        super.onTerminate();
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Reads the "night" preference, with false as the default.
     */
    public static boolean isNightMode() {
        return PrefsManager.getInstance().getBoolean("night", false);
    }

    public abstract void onAppExit();

    public static boolean isMainProcess(Context ctx) {
        return ctx.getPackageName().equals(getProcessName(ctx));
    }

    /**
     * Polls the running-process list every 100 ms until an entry with this pid appears, so it
     * returns only once a name is found. An interrupted sleep is printed and the polling goes on.
     */
    public static final String getProcessName(final Context context) {
        String name = null;
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        while (TextUtils.isEmpty(name)) {
            final List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (final ActivityManager.RunningAppProcessInfo pi : processes) {
                    if (pi.pid == android.os.Process.myPid()) {
                        name = pi.processName;
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(name)) break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return name;
    }
}
