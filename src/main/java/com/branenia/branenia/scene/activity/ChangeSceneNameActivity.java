/*
 * Lets the user rename a scene. It prefills an edit field with the current name and keeps the OK
 * button off while the text is blank. On OK it posts a SceneTextEvent through RxBus when the
 * trimmed name is non-empty and differs from the original, then closes in every case.
 */
package com.branenia.branenia.scene.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.event.scene.SceneTextEvent;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.utils.StringUtils;

public class ChangeSceneNameActivity extends MBaseActivity {

    @BindView(R.id.et_name)
    EditText etName;

    @BindView(R.id.bt_ok)
    Button btOk;

    @BindView(R.id.tv_subtitle)
    TextView subTitle;

    String sceneName;

    /**
     * The name may be null, in which case the field starts empty.
     */
    public static Intent createIntent(Context context, String name) {
        Intent i = new Intent(context, ChangeSceneNameActivity.class);
        i.putExtra("name", name);
        return i;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_rename);
        getTitleLayout().setTitle(getString(R.string.changeSceneName));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
        subTitle.setText(R.string.giveYouSceneName);

        // This keeps the original name so onClick can skip posting when nothing changed.
        this.sceneName = getIntent().getStringExtra("name");

        // The cursor is placed at the end of the prefilled name.
        if (!StringUtils.isEmpty(sceneName)) {
            etName.setText(sceneName);
            etName.setSelection(sceneName.length());
        }


        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed length decides both the enabled state and the cut, so text of only
                // spaces counts as empty.
                int len = editable.toString().trim().length();
                if (len == 0) {

                    // Clearing whitespace-only text calls this watcher again, and on that pass the
                    // length is 0 so nothing more is deleted.
                    if (editable.length() > 0)
                        editable.delete(0, editable.length());

                    btOk.setEnabled(false);
                } else {
                    btOk.setEnabled(true);
                    // For example, 40 characters with no surrounding spaces give len 40, so
                    // indices 32 to 40 are removed. The nested call then sees 32 and stops.
                    if (len > 32) {
                        editable.delete(32, len);
                    }
                }
            }
        });
    }

    @OnClick(R.id.bt_ok)
    public void onClick(View v) {
        String name = etName.getText().toString().trim();
        // The activity finishes whether or not an event is posted, so an unchanged name simply
        // closes the screen.
        if (!StringUtils.isEmpty(name) && !name.equals(sceneName))
            RxBus.getInstance().post(new SceneTextEvent(name));
        finish();
    }
}
