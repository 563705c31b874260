/*
 * Repeats a long-press callback every 100 ms for as long as the image stays pressed. A down event
 * clears the released flag and posts the view itself as a Runnable. Each run calls the listener
 * and posts again. An up or cancel event sets the flag, so the next run ends the chain. The base
 * touch handling still runs afterwards.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.logging.util.AppLogger;

public class LongPressImageView extends AppCompatImageView implements Runnable {

    private OnLongPressListener longPressListener;
    /**
     * False only between a down event and the following up or cancel; run reads it to decide
     * whether to continue.
     */
    private boolean released = true;

    public LongPressImageView(Context context) {
        super(context);
    }

    public LongPressImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LongPressImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            AppLogger.log("ACTION_CANCEL");
            released = true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            AppLogger.log("ACTION_MOVE");
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AppLogger.log("ACTION_DOWN");
            released = false;
            // The first callback comes 100 ms after the press, so a tap released sooner produces
            // none.
            postDelayed(this, 100);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            AppLogger.log("ACTION_UP");
            released = true;
        }

        return super.onTouchEvent(event);
    }

    public OnLongPressListener getLongPressListener() {
        return longPressListener;
    }

    public void setLongPressListener(OnLongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public interface OnLongPressListener {
        void onLongPress(View view);
    }

    @Override
    public void run() {
        if (!released) {
            if (null != longPressListener) {
                longPressListener.onLongPress(this);
                // The repost happens only when a listener is set, so with no listener the chain
                // ends after one check.
                postDelayed(this, 100);
            }
        }
    }
}
