/*
 * Turns a chosen gang count into the matching wall switch DeviceType, keeping the region of the
 * type the view model started with. The result is published through a lazily created LiveData that
 * the gang list screen observes.
 */
package com.branenia.branenia.ui.wallswitch;

import android.arch.lifecycle.MutableLiveData;

import com.branenia.enums.DeviceRegion;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.scene.viewmodel.BaseViewModel;

public class GangViewModel extends BaseViewModel<DeviceType> {
    @Override
    public MutableLiveData<DeviceType> getData() {
        // getData must run before selectGangCount, because that method writes to typeLiveData
        // directly.
        if (typeLiveData == null) {
            typeLiveData = new MutableLiveData<>();
        }
        return typeLiveData;
    }

    private MutableLiveData<DeviceType> typeLiveData;

    public void selectGangCount(int selectedIndex) {

        // With no initial type, the region of mss510H decides whether the UK variant is picked.
        DeviceType deviceType = initialValueLiveData.getValue();
        if (deviceType == null)
            deviceType = DeviceType.mss510H;

        // Indexes 0, 1 and 2 mean one, two and three gangs; for example, index 1 with a UK
        // starting type yields mss520H_UK. Any other index publishes nothing.
        switch (selectedIndex) {
            case 0:
                //1 gang
                typeLiveData.setValue(deviceType.getRegion().equals(DeviceRegion.UK) ? DeviceType.mss510H_UK : DeviceType.mss510H);
                break;
            case 1:
                //2 gang
                typeLiveData.setValue(deviceType.getRegion().equals(DeviceRegion.UK) ? DeviceType.mss520H_UK : DeviceType.mss520H);
                break;
            case 2:
                //3 gang
                typeLiveData.setValue(deviceType.getRegion().equals(DeviceRegion.UK) ? DeviceType.mss530H_UK : DeviceType.mss530H);
                break;
        }

    }
}
