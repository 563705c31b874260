// A small replacement for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview), only the members this app uses:
// show() lays a mask over the activity with a hole around the target view, the content text and a dismiss text beside
// it; tapping the dismiss text removes it. A single-use showcase is remembered in shared preferences once dismissed
// and never shown again.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;
import uk.co.deanwild.materialshowcaseview.shape.Shape;

public class MaterialShowcaseView extends FrameLayout {

    static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String STATUS = "status_";

    private View target;
    private Shape shape;
    private int maskColour = Color.parseColor("#dd335075");
    private long delay = 0;
    private String singleUseId;
    private final Paint maskPaint = new Paint();
    private final int[] location = new int[2];
    private final int[] ownLocation = new int[2];
    private final LinearLayout contentBox;
    private final TextView contentText;
    private final TextView dismissText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean shouldRender;

    private MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        int pad = dp(16);
        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setPadding(pad, pad, pad, pad);
        contentText = new TextView(context);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissText = new TextView(context);
        dismissText.setTextColor(Color.WHITE);
        dismissText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dismissText.setTypeface(Typeface.DEFAULT_BOLD);
        dismissText.setPadding(0, pad, pad, pad / 2);
        dismissText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        contentBox.addView(contentText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentBox.addView(dismissText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(contentBox, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void setTarget(View target) {
        this.target = target;
    }

    private void setShape(Shape shape) {
        this.shape = shape;
    }

    private void setContentText(CharSequence text) {
        contentText.setText(text);
    }

    private void setDismissText(CharSequence text) {
        dismissText.setText(text);
    }

    private void setMaskColour(int colour) {
        maskColour = colour;
    }

    private void setDelay(long delayInMillis) {
        delay = delayInMillis;
    }

    private void singleUse(String showcaseID) {
        singleUseId = showcaseID;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Adds the showcase to the activity's window after the delay; false when a single-use showcase was already seen.
     */
    private boolean show(final Activity activity) {
        if (singleUseId != null && prefs(getContext()).getBoolean(STATUS + singleUseId, false)) {
            return false;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                if (activity.isFinishing() || getParent() != null || isShowing(decor)) {
                    return;
                }
                // The showcase appears at once in this stub; the library fades it in here and
                // fades it out again on dismissal, unless animation is turned off.
                decor.addView(MaterialShowcaseView.this,
                        new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                shouldRender = true;
            }
        }, delay);
        return true;
    }

    /** A single-use showcase is on the window once, however often it is asked for before it is seen. */
    private boolean isShowing(ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof MaterialShowcaseView && singleUseId != null
                    && singleUseId.equals(((MaterialShowcaseView) child).singleUseId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the showcase and, for a single-use one, remembers that it was seen.
     */
    private void hide() {
        if (singleUseId != null) {
            prefs(getContext()).edit().putBoolean(STATUS + singleUseId, true).apply();
        }
        shouldRender = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** The hole around the target, in this view's coordinates (null without a target). */
    private Rect hole() {
        if (target == null) {
            return null;
        }
        if (shape == null) {
            // With no shape given, this stub falls back to a RectangleShape, while the library
            // cuts a circle around the target by default.
            shape = new RectangleShape(0, 0);
        }
        shape.updateTarget(target);
        target.getLocationInWindow(location);
        getLocationInWindow(ownLocation);
        int x = location[0] - ownLocation[0] + target.getWidth() / 2;
        int y = location[1] - ownLocation[1] + target.getHeight() / 2;
        return shape.getBounds(x, y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Rect hole = hole();
        int height = bottom - top;
        int boxHeight = contentBox.getMeasuredHeight();
        float y;
        if (hole == null) {
            y = (height - boxHeight) / 2f;
        } else if (hole.centerY() < height / 2) {
            y = hole.bottom;
        } else {
            y = hole.top - boxHeight;
        }
        contentBox.setY(Math.max(0, Math.min(height - boxHeight, y)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shouldRender) {
            return;
        }
        maskPaint.setColor(maskColour);
        int width = getWidth();
        int height = getHeight();
        Rect hole = hole();
        if (hole == null) {
            canvas.drawRect(0, 0, width, height, maskPaint);
            return;
        }
        canvas.drawRect(0, 0, width, hole.top, maskPaint);
        canvas.drawRect(0, hole.bottom, width, height, maskPaint);
        canvas.drawRect(0, hole.top, hole.left, hole.bottom, maskPaint);
        canvas.drawRect(hole.right, hole.top, width, hole.bottom, maskPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mask takes every touch, so the screen under it waits until the showcase is dismissed.
        return true;
    }

    public static class Builder {

        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.setTarget(target);
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            showcaseView.setDismissText(dismissText);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.setContentText(text);
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            showcaseView.setMaskColour(maskColour);
            return this;
        }

        public Builder setShape(Shape shape) {
            showcaseView.setShape(shape);
            return this;
        }

        public Builder setDelay(int delayInMillis) {
            showcaseView.setDelay(delayInMillis);
            return this;
        }

        public Builder singleUse(String showcaseID) {
            showcaseView.singleUse(showcaseID);
            return this;
        }

        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
