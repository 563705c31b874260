/*
 * Lets the user choose whether the new rule is a schedule or an auto-off rule, then forwards that
 * choice to the device or scene selection step through Navigator. On opening, the screen checks
 * the device list, and when it is empty, shows a dialog that closes the screen once dismissed.
 */
package com.branenia.branenia.ui.addRule;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import butterknife.OnClick;

import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.RuleType;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.Navigator;
import com.branenia.branenia.ui.base.MBaseActivity;

import java.util.List;

public class ChoiceTypeActivity extends MBaseActivity {

  @Override
  protected void initViews(Bundle savedInstanceState) {
    setContentView(R.layout.activity_choice_type);
    getTitleLayout().setTitle(getString(R.string.ruleS1Title));
    getTitleLayout().setLeftIcon(R.drawable.ic_close_black_24dp, v -> finish());
    checkHasDevices();
  }

  private void checkHasDevices() {
    List list = DeviceManager.getInstance()
        .getDeviceList();
    // Only an empty list shows the dialog, and any other size leaves the screen usable.
    if (list.size() == 0) {
      showNoDeviceDialog();
    }
  }

  private void showNoDeviceDialog() {
    Dialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.noneDevice)
        .setMessage(R.string.noneContent)
        .setPositiveButton(R.string.ok, null)
        .show();
    // 点击其他区域不关闭提示
    dialog.setCanceledOnTouchOutside(false);
    // Any dismissal, including the OK button, finishes the activity, so the screen never stays
    // open without devices.
    dialog.setOnDismissListener(dialog1 -> finish());
  }

  @OnClick({ R.id.ll_schedule, R.id.ll_auto })
  public void onClick(View v) {
    // Both rows share this handler, and the tapped view's id picks the rule type.
    switch (v.getId()) {
      case R.id.ll_auto:
        navigateToSelect(RuleType.AUTO_OFF);
        break;
      case R.id.ll_schedule:
        navigateToSelect(RuleType.SCHEDULE);
        break;
      default:
        break;
    }
  }

  private void navigateToSelect(RuleType ruleType) {
    Navigator.INSTANCE.navigate2SelectDeviceOrScene(this, ruleType);
  }
}
