/*
 * Draws a row of underline slots for a short numeric code and collects digits typed on the soft
 * keyboard. Touching the view takes focus and forces the keyboard open. onKeyDown turns digit keys
 * into appendDigit calls and the delete key into deleteLastDigit. Each of these updates the shared
 * text string, redraws, and reports the new string to the registered listener. onDraw derives slot
 * widths from the view width on every pass, colours each underline from the error flag and the
 * current text length, then centres one character in each filled slot. showError affects only the
 * next draw, because onDraw clears the flag afterwards.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.logging.util.AppLogger;
import com.branenia.branenia.R;

/**
 * 数字输入器
 */

public class InputView extends View {
    /**
     * A negative gap makes onDraw derive it from the view width on every draw. The derived value
     * is not stored here.
     */
    private float spacing = -1;

    /**
     * Starts as 16 dp and is converted to whole pixels in the constructor; only onMeasure reads
     * this field, because onDraw computes its own local slot width.
     */
    private float itemWidth = 16;
    /**
     * Font top-to-bottom height in pixels, refreshed by updateTextMetrics and used for vertical
     * text placement and for the measured height.
     */
    private float textHeight;
    /**
     * Truncated width of one "f" glyph, used as the character width when centring every digit in
     * its slot.
     */
    private float digitWidth;
    /**
     * 1.5 dp converted and truncated to whole pixels, so density 2 gives 3 and density 1 gives 1,
     * unless the styled attribute overrides it.
     */
    private float strokeWidth = 1.5f;
    private int lineColor = 0xffe6e6e6;
    private int errorColor = 0xffff6666;
    private int filledColor = 0xff4978dc;
    private int textColor = 0xff4a4a4a;
    /**
     * In automatic spacing mode the slot width is this many times the gap.
     */
    private float spacingRatio = 1.15f;
    private TextPaint textPaint;
    private Paint linePaint;
    private float textSize = 20;
    /**
     * Both the number of slots drawn and the cap on entered digits.
     */
    private int maxLength = 6;
    /**
     * Only the characters 0 to 9 are ever appended, so its length runs from 0 to maxLength.
     */
    private String text = "";
    private Rect bounds = new Rect();
    /**
     * Set by showError and cleared at the end of the next onDraw.
     */
    private boolean error;
    private final InputMethodManager inputMethodManager;
    private boolean hasFocusRequest = false;
    private boolean keyHandled = false;

