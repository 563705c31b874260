/*
 * Reveals the text given in android:text one more character every 150 ms, like typing. The
 * constructor reads the attribute, clears the shown text and subscribes to an Rx interval composed
 * through RxSchedulers.computationToMain. Each tick lengthens the shown prefix by one through
 * charCount. The subscription is cancelled once the whole text is shown, straight away when there
 * is no text, and when the view leaves its window.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivira.framework.base.rx.RxSchedulers;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class TypeText extends TextView {

    /**
     * Assigned when subscribe returns, and read inside the subscriber so it can cancel itself.
     */
    private Subscription subscription;
    /**
     * Text read from the layout; null when the attribute is absent.
     */
    private String fullText;
    /**
     * Number of characters currently shown.
     */
    private int charCount = 0;

    public TypeText(Context context) {
        this(context, null);
    }

    public TypeText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //Read android:text attribute.
        fullText = readTextAttribute(context, attrs, "text");
        this.setText("");
        subscription = Observable.interval(150L, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.computationToMain())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        advance((Long) o);
                    }

                    public void advance(Long count){
                        // The emitted value is ignored, and charCount alone tracks progress.
                        // Without a non-empty android:text there is nothing to reveal, so emissions
                        // stop at once.
                        if (fullText == null || fullText.isEmpty()) {
                            subscription.unsubscribe();
                            return;
                        }
                        // For "Hi" the first tick shows "H" and the second shows "Hi", which then
                        // cancels the interval.
                        setText(fullText.substring(0, ++charCount));

                        if(charCount ==fullText.length()){
                            subscription.unsubscribe();
                        }
                    }
                });
    }

    private String readTextAttribute(Context context,
                                     AttributeSet attrs,
                                     String attributeName) {
        // The Android framework attribute namespace, so the android:text attribute is read rather
        // than an app attribute.
        final String NAMESPACE = "http://schemas.android.com/apk/res/android";
        if (attrs == null) {
            return null;
        }
        // A resource reference yields its id, which is resolved through the resources; otherwise
        // the literal text is returned, or null when the attribute is absent.
        int id = attrs.getAttributeResourceValue(NAMESPACE, attributeName, -1);

        if( id != -1 ) {
            return context.getResources().getString(id);
        } else {
            return attrs.getAttributeValue(NAMESPACE, attributeName);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further ticks; the reveal does not restart if the view is attached again.
        subscription.unsubscribe();
    }
}
