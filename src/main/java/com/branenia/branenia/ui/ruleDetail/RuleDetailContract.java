/*
 * Contract between the rule-detail presenter and its view. The presenter takes edits (toggle
 * state, delay with a week mask) and save requests. It answers through the view's
 * timezone-warning, duplicate-rule and rule-conflict callbacks.
 */
package com.branenia.branenia.ui.ruleDetail;

import com.branenia.enums.ToggleStatus;
import com.mivira.framework.base.BaseView;
import com.mivira.framework.base.SimplePresenter;

public interface RuleDetailContract {

    abstract class RuleDetailPresenter extends SimplePresenter<RuleDetailView> {

        public abstract void updateToggle(ToggleStatus toggleStatus);

        public abstract void updateDelay(int minutes, int weekMask);

        public abstract void save();

        public abstract void validateAndSave(boolean exit);
    }


    interface RuleDetailView extends BaseView {

        void showTimezoneWarning(boolean exit);

        void showDuplicateRule();

        void showRuleConflict();
    }
}
