/*
 * Tab activity base that binds annotated views whenever content is set and unbinds them when the
 * activity is destroyed.
 */
package com.branenia.branenia.ui.base;

import android.support.annotation.LayoutRes;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivira.framework.base.BasePresenter;
import com.mivira.framework.base.BaseTabActivity;

public abstract class MBaseTabActivity<T extends BasePresenter> extends BaseTabActivity<T> {

    private Unbinder unbinder;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflates with a null parent and passes the result to the View overload, so both ways of
        // setting content end up binding views.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        // A later setContentView call replaces the stored unbinder, so only the last binding is
        // released in onDestroy.
        unbinder = ButterKnife.bind(MBaseTabActivity.this, view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers an activity destroyed before any content was set.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
