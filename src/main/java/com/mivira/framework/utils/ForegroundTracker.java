/*
 * Tracks whether any of the app's activities is in the foreground, using a singleton registered
 * for the Application's activity lifecycle callbacks. A pause schedules a check 500 ms later on a
 * Handler, and a resume inside that window cancels it, so switching between activities does not
 * count as going to the background. Only the resume and pause callbacks act; the result is logged,
 * not exposed.
 */
package com.mivira.framework.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

   private final int DEBOUNCE_MS = 500;
   private static String TAG = ForegroundTracker.class.getSimpleName();
   private boolean isForeground = false, isPaused = true;
   /**
    * Created during class initialization, so it binds to the Looper of the thread that first loads
    * ForegroundTracker.
    */
   private Handler handler = new Handler();
   private Runnable stopRunnable;
   private static ForegroundTracker INSTANCE = new ForegroundTracker();

   private ForegroundTracker() {

   }

   public static void register(Application application) {
      application.registerActivityLifecycleCallbacks(INSTANCE);
   }

   @Override
   public void onActivityCreated(Activity activity, Bundle bundle) {

   }

   @Override
   public void onActivityStarted(Activity activity) {

   }

   @Override
   public void onActivityResumed(Activity activity) {
      isPaused = false;
      isForeground = true;
      if (stopRunnable != null) {
         handler.removeCallbacks(stopRunnable);
      }
   }

   @Override
   public void onActivityPaused(Activity activity) {
      isPaused = true;
      // Cancels any earlier pending check, so at most one check is queued at a time.
      if (stopRunnable != null) {
         handler.removeCallbacks(stopRunnable);
      }
      handler.postDelayed(stopRunnable = new Runnable() {
         @Override
         public void run() {
            // Example: a pause at time t and a resume at t+200 ms clear isPaused and cancel this
            // check. With no resume by t+500 ms, isPaused is still true, and the state flips to
            // background.
            if (isForeground && isPaused) {
               isForeground = false;
               Log.i(TAG, "went background");
            } else
               Log.i(TAG, "still foreground");
         }
      }, DEBOUNCE_MS);
   }

   @Override
   public void onActivityDestroyed(Activity activity) {

   }

   @Override
   public void onActivityStopped(Activity activity) {

   }

   @Override
   public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

   }
}
