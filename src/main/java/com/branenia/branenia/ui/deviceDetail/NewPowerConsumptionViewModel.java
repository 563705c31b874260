/*
 * View model for the power-consumption screen; it adds nothing to BaseViewModel.
 */
package com.branenia.branenia.ui.deviceDetail;

import com.branenia.branenia.scene.viewmodel.BaseViewModel;

public class NewPowerConsumptionViewModel extends BaseViewModel{
}
