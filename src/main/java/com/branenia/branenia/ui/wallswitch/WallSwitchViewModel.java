/*
 * Adds nothing to BaseViewModel; WallSwitchActivity gives it its OriginDevice through initValue.
 */
package com.branenia.branenia.ui.wallswitch;

import com.branenia.branenia.scene.viewmodel.BaseViewModel;
import com.branenia.model.protocol.OriginDevice;

public class WallSwitchViewModel extends BaseViewModel<OriginDevice> {

}
