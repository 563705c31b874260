/*
 * Lets the user type in a Wi-Fi network and gathers it into one LScanInfo, which is handed to the
 * next screen. Four tabs choose the security mode, and the SSID and password fields write into
 * that same object as they change. Three reactive streams are combined so that Next is enabled
 * only when the inputs are valid for the chosen mode. The device type follows the
 * intent-then-saved-state lookup and is saved again in onSaveInstanceState.
 */
package com.branenia.branenia.ui.fastInstall;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jakewharton.rxbinding.support.design.widget.RxTabLayout;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.model.local.LScanInfo;
import com.mivira.framework.utils.ClickFilter;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 手动输入要连接的Wi-Fi（名称、加密方式、密码）
 */

public class ConfigWifiActivity extends MBaseActivity {

  @BindView(R.id.tab_configWifi) TabLayout tabConfigWifi;
  @BindView(R.id.et_ssid) EditText etSsid;
  @BindView(R.id.et_passWd) EditText etPassWd;
  @BindView(R.id.bt_next) Button btNext;
  @BindView(R.id.cb_passWd) CheckBox cbEye;
  @BindView(R.id.tv_empty) TextView tvEmpty;

  /**
   * Changed by every stream below and sent on as the "choice" extra, so it holds whatever the
   * latest tab, SSID and password events left in it.
   */
  private LScanInfo scanInfo;
  private DeviceType type;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("EXTRA_DEVICE_TYPE", type);
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    setContentView(R.layout.activity_config_wifi);
    getTitleLayout().setTitle(getString(R.string.configWifiTitle));
    getTitleLayout().setLeftIcon(R.drawable.ic_close_black_24dp, view -> finish());

    scanInfo = new LScanInfo();
    type = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
    if (type == null && savedInstanceState != null) {
      type = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
    }

    // Tab order matters: the switch below and the password-length rules use these positions, with
    // 0 meaning no security and 1 meaning WEP.
    tabConfigWifi.addTab(tabConfigWifi.newTab().setText(getString(R.string.none)));
    tabConfigWifi.addTab(tabConfigWifi.newTab().setText(getString(R.string.wep)));
    tabConfigWifi.addTab(tabConfigWifi.newTab().setText(getString(R.string.wpa)));
    tabConfigWifi.addTab(tabConfigWifi.newTab().setText(getString(R.string.wpa2)));

    // The password starts out readable: default typeface, single-line transformation, and the eye
    // box checked to match.
    etPassWd.setTypeface(Typeface.DEFAULT);
    etPassWd.setTransformationMethod(new SingleLineTransformationMethod());
    cbEye.setChecked(true);

    RxCompoundButton.checkedChanges(cbEye).compose(bindToLifecycle()).subscribe(new Action1() {
      @Override
      public void call(Object isChecked) {
        if ((Boolean) isChecked) {
          etPassWd.setTransformationMethod(new SingleLineTransformationMethod());
        } else {
          etPassWd.setTransformationMethod(new PasswordTransformationMethod());
        }
        // Keeps the cursor at the end of the text after the transformation is swapped.
        etPassWd.setSelection(etPassWd.getText().length());
      }
    });
    Observable<Boolean> tabObservable = RxTabLayout.selections(tabConfigWifi).compose(bindToLifecycle()).doOnNext(new Action1() {
      @Override
      public void call(Object o) {
        TabLayout.Tab selectItem = (TabLayout.Tab) o;
        // The current password is read first; the no-security case below then overwrites it with
        // an empty string.
        scanInfo.setPassword(etPassWd.getText().toString());
        switch (selectItem.getPosition()) {
          case 0: // none
            tvEmpty.setVisibility(View.VISIBLE);
            scanInfo.setEncryption(LScanInfo.Encryption.OPEN.ordinal());
            scanInfo.setPassword("");
            break;
          case 1: // wep
            tvEmpty.setVisibility(View.INVISIBLE);
            // WEP is stored as open encryption combined with the WEP cipher.
            scanInfo.setEncryption(LScanInfo.Encryption.OPEN.ordinal());
            scanInfo.setCipher(LScanInfo.Cipher.WEP.ordinal());
            break;
          case 2: // WPA
            tvEmpty.setVisibility(View.INVISIBLE);
            scanInfo.setEncryption(LScanInfo.Encryption.WPA1PSK.ordinal());
            scanInfo.setCipher(LScanInfo.Cipher.TKIP.ordinal());
            break;
          case 3: // WPA2
            tvEmpty.setVisibility(View.INVISIBLE);
            scanInfo.setEncryption(LScanInfo.Encryption.WPA2PSK.ordinal());
            scanInfo.setCipher(LScanInfo.Cipher.AES.ordinal());
            break;
        }
      }
    }).map(new Func1() {
      @Override
      public Object call(Object o) {
        TabLayout.Tab selectItem = (TabLayout.Tab) o;
        // The tab stream is reduced to a flag that is true only when no security is selected.
        return selectItem.getPosition() == 0;
      }
    });

    // Each SSID edit is copied into scanInfo, and the flag is true for any non-empty name.
    Observable<Boolean> SSIDObservable = RxTextView.textChanges(etSsid).map(sequence -> {
      scanInfo.setSsid(sequence.toString());
      return !TextUtils.isEmpty(sequence);
    });

    // The minimum length depends on the tab: 5 characters for WEP, 8 otherwise. For example,
    // "abcde" passes on WEP but fails on WPA2.
    Observable<Boolean> pswObservable = RxTextView.textChanges(etPassWd).map(sequence -> {
      scanInfo.setPassword(sequence.toString());
      if (tabConfigWifi.getSelectedTabPosition() == 1) {
        return !(TextUtils.isEmpty(sequence) || sequence.length() < 5);
      } else {
        return !(TextUtils.isEmpty(sequence) || sequence.length() < 8);
      }
    });

    // combineLatest waits until all three streams have emitted. The password stream's flag is not
    // used; instead the length is rechecked against the current tab, so switching tabs
    // re-evaluates a password typed earlier. For example, with an SSID set, a 6-character password
    // enables Next on WEP, and switching to WPA disables it again.
    Observable.combineLatest(SSIDObservable, pswObservable, tabObservable, (ssidValid, passwordValid, noSecurity) -> {
      if (!noSecurity) {
        return ssidValid && etPassWd.length() >= (tabConfigWifi.getSelectedTabPosition() == 1 ? 5 : 8);
      } else {
        return ssidValid;
      }
    }).compose(bindToLifecycle()).subscribe(enable -> {
      btNext.setEnabled(enable);
    });
  }

  @OnClick(R.id.bt_next) public void onClick() {
    // This screen is not finished, so pressing back on the next screen returns here with the
    // inputs kept.
    if (ClickFilter.acceptClick()) {
      Intent intent = new Intent(this, AlmostDoneActivity.class);
      intent.putExtra("EXTRA_DEVICE_TYPE", type);
      // BSSID and channel are reset to empty and 0, since only the name, security and password are
      // entered on this screen.
      scanInfo.setBssid("");
      scanInfo.setChannel(0);
      intent.putExtra("choice", scanInfo);
      startActivity(intent);
    }
  }
}
