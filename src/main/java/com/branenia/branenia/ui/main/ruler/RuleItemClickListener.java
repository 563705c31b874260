/*
 * Adapts the adapter's checked-switch callback to RuleViewModel by forwarding the toggled row's
 * position to toggleRule.
 */
package com.branenia.branenia.ui.main.ruler;

import com.branenia.branenia.adapter.ScheduleAdapter;

final class RuleItemClickListener implements ScheduleAdapter.OnItemCheckedListener {

    private final RuleViewModel viewModel;

    private RuleItemClickListener(RuleViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Stands in for the private constructor; each call returns a new listener tied to the given
     * view model.
     */
    static ScheduleAdapter.OnItemCheckedListener create(RuleViewModel viewModel) {
        return new RuleItemClickListener(viewModel);
    }


    @Override
    public void onItemChecked(int position) {
        viewModel.toggleRule(position);
    }
}
