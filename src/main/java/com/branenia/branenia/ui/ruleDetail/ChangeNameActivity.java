/*
 * Edits a schedule's name. Each text change is mapped to whether the OK button may be enabled, and
 * the field is rewritten in place to strip semicolons and stay within 32 bytes. On OK, an
 * unchanged name just finishes. Otherwise scene schedules are renamed through sceneRepository and
 * all others through ScheduleManager, both sharing a callback that closes on success.
 */
package com.branenia.branenia.ui.ruleDetail;

import com.logging.util.AppLogger;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.utils.schedule.ScheduleManager;
import com.branenia.branenia.widget.TextChangeOnSubscribe;
import com.mivira.framework.base.rx.RxSchedulers;
import com.trello.rxlifecycle.android.ActivityEvent;

import dagger.android.AndroidInjection;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ChangeNameActivity extends MBaseActivity<RuleDetailContract.RuleDetailPresenter> implements RuleDetailContract.RuleDetailView {
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.bt_ok)
    Button btOk;
    @BindView(R.id.tv_sub)
    TextView tvSub;
    SceneRepository sceneRepository;
    private Schedule schedule;

    @Override
    protected void beforeCreate() {
        // Injection runs before the base activity builds the views.
        AndroidInjection.inject(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_name);
        getTitleLayout().setTitle(getString(R.string.nameTitle));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, view -> finish());
        schedule = (Schedule) getIntent().getSerializableExtra("EXTRA_SCHEDULE");
        if (schedule.getType() == Schedule.TYPE_TRIGGER) {
            tvSub.setText(R.string.nameSubAuto);
        } else {
            tvSub.setText(R.string.nameSub);
        }
        etName.setText(schedule.getAlias());
        // A String length is never negative, so the cursor always ends up at the end of the name.
        etName.setSelection(schedule.getAlias().length() < 0 ? 0 : schedule.getAlias().length());
        TextChangeOnSubscribe subscribe = new TextChangeOnSubscribe(etName);
        Observable.create(subscribe)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .map(editable -> {
                    // Measured in bytes with the platform default charset, not in characters: in
                    // UTF-8, eleven three-byte characters give 33 bytes, which is over the limit
                    // of 32.
                    int eLength = editable.toString().getBytes().length;
                    if (eLength == 0) {
                        return false;
                    }
                    String text = editable.toString().trim();
                    // A whitespace-only name clears the field and disables OK.
                    if (TextUtils.isEmpty(text)) {
                        setTextSilently(etName, text, subscribe, 0);
                        return false;
                    } else if (text.contains(";")) {
                        // Semicolons are removed from the trimmed text, which is then cut to the
                        // limit and written back with the cursor at its end.
                        String resultText = trimToLimit(text.replaceAll(";", ""));
                        setTextSilently(etName, resultText, subscribe, resultText.length());
                        return true;
                    } else {
                        //计算的是文本的长度 字节
                        if (eLength > 32) {
                            AppLogger.log();
                            // Trailing characters are removed until the text fits within the
                            // limit.
                            String result = trimToLimit(editable.toString());
                            // Unlike the semicolon path, this rewrite starts from the untrimmed
                            // text.
                            setTextSilently(etName, result, subscribe, result.length());
                        }
                        return true;
                    }
                })
                .subscribe(aBoolean -> {
                    if (!aBoolean) {
                        btOk.setEnabled(false);
                    } else {
                        btOk.setEnabled(true);
                    }
                });
    }

    @OnClick(R.id.bt_ok)
    public void onClick() {
        // Compared with the stored alias as typed, without trimming.
        String nameString = etName.getText().toString();
        if (nameString.equals(schedule.getAlias())) {
            finish();
        } else {
            showLoadingDialog(false);
            if (schedule.getItemType() == Schedule.TYPE_SCENE_SCHEDULE) {
                // The new name is set on the schedule object before the update, so after a failure
                // the local object already holds it.
                schedule.getSceneSchedule().setName(nameString);
                sceneRepository.updateSceneSchedule(schedule.getSceneSchedule())
                        .compose(RxSchedulers.executorToMain())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(closeOnSuccessCallback());
            } else {
                ScheduleManager.getInstance().renameSchedule(schedule, nameString)
                        .compose(RxSchedulers.executorToMain())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(closeOnSuccessCallback());
            }
        }
    }

    @NonNull
    private ResponseCallback<Void> closeOnSuccessCallback() {
        return new ResponseCallback<Void>() {
            @Override
            public void onFailure(int errorId, String response) {
                dismissDialog();
                showToast(response);
            }

            @Override
            public void onSuccess(Void response) {
                dismissDialog();
                close();
            }
        };
    }

    @Override
    public void showDuplicateRule() {

    }

    @Override
    public void showRuleConflict() {

    }

    @Override
    public void showTimezoneWarning(boolean exit) {
        // Passes straight to the presenter with no warning shown.
        presenter.validateAndSave(exit);
    }
}
