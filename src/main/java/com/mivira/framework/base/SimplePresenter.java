/*
 * Gives BasePresenter empty resume, pause and activity-result callbacks, so subclasses override
 * only what they use; onDestroy still unsubscribes.
 */
package com.mivira.framework.base;

import android.content.Intent;

/**
 * presenter with empty lifecycle callbacks.
 *
 * @param <V>
 */
public abstract class SimplePresenter<V extends BaseView> extends BasePresenter<V> {

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause() {

    }

}
