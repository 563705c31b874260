/*
 * Final success screen of the setup flow. It shows the device-specific name, icon and an optional
 * second button, all taken from the DeviceType, and then rebuilds the LAN client. Back presses are
 * swallowed, so the user leaves only through Done, which opens the main screen and finishes this
 * one, or through the second button, which opens the waterproof screen with the type.
 */
package com.branenia.branenia.ui.fastInstall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.lan.LanClient;
import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.WaterproofActivity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.main.MainActivity;

public class DoneActivity extends MBaseActivity {

  @BindView(R.id.inset) ImageView inset;
  @BindView(R.id.hint) TextView hint;
  @BindView(R.id.tv_led) TextView ledBtn;
  private DeviceType type;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("EXTRA_DEVICE_TYPE", type);
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    setContentView(R.layout.activity_done);
    getTitleLayout().setTitle(getString(R.string.successTitle));
    getTitleLayout().hideLeftIcon();

    type = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
    if (type == null && savedInstanceState != null) {
      type = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
    }

    // type must be non-null by this point, since the text, the icon and the button check all read
    // from it.
    hint.setText(String.format(getString(R.string.successSub), getString(type.getName())));
    inset.setImageResource(type.getDoneIcon());
    // A resource id of 0 or below means the type has no second button, and ledBtn keeps the
    // visibility the layout gives it.
    if (type.getAlmostDoneSecondBtn() > 0) {
      ledBtn.setText(type.getAlmostDoneSecondBtn());
      ledBtn.setVisibility(View.VISIBLE);
    }
    // 配网完成以后，rebuild一下
    LanClient.getInstance().rebuildClient();
  }

  @OnClick({R.id.tv_led, R.id.bt_done}) public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_led:
        startActivity(new Intent(this, WaterproofActivity.class).putExtra("TYPE", type));
        break;
      case R.id.bt_done:
        Intent it = new Intent(this, MainActivity.class);
        startActivity(it);
        // Finishing here keeps the success screen from sitting behind the main screen.
        finish();
        break;
    }
  }

  //屏蔽返回按钮
  @Override
  public void onBackPressed() {
  }
}
