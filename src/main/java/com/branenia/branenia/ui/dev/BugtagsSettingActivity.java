/*
 * Debug settings screen with two parts. A switch turns Bugtags' invocation event on or off and
 * starts checked outside production builds. A label shows the platform's config_ntpServer string.
 * Toggling the switch calls Bugtags.setInvocationEvent right away, passing 1 when checked and 0
 * when not; nothing is saved.
 */
package com.branenia.branenia.ui.dev;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;

import com.bugtags.library.Bugtags;
import com.branenia.branenia.App;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.base.MBaseActivity;

public class BugtagsSettingActivity extends MBaseActivity {

    @BindView(R.id.switch_compat)
    SwitchCompat switchCompat;
    @BindView(R.id.tv_ntp)
    TextView ntp;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bugtags_setting);
        getTitleLayout().setTitle("Setting");
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The initial state is set before the listener is attached, so setting it does not call
        // setInvocationEvent.
        switchCompat.setChecked(!App.isProduction());

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Bugtags.setInvocationEvent(1);
                } else {
                    Bugtags.setInvocationEvent(0);
                }
            }
        });

        // show the system's configured NTP server
        int id = Resources.getSystem().getIdentifier("config_ntpServer", "string", "android");
        // The id is looked up by name among the framework resources. If no such resource exists,
        // getIdentifier returns 0 and getString then throws Resources.NotFoundException.
        String ntpServer = getResources().getString(id);
        ntp.setText(ntpServer);
    }
}
