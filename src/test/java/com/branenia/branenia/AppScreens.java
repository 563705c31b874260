/*
 * Test helper that runs the app's screens under Robolectric as a user would. launch builds the
 * splash screen, and follow repeatedly pops the next started intent, passes it through a Parcel,
 * and opens that activity, with track recording each controller. closeAll later ends every tracked
 * activity. The other helpers act on a screen (tap, touch, type, answer dialogs and permission
 * requests) and wait by running the main looper, whose clock moves only when these helpers move
 * it.
 */
package com.branenia.branenia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.branenia.branenia.ui.start.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as the phone would under Robolectric: starts the launcher activity, opens each
 * activity the app starts, waits for posted and background work, reads what a screen shows.
 */
public final class AppScreens {
    /** The activities opened here, for closeAll. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private AppScreens() {
    }

    /** Starts the launcher activity and follows the app's own routing to the screen it settles on. */
    public static Activity launch() {
        // setup creates, starts and resumes the splash activity; follow then opens each screen it
        // routes to and stops once 3 s pass with no new start.
        return follow(track(Robolectric.buildActivity(SplashActivity.class)).setup().get(), Duration.ofSeconds(3));
    }

    /**
     * Ends every activity opened here (pause, stop, destroy, as the system would), so the work they
     * bound to their lifecycle (MainActivity's 10 s version check) doesn't run on into the next test.
     */
    public static void closeAll() {
        // Newest first, so activities end in the reverse of the order they were opened, as a back
        // stack unwinds.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = opened.get(i);
            // Each step is tried on its own, so a failing step, for example on an activity that
            // already finished, does not skip the later ones.
            for (Runnable step : new Runnable[]{controller::pause, controller::stop, controller::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException ignored) {
                    // already past that state
                }
            }
        }
        // The list is static and shared by all tests, so it is emptied for the next one.
        opened.clear();
    }

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /** Opens every activity the app starts from here on, until none is started within {@code settle}. */
    public static Activity follow(Activity current, Duration settle) {
        Activity next;
        // Each opened activity may start another; the last one opened is returned, or the given
        // one if nothing starts.
        while ((next = nextParceled(settle)) != null) {
            current = next;
        }
        return current;
    }

    /**
     * The activity the app starts next, opened and resumed, or null if none is started within
     * {@code wait}. It gets the intent as the system hands it over: written to a parcel and read
     * back, so its Serializable / Parcelable extras are copies, not the sender's objects; and, as on
     * a phone whose fastjson registered other classes first, the classes a JSON extra holds are not
     * at the head of fastjson's class lookup (see {@link #crowdFastjsonLookup}).
     */
    public static Activity nextParceled(Duration wait) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is opened
        // once; the one-element array carries the intent out of the lambda.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, wait);
        if (started[0] == null) {
            return null;
        }
        // Done before the new activity is built, so its onCreate already parses JSON extras
        // against the crowded lookup.
        crowdFastjsonLookup();
        Parcel parcel = Parcel.obtain();
        try {
            started[0].writeToParcel(parcel, 0);
            // Rewinds to the start so createFromParcel reads what writeToParcel wrote.
            parcel.setDataPosition(0);
            return open(Intent.CREATOR.createFromParcel(parcel));
        } finally {
            parcel.recycle();
        }
    }

    /**
     * fastjson 1.2.49 checks each class of a deserialized JSONObject by name; for classes outside
     * its name mappings it looks only at the head of each bucket of its deserializer table, so a
     * class is missed once another class that fastjson met later shares its bucket (which depends on
     * identity hash codes, so on a phone it comes and goes). Here another class heads the bucket of
     * JSONArray, which a scene's content holds beside classes that fastjson maps by name.
     */
    private static void crowdFastjsonLookup() {
        Object[] buckets = ReflectionHelpers.getField(ParserConfig.getGlobalInstance().getDeserializers(), "buckets");
        Class<?> entry = buckets.getClass().getComponentType();
        // The bucket index is the identity hash masked by length minus one; for example, hash
        // 74565 with 1024 buckets gives 74565 & 1023 = 837.
        int i = System.identityHashCode(JSONArray.class) & (buckets.length - 1);
        // An entry for Void already heads that bucket, so calling this again adds nothing.
        if (buckets[i] != null && ReflectionHelpers.getField(buckets[i], "key") == Void.class) {
            return;
        }
        // Pushes a new entry in front of the bucket: key Void.class, no value, Void's identity
        // hash, and next set to the old head. Whatever stood there, JSONArray's own entry
        // included, is then no longer first.
        buckets[i] = ReflectionHelpers.callConstructor(entry, ClassParameter.from(Object.class, Void.class),
                ClassParameter.from(Object.class, null), ClassParameter.from(int.class, System.identityHashCode(Void.class)),
                ClassParameter.from(entry, buckets[i]));
    }

    private static Activity open(Intent intent) {
        try {
            // The started intent must name its component, and that class must be an Activity, else
            // asSubclass throws ClassCastException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = track(Robolectric.buildActivity(type, intent)).setup().get();
            // Runs the work the new screen posted during setup, for example from onCreate or
            // onResume.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tap as a user makes it: after the app's click filter (300 ms) lets the next one through. */
    public static void tap(View view) throws InterruptedException {
        // A real 320 ms pause, 20 ms beyond the click filter's window.
        Thread.sleep(320);
        // Fails the test instead of clicking a view a user could not press.
        if (!view.isEnabled()) {
            throw new AssertionError("disabled: " + view);
        }
        view.performClick();
        idle();
    }

    /** Taps the view and returns the activity it opens (within 10 s). */
    public static Activity tapAndFollow(Activity screen, int id) throws InterruptedException {
        tap(screen.findViewById(id));
        // Waits up to 10 s for the click to start an activity, which is then opened like any
        // other.
        Activity next = nextParceled(Duration.ofSeconds(10));
        if (next == null) {
            throw new AssertionError("nothing opened from " + screen.getClass().getSimpleName());
        }
        return next;
    }

    /** The text the screen's TextView with this id shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        // setText has already run the field's text watchers; idle runs whatever they posted.
        idle();
    }

    /** Waits (10 s) for the app to show an alert with this title; the latest such alert. */
    public static AlertDialog awaitDialog(String title) {
        AlertDialog[] found = new AlertDialog[1];
        boolean shown = waitUntil(() -> {
            // Every shown dialog is checked, and a later match replaces an earlier one, so the
            // last matching alert in shown order wins. Dialogs that are closed, or are not
            // AlertDialogs, are passed over.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView t = d instanceof AlertDialog && d.isShowing() ? d.findViewById(R.id.alertTitle) : null;
                if (t != null && title.equals(t.getText().toString())) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        }, Duration.ofSeconds(10));
        if (!shown) {
            throw new AssertionError("no dialog " + title);
        }
        return found[0];
    }

    /** The message text of an alert. */
    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void idle() {
        // Runs the tasks due at the looper's current time; delayed tasks wait until the clock is
        // moved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its delayed tasks, by the clock) until the condition holds or the time is up. */
    public static boolean waitUntil(BooleanSupplier condition, Duration timeout) {
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (true) {
            // Each round moves the looper clock 50 ms, runs what falls due, then checks the
            // condition; it is checked at least once, even with a zero timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The timeout is counted in real time, while the looper clock moves 50 ms per round,
            // so the looper clock runs ahead of the wall clock.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The real pause gives background threads, such as RxJava schedulers, time to
                // finish and post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the condition as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The texts of the text views shown on the screen (not hidden, not scrolled off it), in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getGlobalVisibleRect is false for a text view clipped entirely off the screen; blank
        // texts are skipped and the others are trimmed.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** A finger's tap on the view: down and up at its centre, through its window (for touch listeners, e.g. list item taps). */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates: a view 200 px wide at x 40 is tapped at x 140.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
            // Dispatched from the root, so parents' interception and the view's touch listeners
            // run as for a real finger; both events share the same down time.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // the finger stays off a moment, so the next touch is not taken for a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Hands the result the finished activity set to the activity that started it for a result. */
    public static void deliverResult(Activity finished, Activity caller) {
        // The finished activity's own intent is passed as the request, from which its request code
        // is found; the caller must have started it for a result.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * The user answers the system's permission dialog that {@code activity} (or one of its
     * fragments) opened last: grants or denies every permission it asks for.
     */
    public static void answerPermissionRequest(Activity activity, boolean grant) {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The next started intent must be the platform's permission request; anything else, or
        // nothing, fails the test.
        if (request == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction())) {
            throw new AssertionError("no permission request but " + request);
        }
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array is all zeros, which is PERMISSION_GRANTED. Granting therefore leaves it
        // as is, and also grants the permissions in the application's shadow so later checks see
        // them.
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            // Denying fills every result with PERMISSION_DENIED.
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivered as the result of the request intent, so the activity's permission result
        // handling runs.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        idle();
    }

    /**
     * Runs {@code gesture} with the platform's own view animations, then the main looper by the
     * clock for {@code time}, drawing the window every 16 ms as the screen would. Robolectric
     * otherwise plays view animations itself and never tells their view that they ended (e.g. a
     * pull-to-refresh spinner calls its refresh listener only at that end).
     */
    public static void withViewAnimations(Activity activity, Runnable gesture, Duration time) {
        // Switched back in finally, so later tests get Robolectric's usual animation handling even
        // if the gesture throws.
        ShadowView.setUseRealViewAnimations(true);
        try {
            gesture.run();
            View root = activity.getWindow().getDecorView();
            // At least 1 by 1, since a bitmap cannot have zero width or height.
            Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
            // A frame is drawn every 16 ms while t < time: 100 ms gives t = 0, 16, ..., 96, which
            // is seven frames and 112 ms of looper time.
            for (long t = 0; t < time.toMillis(); t += 16) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                // the frame's time, which the window's draw pass would set
                ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                // Drawing is what advances the view animations, measured against mDrawingTime.
                root.draw(canvas);
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        return screenshot(activity.getWindow().getDecorView(), file);
    }

    /** Draws a laid-out view (e.g. a home-screen widget as the launcher shows it) into a PNG file. */
    public static File screenshot(View root, File file) throws IOException {
        // At least 1 by 1, for a view that has not been laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
