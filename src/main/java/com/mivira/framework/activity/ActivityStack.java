/*
 * Keeps one process-wide stack of open activities, newest on top, and finishes groups of them or
 * goes back to one by class. The stack is a static field behind a lazily created singleton, so
 * every caller shares one list. The navigation methods walk down from the top and finish the
 * activities above a match. Those activities stay listed until their own onDestroy calls
 * removeActivity. Static helpers strip listeners, drawable callbacks and children from a view tree
 * when a screen is torn down.
 */
package com.mivira.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.logging.util.AppLogger;

import java.util.Stack;

public class ActivityStack {

    private static Stack<Activity> activities = new Stack<Activity>();

    private static ActivityStack instance;

    private final String tag = ActivityStack.class.getSimpleName();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * Logs the activity's name and then appends it to the top; a null activity throws, because its
     * name is read first.
     */
    public void pushActivity(Activity activity) {
        AppLogger.log(tag + ": app into activity: " + activity.getLocalClassName());
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Removes the activity before finishing it, so the later removeActivity from its onDestroy
     * finds nothing and changes nothing; null is ignored.
     */
    public void finishActivity(Activity activity) {
        if (null != activity) {
            activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * Finishes only the first match counted from the bottom. The break is required: finishActivity
     * removes from the list being iterated, and the fail-fast iterator would throw
     * ConcurrentModificationException on its next step.
     */
    public void finishActivityByClass(Class<?> clazz) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(clazz)) {
                finishActivity(activity);
                break;
            }
        }
    }

    /**
     * Clears listeners, detaches drawables through setCallback(null), and empties a ListView's
     * children and drawing cache. ListView, as an AdapterView, throws from setOnClickListener. The
     * catch lets its drawable and list cleanup still run, though the remaining listener setters
     * are skipped.
     */
    private static void releaseView(View v) {
        try {
            v.setOnClickListener(null);
            v.setOnCreateContextMenuListener(null);
            v.setOnFocusChangeListener(null);
            v.setOnKeyListener(null);
            v.setOnLongClickListener(null);
            v.setOnClickListener(null);
        } catch (Throwable e) {
            Log.e("", e.getMessage());
        }
        final Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            bgDrawable.setCallback(null);
        }
        if (v instanceof ImageView) {
            ImageView imageview = (ImageView) v;
            final Drawable value = imageview.getDrawable();
            if (value != null) {
                value.setCallback(null);
            }
            imageview.setImageDrawable(null);
            imageview.setBackgroundDrawable(null);
        }
        if (v instanceof WebView) {

        }
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            try {
                lv.removeAllViewsInLayout();
            } catch (Throwable e) {
            }
            ((ListView) v).destroyDrawingCache();
        }
    }

    /**
     * Walks the tree depth first: each child is released and recursed into if it is a group, and
     * then the root drops all its children. A SwipeRefreshLayout is only disabled and has its
     * listener cleared; its children are not visited.
     */
    @SuppressWarnings("deprecation")
    private static void recycleViewGroup(ViewGroup root) {
        if (root instanceof SwipeRefreshLayout) {
            root.setEnabled(false);
            ((SwipeRefreshLayout) root).setOnRefreshListener(null);
            AppLogger.flush();
        } else {
            final int N = root.getChildCount();
            for (int i = 0; i < N; i++) {
                final View view = root.getChildAt(i);
                releaseView(view);
                if (view instanceof ViewGroup) {
                    recycleViewGroup((ViewGroup) view);
                }
            }
            try {
                root.removeAllViews();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Ignores null and swallows any Throwable, so the caller's teardown goes on.
     */
    public static void recycleView(View v) {
        AppLogger.flush();
        try {
            if (v != null) {
                v.destroyDrawingCache();
                if (v instanceof ViewGroup) {
                    recycleViewGroup((ViewGroup) v);
                } else {
                    releaseView(v);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * For [A, B, C], B and C are finished and the list is reset to [A] at once; an empty list
     * makes get(0) throw.
     */
    public void finishAllExceptRoot() {
        final Activity root = activities.get(0);
        for (int i = 1; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            activity.finish();
        }
        activities.clear();
        activities.push(root);
    }

    /**
     * Finishes all activities below the top, starts clazz from the top one with from=tokenInvalid,
     * then finishes the top too. On an empty list, lastElement throws NoSuchElementException,
     * which is caught, so nothing happens.
     */
    public void startActivityClearingStack(Class<?> clazz) {
        try {
            Activity current = activities.lastElement();
            for (int i = 0; i < activities.size() - 1; i++) {
                Activity activity = activities.get(i);
                activity.finish();
            }
            final Intent it = new Intent(current, clazz);
            it.putExtra("from", "tokenInvalid");
            current.startActivity(it);
            current.finish();
        } catch (Exception ignored) {

        }
    }

    /**
     * Resetting activity to null after each miss leaves it non-null only after a break. For [A, B,
     * C] and target B, C is finished and nothing starts. For an absent target D, all three are
     * finished and D is started from C with EXTRA_DATA.
     */
    @SuppressWarnings("unchecked")
    public void popToOrStart(Class<? extends Activity> clazz, int data) {
        if (clazz == null) return;
        Activity current = activities.lastElement();
        Activity activity = null;
        for (int i = activities.size() - 1; i >= 0; i--) {
            activity = activities.get(i);
            if (clazz.equals(activity.getClass())) {
                break;
            } else {
                activity.finish();
            }
            activity = null;
        }
        if (activity == null) {
            Intent intent = new Intent(current, clazz);
            intent.putExtra("EXTRA_DATA", data);
            current.startActivity(intent);
        }
    }

    /**
     * Same scan as popToOrStart, but the started activity gets no extra.
     */
    @SuppressWarnings("unchecked")
    public void popToOrStartNoExtra(Class<? extends Activity> clazz) {
        if (clazz == null) return;
        Activity current = activities.lastElement();
        Activity activity = null;
        for (int i = activities.size() - 1; i >= 0; i--) {
            activity = activities.get(i);
            if (clazz.equals(activity.getClass())) {
                break;
            } else {
                activity.finish();
            }
            activity = null;
        }
        if (activity == null) {
            Intent intent = new Intent(current, clazz);
            current.startActivity(intent);
        }
    }

    /**
     * The loop stops before index 0, so the root is never checked or finished, and nothing starts
     * when no match exists: for [A, B, C] and an absent class, C and B finish and A remains.
     */
    public void popTo(Class<?> clazz) {
        if (clazz == null) return;
        for (int i = activities.size() - 1; i > 0; i--) {
            Activity activity = activities.get(i);
            if (clazz.equals(activity.getClass())) {
                break;
            } else {
                activity.finish();
            }
        }
    }

}
