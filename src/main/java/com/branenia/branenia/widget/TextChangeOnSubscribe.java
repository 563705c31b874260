/*
 * Turns an EditText's text changes into an rx Observable source. Each subscriber first gets the
 * current text, then the Editable after every edit, until it unsubscribes. While
 * setIgnoreChanges(true) is in effect, edits emit nothing. Subscribing must happen on the main
 * thread.
 */
package com.branenia.branenia.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class TextChangeOnSubscribe implements Observable.OnSubscribe<Editable> {

    private EditText editText;
    /**
     * Shared by every watcher of this instance; it gates only edits and never the first emission
     * in call().
     */
    private boolean ignoreChanges;

    public TextChangeOnSubscribe(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void call(final Subscriber<? super Editable> subscriber) {
        MainThreadSubscription.verifyMainThread();
        final TextWatcher watcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if(!subscriber.isUnsubscribed() && !TextChangeOnSubscribe.this.ignoreChanges) {
                    subscriber.onNext(s);
                }

            }
        };
        // Registered before the watcher is attached, so an unsubscribe during the first onNext
        // still removes it; cleanup nulls editText, so one instance serves a single subscription.
        subscriber.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                TextChangeOnSubscribe.this.editText.removeTextChangedListener(watcher);
                TextChangeOnSubscribe.this.editText = null;
            }
        });
        this.editText.addTextChangedListener(watcher);
        subscriber.onNext(this.editText.getText());
    }

    public void setIgnoreChanges(boolean ignoreChanges) {
        this.ignoreChanges = ignoreChanges;
    }
}
