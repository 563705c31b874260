/*
 * Lets the user view, edit and save a device's latitude and longitude. initViews reads the device
 * from the intent and fills both fields from its stored position. It then asks DeviceManager for a
 * fresher position and refills the fields if one arrives. Two text-change streams trim input to
 * six decimals and flag out-of-range values, and combining them enables Save only while both
 * fields are valid. Positions are stored as integer micro-degrees, so values are multiplied or
 * divided by 1e6 at each boundary.
 */
package com.branenia.branenia.ui.deviceDetail;

import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.system.Position;
import com.branenia.branenia.widget.TextChangeOnSubscribe;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.StringUtils;

import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

public class DeviceLocationActivity extends MBaseActivity {
  @BindView(R.id.et_latitude) TextInputEditText latitude;
  @BindView(R.id.et_longitude) TextInputEditText longitude;
  @BindView(R.id.input_latitude) TextInputLayout inputLatitude;
  @BindView(R.id.input_longitude) TextInputLayout inputLongitude;
  /**
   * Read from the intent in initViews. Its position is replaced when updatePosition returns one,
   * and it is read again when Save is pressed.
   */
  private OriginDevice device;

  /*
  * Sets up the title bar, loads the stored position and validates the coordinate inputs
  * */
  @Override protected void initViews(Bundle savedInstanceState) {
    setTitleEnabled(true);
    setContentView(R.layout.activity_device_location);
    getTitleLayout().setTitle(getString(R.string.location));
    getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
    getTitleLayout().setRightText(getString(R.string.save), v -> {
      // Degrees become integer micro-degrees to match the stored form; for example, 31.230416
      // becomes 31230416.
      int lat = (int) (Double.parseDouble(latitude.getText().toString()) * 1E6);
      int lng = (int) (Double.parseDouble(longitude.getText().toString()) * 1E6);
      // With a stored position equal to both values, the screen closes without a network call;
      // with no stored position, the values are always sent.
      if (device.position!=null&&device.position.getLatitude() == lat && device.position.getLongitude() == lng) {
        finish();
        return;
      }
      showLoadingDialog(false);
      DeviceManager.getInstance().setPosition(device.uuid, lng, lat)
          .compose(RxSchedulers.executorToMain())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new ResponseCallback<Void>() {
            @Override public void onFailure(int code, String msg) {
              dismissDialog();
              showToast(msg);
            }

            @Override public void onSuccess(Void aVoid) {
              finish();
              dismissDialog();
            }
          });
    });
    // The device must be set before fillCoordinates and updatePosition, since both read it.
    device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
    fillCoordinates();
    // Refreshes the position from DeviceManager; a failure is ignored, so the fields keep the
    // values from the intent.
    DeviceManager.getInstance().updatePosition(device.uuid)
            .compose(RxSchedulers.executorToMain())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(new ResponseCallback<Position>() {
              @Override
              public void onFailure(int code, String msg) {

              }

              @Override
              public void onSuccess(Position position) {
                if(position!=null){
                  device.position = position;
                  fillCoordinates();
                }
              }
            });
    Observable<Editable> latitudeChanges =Observable.create(new TextChangeOnSubscribe(latitude))
            .doOnNext(s -> {
              String  value = s.toString();
              // A lone "-", "+", ".", "-." or "+." is the start of a number still being typed. These are
              // skipped because parseDouble would throw on them.
              if(!StringUtils.isEmpty(value) && !"-".equals(value)&&!"+".equals(value)&&!".".equals(value)&&!"-.".equals(value)&&!"+.".equals(value)) {
                // Text with more than six decimals is cut after the sixth. For "12.1234567" the
                // dot is at index 2, so i is 9 and the trailing "7" is deleted. The range check
                // below parses value, the text read before this cut.
                if (!value.matches("^(\\-)?\\d+(\\.\\d{0,6})?$")) {
                  int i = value.indexOf(".") + 7;
                  if (i < value.length()) {
                    s.delete(i, value.length());
                  }
                }
                Double latitude = Double.parseDouble(value);
                if (latitude > 90 || latitude < -90) {
                  inputLatitude.setError(getString(R.string.latitudeProblem));
                } else {
                  inputLatitude.setError(null);
                }
              }
            });
    Observable<Editable> longitudeChanges =Observable.create(new TextChangeOnSubscribe(longitude))
            .doOnNext(s -> {
              String  value = s.toString();
              if(!StringUtils.isEmpty(value) && !"-".equals(value)&&!"+".equals(value)&&!".".equals(value)&&!"-.".equals(value)&&!"+.".equals(value)) {
                // Same handling as latitude but for -180..180; the pattern (-)? matches the same
                // input as the escaped form used for latitude.
                if (!value.matches("^(-)?\\d+(\\.\\d{0,6})?$")) {
                  int i = value.indexOf(".") + 7;
                  if (i < value.length()) {
                    s.delete(i, value.length());
                  }
                }
                Double longitude = Double.parseDouble(value);
                if (longitude > 180 || longitude < -180) {
                  inputLongitude.setError(getString(R.string.longitudeProblem));
                } else {
                  inputLongitude.setError(null);
                }
              }
            });


