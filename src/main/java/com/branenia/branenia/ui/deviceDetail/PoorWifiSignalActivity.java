/*
 * Shows a titled poor-Wi-Fi-signal screen from a layout resource. The only action its code sets up
 * is the title bar's close icon, which finishes the activity.
 */
package com.branenia.branenia.ui.deviceDetail;

import android.os.Bundle;
import android.view.View;

import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;

public class PoorWifiSignalActivity extends MBaseActivity {

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_poor_signal);
        getTitleLayout().setTitle(getString(R.string.poorWifiSignal));
        // Closing returns to whichever screen started this one.
        getTitleLayout().setLeftIcon(R.drawable.ic_close_black_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
