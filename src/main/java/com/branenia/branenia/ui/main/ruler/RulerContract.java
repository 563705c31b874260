/*
 * Pairs a view that draws schedules, refresh state and an empty state with a presenter that can
 * load schedules or refresh devices, for the presenter-based rule screen.
 */
package com.branenia.branenia.ui.main.ruler;

import com.branenia.branenia.model.Schedule;
import com.mivira.framework.base.BaseView;
import com.mivira.framework.base.SimplePresenter;

import java.util.List;

@Deprecated
interface RulerContract {
    interface ChangeStatusView extends BaseView {
        void showSchedules(List<Schedule> schedules);

        void showRefreshing(boolean refreshing);

        void showEmpty();
    }

    abstract class ChangeStatusPresenter extends SimplePresenter<ChangeStatusView> {
        public abstract void loadSchedules();

        public abstract void loadDevices();
    }
}
