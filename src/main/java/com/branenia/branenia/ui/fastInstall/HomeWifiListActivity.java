/*
 * Shows the Wi-Fi networks from a scan and returns the tapped one to the caller as the "choice"
 * extra with RESULT_OK. Results arrive as ScanResultEvent on RxBus through a subscription bound to
 * the activity's lifecycle. The refresh icon calls startScan, whose loading dialog the event
 * handler later dismisses. A footer under the list opens ConfigWifiActivity or
 * CheckRouterActivity, passing deviceType along.
 */
package com.branenia.branenia.ui.fastInstall;

import com.logging.util.AppLogger;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.branenia.branenia.R;
import com.branenia.branenia.adapter.WifiScanInfoAdapter;
import com.branenia.branenia.event.ScanResultEvent;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.model.local.LScanInfo;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class HomeWifiListActivity extends MBaseActivity {

  @BindView(R.id.rv_homeWifi)
  RecyclerView mRvWifi;

  private WifiScanInfoAdapter adapter;
  private List<LScanInfo> wifiList;
  private DeviceType deviceType;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // deviceType is saved so that initViews can restore it when the intent does not carry it.
    outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    setContentView(R.layout.activity_home_wifi);
    getTitleLayout().setLeftIcon(R.drawable.ic_close_black_24dp, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    getTitleLayout().setTitle(getString(R.string.wifiListTitle));
    getTitleLayout().setRightIcon(R.drawable.ic_refresh_black_24dp, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startScan();
      }
    });
    wifiList = new ArrayList<>();
    adapter = new WifiScanInfoAdapter(R.layout.item_wifi_home, wifiList);
    adapter.addFooterView(createFooterView());
    deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
    if (deviceType == null && savedInstanceState != null) {
      deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
    }
    mRvWifi.setHasFixedSize(true);
    mRvWifi.setLayoutManager(new LinearLayoutManager(this));
    mRvWifi.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
      .marginResId(R.dimen.dp_32, R.dimen.dp_0)
      .sizeResId(R.dimen.dp_0_5)
      .colorResId(R.color.div).build());
    mRvWifi.setAdapter(adapter);
    mRvWifi.addOnItemTouchListener(new OnItemClickListener() {
      @Override
      public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
        LScanInfo info = wifiList.get(position);
        // A network is refused when it has a WEP cipher and any encryption other than OPEN: the
        // unsupported dialog is shown and this screen stays open. Any other network is returned to
        // the caller, and the activity finishes.
        if (info.getCipher() == LScanInfo.Cipher.WEP.ordinal()
          && info.getEncryption() != LScanInfo.Encryption.OPEN.ordinal()) {
          showWepUnsupportedDialog();
        } else {
          Intent intent = new Intent();
          intent.putExtra("choice", wifiList.get(position));
          setResult(RESULT_OK, intent);
          finish();
        }
      }
    });

    // Each ScanResultEvent replaces the whole list, and bindToLifecycle ends the subscription
    // along with the activity.
    RxBus.getInstance().toObservableSticky(ScanResultEvent.class).compose(bindToLifecycle()).subscribe(new Action1() {
      @Override
      public void call(Object o) {
        onScanResult((ScanResultEvent) o);
      }

      public void onScanResult(ScanResultEvent event) {
        // Clearing first means a null result leaves an empty list and a retry toast, not stale
        // entries.
        wifiList.clear();
        if (event.data == null) {
          showToast(getString(R.string.noWifiScanedRetry));
        } else {
          for (LScanInfo info : event.data) {
            // Entries with an empty SSID are skipped. For example, three results with one blank
            // SSID show two rows.
            if (TextUtils.isEmpty(info.getSsid())) continue;
            wifiList.add(info);
          }
        }
        adapter.notifyDataSetChanged();
        // Closes the loading dialog from startScan whether the result was null or filled.
        dismissDialog();
      }
    });
  }

  private void showWepUnsupportedDialog() {
    new AlertDialog.Builder(this)
      .setTitle(getString(R.string.unableToConnect))
      .setMessage(getString(R.string.unableToConnectDesc))
      .setPositiveButton(R.string.existContinue, new DialogInterface.OnClickListener() {
        // The button does nothing beyond closing the dialog.
        public void onClick(DialogInterface dialog, int which) {
        }
      }).show();
  }

  private void startScan() {
    showDialog(getString(R.string.loading));
    // Starts the scan with the info of the currently connected network. This method does not touch
    // the list; only the ScanResultEvent handler refills it.
    WifiScanManager.getInstance().startScan(WifiObservables.getConnectedWifiInfo(this));
  }

  public View createFooterView() {
    // Inflated with a null parent and added as the adapter's footer in initViews. Both footer
    // buttons forward deviceType to the screen they open.
    View footerView = getLayoutInflater().inflate(R.layout.foot_wifi_list, null);
    TextView tvOther = footerView.findViewById(R.id.tv_other);
    Button btQuestion = footerView.findViewById(R.id.bt_question);
    tvOther.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(HomeWifiListActivity.this, ConfigWifiActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivity(intent);
      }
    });
    btQuestion.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(HomeWifiListActivity.this, CheckRouterActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivity(intent);
      }
    });
    return footerView;
  }
}