    private OnTextChangeListener textChangeListener;


    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                itemWidth, metrics);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                textSize, metrics);
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                strokeWidth, metrics);
        // Each numeric index below reads one entry of the PasswordInputView styleable array; an
        // unset entry keeps the field's current value as the default.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.PasswordInputView, 0, 0);
        lineColor = typedArray.getColor(0
                , lineColor);
        errorColor = typedArray.getColor(2
                , errorColor);
        filledColor = typedArray.getColor(1
                , filledColor);

        textColor = typedArray.getColor(4, textColor);
        // Without the attribute, spacing stays -1 and onDraw switches to automatic spacing.
        spacing = typedArray.getDimension(3, spacing);

        strokeWidth = typedArray.getDimension(7, strokeWidth);

        maxLength = typedArray.getInt(5, maxLength);

        textSize = typedArray.getDimension(6, textSize);
        typedArray.recycle();

        // Applied after the attribute read so that a styled stroke width takes effect;
        // updateTextMetrics likewise runs only after textSize and textColor are final.
        linePaint.setStrokeWidth(strokeWidth);
        updateTextMetrics();

        // Focus is needed for requestFocus in onTouchEvent to succeed and for key events to be
        // delivered to this view.
        setFocusable(true);
        setFocusableInTouchMode(true);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Hides the keyboard whenever the window loses focus.
        if (!hasWindowFocus) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delete removes the last digit; back only hides the keyboard and still falls through to
        // the base handling below.
        if (keyCode == KeyEvent.KEYCODE_DEL) {//删除
            deleteLastDigit();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }


        // Each digit key appends its own character; any other key changes nothing here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0: {
                appendDigit("0");
                break;
            }

            case KeyEvent.KEYCODE_1: {
                appendDigit("1");
                break;
            }

            case KeyEvent.KEYCODE_2: {
                appendDigit("2");
                break;
            }

            case KeyEvent.KEYCODE_3: {
                appendDigit("3");
                break;
            }

            case KeyEvent.KEYCODE_4: {
                appendDigit("4");
                break;
            }

            case KeyEvent.KEYCODE_5: {
                appendDigit("5");
                break;
            }

            case KeyEvent.KEYCODE_6: {
                appendDigit("6");
                break;
            }

            case KeyEvent.KEYCODE_7: {
                appendDigit("7");
                break;
            }

            case KeyEvent.KEYCODE_8: {
                appendDigit("8");
                break;
            }

            case KeyEvent.KEYCODE_9: {
                appendDigit("9");
                break;
            }

        }

        keyHandled = true;
        // The result comes from the base class, so this method does not itself report digit or
        // delete keys as consumed.
        return super.onKeyDown(keyCode, event);
    }


    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Gaining focus forces the keyboard open; losing focus asks the input method to hide.
        if (gainFocus) {
            inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        } else {
            inputMethodManager.hideSoftInputFromInputMethod(getWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the down event keeps the rest of the gesture coming to this view; all later
        // events go to the base class.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
            inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
            return true;
        }

        return super.onTouchEvent(event);
    }

    private void updateTextMetrics() {
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        int top = fontMetricsInt.top;
        int bottom = fontMetricsInt.bottom;
        // Both metrics depend on textSize, so this must run again whenever textSize changes.
        digitWidth = (int) textPaint.measureText("f");
        textHeight = bottom - top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight() - getPaddingBottom() - getPaddingLeft();
        float itemWidth;
        float gap = spacing;

        AppLogger.log();

        // Automatic spacing: n slots of width ratio*gap plus n-1 gaps span
        // width*(n*ratio+n-1)/(ratio*(2n-1)). For width 600, six slots and ratio 1.15, the gap is
        // about 47.4 and each slot about 54.5, filling about 564 pixels.
        if (gap < 0) {
            gap = width / (spacingRatio * (maxLength * 2 - 1));
            itemWidth = spacingRatio * gap;
        } else {
            // Fixed gap: the slots share what is left, so width 600, gap 30 and six slots give
            // slots of 75 that fill the row exactly.
            itemWidth = (width - (gap * (maxLength - 1))) / maxLength;
        }

        for (int i = 0; i < maxLength; i++) {
            float startX = (gap + itemWidth) * i;

            // An error colours every underline; otherwise the first text.length() underlines take
            // the filled colour and the rest take the line colour.
            if (error) {
                linePaint.setColor(errorColor);
            } else {
                if (TextUtils.isEmpty(text)) {
                    linePaint.setColor(lineColor);
                } else {
                    if (i < text.length()) {
                        linePaint.setColor(filledColor);
                    } else {
                        linePaint.setColor(lineColor);
                    }
                }
            }

            // The underline sits one stroke width above the computed bottom height.
            canvas.drawLine(startX, height - strokeWidth, startX + itemWidth, height - strokeWidth, linePaint);
        }


        // Cleared after the underlines are drawn, so an error shows only until the next redraw.
        error = false;

        if (TextUtils.isEmpty(text)) {
            return;
        }

        for (int i = 0; i < text.length(); i++) {
            float startX = (gap + itemWidth) * i;

            // Each character is centred horizontally in its slot using the single measured
            // digitWidth and shifted 4 pixels left; its baseline sits at (underline y +
            // textHeight) / 2.
            canvas.drawText(text.substring(i, i + 1)
                    , startX + (itemWidth - digitWidth) / 2 - 4
                    , (height - strokeWidth + textHeight) / 2f
                    , textPaint);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int height;
        // Under AT_MOST the height is the text height plus one default slot width plus the stroke;
        // any other mode takes the given size.
        if (heightMode == MeasureSpec.AT_MOST) {
            height = (int) (textHeight + itemWidth + strokeWidth);
        } else {
            height = heightSize;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int width;
        // Under AT_MOST the width is a fixed 200 pixels, whatever limit is offered.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = 200;
        } else {
            width = widthSize;
        }

        setMeasuredDimension(width, height);

    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true tells the input method framework that this view accepts text input, so
        // showSoftInput can target it.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Requests a numeric keyboard with a Done action; the connection itself is whatever the
        // base View returns.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return super.onCreateInputConnection(outAttrs);
    }


    private void appendDigit(String num) {
        // Once maxLength digits are entered, further digits are dropped with no redraw and no
        // listener call.
        if (text.length() != maxLength) {
            text += num;

            if (textPaint != null) {
                invalidate();

                if (null != textChangeListener) {
                    textChangeListener.onTextChanged(text);
                }
            }
        }
    }

    private void deleteLastDigit() {
        // Deleting from empty text does nothing and does not notify the listener.
        if (!TextUtils.isEmpty(text)) {
            text = text.substring(0, text.length() - 1);
            invalidate();

            if (textChangeListener != null) {
                textChangeListener.onTextChanged(text);
            }
        }
    }

    public String getText() {
        return text;
    }


    public void setOnTextChange(OnTextChangeListener textChange) {
        this.textChangeListener = textChange;
    }

    public interface OnTextChangeListener {
        void onTextChanged(String text);
    }

    /**
     * The error colouring lasts for one draw, because onDraw resets the flag.
     */
    public void showError() {
        error = true;
        invalidate();
    }

}