    // combineLatest emits once both fields have produced text and again on every later change. The
    // result is true only when both fields are non-empty, neither is a bare sign or dot, and both
    // are within range.
    Observable.combineLatest( latitudeChanges,longitudeChanges,(lat, lng) ->{
              Boolean result = true;
              if (StringUtils.isEmpty(lat.toString()) || StringUtils.isEmpty(lng.toString()) ||
                      "-".equals(lat.toString())||"-".equals(lng.toString()) ||
                      ".".equals(lat.toString())||".".equals(lng.toString()) ||
                      "-.".equals(lat.toString())||"-.".equals(lng.toString()) ||
                      "+".equals(lat.toString())||"+".equals(lng.toString()) ||
                      "+.".equals(lat.toString())||"+.".equals(lng.toString())) {
                result = false;
              } else {
                Double latValue = Double.parseDouble(lat.toString());
                Double lngValue = Double.parseDouble(lng.toString());
                if (!(latValue <= 90 && latValue >= -90 && lngValue <= 180 && lngValue >= -180)) {
                  result = false;
                }
              }
              return result;
            })
    .subscribe(new ResponseCallback<Boolean>() {
      @Override
      public void onFailure(int code, String msg) {

      }

      @Override
      public void onSuccess(Boolean aBoolean) {
        // Each combined result turns Save on or off.
        getTitleLayout().setRightEnabled(aBoolean);
      }
    });
  }

  /*
  * Set latitude and longitude
  * */
  private void fillCoordinates() {
    // Nothing is filled until a position is known, so a device without one leaves the fields as
    // they are.
    if(device == null||device.position == null){
      return;
    }
    // Micro-degrees are divided back to degrees and printed with six decimals in Locale.US, so the
    // separator is a dot that parseDouble accepts; for example, 31230416 gives 31.230416.
    latitude.setText(String.format(Locale.US, "%06f", device.position.getLatitude() / 1e6).replaceAll("/+$", ""));
    longitude.setText(String.format(Locale.US, "%06f", device.position.getLongitude() / 1e6).replaceAll("/+$", ""));
    latitude.setSelection(latitude.getText().toString().length());
    longitude.setSelection(longitude.getText().toString().length());
  }

  /*
  * Requests the current location, unless the device is upgrading or offline
  * */
  @OnClick(R.id.bt_auto_detect) void onClick() {
    // Upgrading is checked before online state, so an upgrading device shows the firmware dialog
    // even when it is offline.
    if(device.isUpgrading()){
      showFirmwareUpdatingDialog();
    }else if(!device.isOnline()) {
      showDeviceDisabledDialog();
    }else {
      requestLocation(this::onLocated, this::onLocateFailed, this::onAmapLocated);
    }
  }

  /**
   * Only a Location result fills the fields; any other object is ignored, and dismissDialog runs
   * in both cases.
   */
  private void onLocated(Object location) {
    if (location instanceof Location) {
      longitude.setText("" + ((Location) location).getLongitude());
      latitude.setText( "" + ((Location) location).getLatitude());
      latitude.setSelection(latitude.getText().toString().length());
      longitude.setSelection(longitude.getText().toString().length());
    }
    dismissDialog();
  }

  /**
   * A failed lookup leaves both fields unchanged and only closes the dialog.
   */
  private void onLocateFailed(Exception error) {
    dismissDialog();
  }

  private void onAmapLocated(AMapLocation location) {
    longitude.setText(""+ location.getLongitude());
    latitude.setText( "" + location.getLatitude());
    latitude.setSelection(latitude.getText().toString().length());
    longitude.setSelection(longitude.getText().toString().length());
    dismissDialog();
  }
}
