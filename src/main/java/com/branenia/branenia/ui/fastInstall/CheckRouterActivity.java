/*
 * Offers two ways forward after a router check: retry the Wi-Fi join, or open a screen with more
 * help. The device type is read from the intent extra, falls back to saved state when the extra is
 * absent, and is saved again in onSaveInstanceState. Both buttons pass the type on to the next
 * screen and then finish this one. Retry also closes the earlier setup screens held in the
 * activity stack and restarts the shared Wi-Fi scan before reopening the join screen.
 */
package com.branenia.branenia.ui.fastInstall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.ClickFilter;

public class CheckRouterActivity extends MBaseActivity {

  private DeviceType type;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("EXTRA_DEVICE_TYPE", type);
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    setContentView(R.layout.activity_check_router);
    getTitleLayout().setTitle(getString(R.string.checkTitle));
    getTitleLayout().setLeftIcon(R.drawable.ic_close_black_24dp, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    type = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
    // The intent extra takes precedence; saved state is read only when the intent carries no type.
    if (type == null && savedInstanceState != null) {
      type = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
    }
  }

  @OnClick({R.id.bt_retry, R.id.tv_more}) public void onClick(View view) {
    // Clicks that ClickFilter does not accept are ignored. Both buttons share this handler and are
    // told apart by view id.
    if (ClickFilter.acceptClick()) {
      switch (view.getId()) {
        case R.id.bt_retry:
          // 关闭之前的配网页面，重新扫描Wi-Fi
          ActivityStack.getInstance().finishActivityByClass(HomeWifiListActivity.class);
          ActivityStack.getInstance().finishActivityByClass(JoinHomeWifiActivity.class);
          ActivityStack.getInstance().finishActivityByClass(NoWifiActivity.class);
          // The shared scanner is released first, then restarted from the currently connected
          // Wi-Fi info, so the join screen opened below sees a fresh scan.
          WifiScanManager.getInstance().release();
          WifiScanManager.getInstance().startScan(WifiObservables.getConnectedWifiInfo(this));
          Intent join = new Intent(this, JoinHomeWifiActivity.class);
          join.putExtra("EXTRA_DEVICE_TYPE", type);
          startActivity(join);
          // Finishing here keeps this check screen out of the back stack behind the new join
          // screen.
          finish();
          break;
        case R.id.tv_more:
          Intent more = new Intent(this, CheckMoreActivity.class);
          more.putExtra("EXTRA_DEVICE_TYPE", type);
          startActivity(more);
          finish();
          break;
      }
    }
  }
}
