/*
 * Shows the term layout titled as the user terms, with a close icon that finishes the activity;
 * PrivacyActivity uses the same layout under another title.
 */
package com.branenia.branenia.ui.account.register;

import android.os.Bundle;
import android.view.View;

import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;

public class TermActivity extends MBaseActivity {

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_term);
        getTitleLayout().setTitle(getString(R.string.user_term));
        getTitleLayout().setLeftIcon(R.drawable.ic_close_black_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
