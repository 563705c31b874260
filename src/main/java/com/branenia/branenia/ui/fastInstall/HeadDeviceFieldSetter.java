package com.branenia.branenia.ui.fastInstall;

import com.branenia.branenia.adapter.DeviceHeadAdapter;

// Sets the adapter field of HeadDeviceActivity.
public final class HeadDeviceFieldSetter {

	/**
	 * The value is assigned as given, with no null check.
	 */
	public static void injectAdapter(HeadDeviceActivity target, DeviceHeadAdapter value) {
		target.adapter = value;
	}
}
