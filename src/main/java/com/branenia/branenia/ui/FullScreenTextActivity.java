/*
 * Shows a title and a body text taken from the launching Intent's "title" and "content" extras,
 * with a back arrow that closes the screen.
 */
package com.branenia.branenia.ui;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;

public class FullScreenTextActivity extends MBaseActivity {

    @BindView(R.id.tv_content)
    TextView tvContent;
    private String title;
    private String content;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_full_text);
        title = getIntent().getStringExtra("title");
        // A missing extra gives null here, and tvContent then shows empty text.
        content = getIntent().getStringExtra("content");
        getTitleLayout().setTitle(title);
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> this.finish());
        tvContent.setText(content);
    }
}
