/*
 * Lets the user pick on or off for the schedule passed in the intent, and hands the choice to a
 * ScheduleRulePresenter built from that schedule. The starting choice comes from the schedule's
 * toggle. Tapping a row only changes the local toggleStatus and the icons, and the save button is
 * the one place that sends the choice to the presenter. The view callbacks answer a conflict by
 * asking before calling save(), and pass a timezone warning straight to validateAndSave.
 */
package com.branenia.branenia.ui.ruleDetail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.enums.ToggleStatus;
import com.branenia.branenia.R;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.ui.base.MBaseActivity;

public class ChangeStatusActivity extends MBaseActivity<RuleDetailContract.RuleDetailPresenter> implements RuleDetailContract.RuleDetailView {

    @BindView(R.id.iv_off)
    ImageView ivOff;
    @BindView(R.id.iv_on)
    ImageView ivOn;
    @BindView(R.id.tv_status_sub)
    TextView sub;


    private ToggleStatus toggleStatus;


    private Schedule schedule;

        @Override
    protected void initViews(Bundle savedInstanceState) {
            setContentView(R.layout.activity_change_status);
        getTitleLayout().setTitle(getString(R.string.statusTitle));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        schedule = (Schedule) getIntent().getSerializableExtra("EXTRA_SCHEDULE");

        // The schedule extra must be present, and its device name fills the prompt text.
        sub.setText(String.format(getString(R.string.idLike2TurnFormat),schedule.getDeviceName()));

        // Any onoff value other than ON's value is shown as OFF.
        if (schedule.getToggle().getOnoff() == ToggleStatus.ON.value) {
            toggleStatus = ToggleStatus.ON;
        } else {
            toggleStatus = ToggleStatus.OFF;
        }
        showToggleStatus();

        bindPresenter(new ScheduleRulePresenter(schedule));

    }

    /**
     * Keeps exactly one of the two indicator icons visible. INVISIBLE keeps the hidden icon's
     * space in the layout.
     */
    private void showToggleStatus() {
        if (toggleStatus == ToggleStatus.ON) {
            ivOff.setVisibility(View.INVISIBLE);
            ivOn.setVisibility(View.VISIBLE);
        }else if (toggleStatus == ToggleStatus.OFF) {
            ivOff.setVisibility(View.VISIBLE);
            ivOn.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick({R.id.bt_save, R.id.ll_off, R.id.ll_on})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_save:
                // Only here is the current choice sent; tapping a row alone changes nothing
                // outside this screen.
                presenter.updateToggle(toggleStatus);
                break;
            case R.id.ll_off:
                toggleStatus = ToggleStatus.OFF;
                showToggleStatus();
                break;
            case R.id.ll_on:
                toggleStatus = ToggleStatus.ON;
                showToggleStatus();
                break;
        }
    }

    @Override
    public void showDuplicateRule() {

    }

    @Override
    public void showRuleConflict() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.conflictSchedule)
                .setMessage(R.string.conflictScheduleDesc)
                .setPositiveButton(R.string.existContinue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continuing past the conflict saves anyway. The cancel button has no
                        // listener, so it only closes the dialog.
                        presenter.save();
                    }
                })
                .setNegativeButton(R.string.existCancel, null)
                .show();
    }

    @Override
    public void showTimezoneWarning(boolean exit) {
        presenter.validateAndSave(exit);
    }
}
