/*
 * Shows the first step of building a rule: a list of devices, and for schedules also scenes, to
 * pick from. The rule type arrives in the launch intent and is handed to the view model. The view
 * model's item list feeds the adapter, and its rule-type LiveData sets the subtitle. Taps are
 * passed to the view model by position, and it decides which screen opens next. Injection in
 * beforeCreate fills viewModelFactory, which initViews needs to obtain the view model.
 */
package com.branenia.branenia.ui.addRule;

import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.branenia.enums.RuleType;
import com.branenia.branenia.R;
import com.branenia.branenia.adapter.MixedItemAdapter;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.widget.DividerDecoration;

import dagger.android.AndroidInjection;

public class NewSelectDeviceActivity extends MBaseActivity {
    private MixedItemAdapter adapter;
    ViewModelProvider.Factory viewModelFactory;
    NewSelectDeviceViewModel viewModel;
    private RuleType ruleType;
    @BindView(R.id.rv_device)
    RecyclerView rvDevice;
    @BindView(R.id.tv_sub)
    TextView sub;

    /**
     * The rule type travels as a serializable extra under EXTRA_RULE_TYPE, the same key initViews
     * reads back.
     */
    public static Intent createIntent(Context context, RuleType ruleType) {
        Intent intent = new Intent(context, NewSelectDeviceActivity.class);
        intent.putExtra("EXTRA_RULE_TYPE", ruleType);
        return intent;
    }

    @Override // com.branenia.branenia.ui.base.MBaseActivity
    protected void beforeCreate() {
        AndroidInjection.inject(this);
    }

    @Override // com.branenia.branenia.ui.base.MBaseActivity
    protected void initViews(Bundle bundle) {
        setContentView(R.layout.activity_select_device);
        getTitleLayout().setTitle(getString(R.string.step1SelectDeviceOrScene));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, view -> finish());
        this.rvDevice.setHasFixedSize(true);
        this.rvDevice.setLayoutManager(new LinearLayoutManager(this));
        this.rvDevice.addItemDecoration(new DividerDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_0_5), ContextCompat.getColor(this, R.color.div), this.rvDevice));
        this.adapter = new MixedItemAdapter(R.layout.item_head_content_array);
        this.rvDevice.setAdapter(this.adapter);
        // ViewModelProviders returns the same view model across configuration changes, so the list
        // already loaded by getItems survives a rotation.
        this.viewModel = android.arch.lifecycle.ViewModelProviders.of(this, this.viewModelFactory).get(NewSelectDeviceViewModel.class);
        this.adapter.setOnItemClickListener((adapter, view, i) -> this.viewModel.onItemClick(this, i));
        this.ruleType = (RuleType) getIntent().getSerializableExtra("EXTRA_RULE_TYPE");
        // getItems only uses the rule type on its first call for this view model; later calls,
        // such as after a rotation, return the existing LiveData unchanged.
        this.viewModel.getItems(this.ruleType).observe(this, list -> this.adapter.setNewData(list));
        // Observed after getItems on purpose: getRuleTypeLiveData copies the view model's rule
        // type when it first creates the LiveData, and before getItems that type is still null.
        this.viewModel.getRuleTypeLiveData().observe(this, type -> updateSubtitle(type));
    }

    /**
     * Any type other than SCHEDULE, including null, gets the generic device subtitle.
     */
    private void updateSubtitle(RuleType ruleType) {
        this.ruleType = ruleType;
        if (ruleType == RuleType.SCHEDULE) {
            this.sub.setText(R.string.deviceSubSchedule);
        } else {
            this.sub.setText(R.string.deviceSub);
        }
    }
}
