/*
 * Shows one bulb's state and lets the user switch power, choose a color or white-temperature mode,
 * and drag on the background to change brightness and hue or temperature. On creation the device
 * comes from the intent or saved state, a DeviceManager subscription keeps replacing it, and
 * updateViews redraws from it unless a touch is in progress or refreshes are paused. A
 * vertical-dominant drag changes brightness, and a horizontal one rotates the hue in mode 0 or
 * moves the temperature thumb otherwise. Release sends the final state and ignores device
 * refreshes for 5 seconds. Brightness, hue and temperature sends share one 333 ms throttle
 * timestamp.
 */
package com.branenia.branenia.ui.bulb;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.logging.util.AppLogger;
import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.deviceDetail.DeviceDetailActivity;
import com.branenia.branenia.utils.LightUtils;
import com.branenia.branenia.widget.BrightnessProgress;
import com.branenia.branenia.widget.ColorSlider;
import com.branenia.branenia.widget.ColorTemperatureSlider;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Light;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.ScreenUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;

/**
 * A single instance receives button clicks, background touches and callbacks from both sliders, so
 * all of them read and write the same mode, brightness, hue and temperature fields.
 */
public class BulbSettingActivity extends MBaseActivity implements View.OnClickListener, View.OnTouchListener, ColorSlider.OnColorChangeListener, ColorTemperatureSlider.OnColorTemperatureChangeListener {

    @BindView(R.id.iv_rgb)
    View colorBtn;
    /**
     * Set only by switchMode: 0 is color, 1 is temperature, and 4 is used when the light reports
     * neither mode; handleMove, onTouchDown and sendCurrentLightState take the temperature path
     * for any value other than 0.
     */
    private int mode;
    @BindView(R.id.mask)
    View mask;

    @BindView(R.id.iv_left_gone)
    ImageView back;
    @BindView(R.id.iv_menu)
    ImageView menu;


    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(false);
        setContentView(R.layout.activity_bulb_setting);
        // The intent extra wins, and saved state is read only when it is absent; both use the key
        // that onSaveInstanceState writes.
        device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
        if (device == null && savedInstanceState != null) {
            device = (OriginDevice) savedInstanceState.getSerializable("EXTRA_DEVICE");
        }

        Drawable background = mask.getBackground();
        if (background != null) {
            if (background instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) background;
                // For a 1920 px tall screen the radius becomes about 2715 px.
                gradientDrawable.setGradientRadius((float) (ScreenUtils.getScreenHeight() * Math.sqrt(2)));
            }
        }

        // Created before any call to pauseUiUpdates, which posts its delayed resume on this
        // handler.
        uiHandler = new Handler();
        // Emissions stop at the DESTROY lifecycle event; each non-null result replaces device,
        // even when the redraw below is skipped.
        DeviceManager.getInstance().getDevice(device.uuid)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<OriginDevice>() {
                    @Override
                    public void onSuccess(OriginDevice d) {
                        if (d != null) {
                            device = d;
                            AppLogger.debug("Can update UI?" + canUpdateUi);
                            // While the user drags, or during the 5 s pause after a local change,
                            // the new state is stored but not drawn, so the controls do not jump
                            // back to a stale value.
                            if (touching || !canUpdateUi) {
                                return;
                            }
                            updateViews();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        showToast(msg);
                    }
                });

        // The first updateViews below draws from the intent or saved device at once, without
        // waiting for the subscription.
        this.background.setOnTouchListener(this);
        slider.setOnColorChangeListener(this);
        temperatureSlider.setOnColorTemperatureChangeListener(this);

        updateViews();
    }

    /**
     * Redraws every control from device. Returns early, with no mask and the off background, when
     * the bulb is offline or off.
     */
    private void updateViews() {
        titleView.setText(device.getDevName());
        int lightCapacity = device.lightCapacity();
        // Capacity bit 1 marks color support and bit 2 marks temperature support; for example,
        // capacity 3 keeps both and 2 hides the color controls, while 4 has neither bit and the
        // touch code treats it as brightness only.
        if ((lightCapacity & 1) == 0) {
            // Not support rgb
            colorBtn.setVisibility(View.GONE);
            slider.setVisibility(View.GONE);
        }
        if ((lightCapacity & 2) == 0) {
            // Not support temperature
            temperatureBtn.setVisibility(View.GONE);
            temperatureSlider.setVisibility(View.GONE);
        }


        // Update master light states.
        onOff.setSelected(device.isOpen());
        onOff.setText(device.isOpen() ? R.string.on : R.string.off);
        // The dark inset covers the screen whenever the bulb is offline or off.
        offInset.setVisibility(device.isOnline() && device.isOpen() ? View.GONE : View.VISIBLE);
        onOffImage.setImageResource(device.isOpen() ? R.drawable.ic_bulb_on : R.drawable.ic_bulb_off);

        if (!device.isOnline() || !device.isOpen()) {
            background.setBackgroundColor(getResources().getColor(R.color.bulb_off_background));
            mask.setVisibility(View.GONE);
            if (!device.isOnline()) {
                showOfflineDialog();
            }
            return;
        }

        mask.setVisibility(View.VISIBLE);

        // Init bulb settings.
        Light light = device.getChannels().get(0).light;
        // Luminance is turned into a 0–1 fraction; for example, 75 gives 0.75, which also feeds
        // the slider value and the background shade.
        brightness = light.getLuminance() / 100f;
        brightnessProgress.setProgress(brightness);

        temperature = light.getTemperature();
        temperatureSlider.setRange(LightUtils.MIN_TEMPERATURE, LightUtils.MAX_TEMPERATURE, temperature);
        temperatureSlider.setTemperature(temperature);

        Integer rgbValue = light.getRgb();
        // A null or non-positive RGB leaves the hue as it was, which is 220 before any color is
        // known.
        if (rgbValue != null && rgbValue > 0) {
            hue = hueFromColor(rgbValue);
        }
        slider.setColor(new float[]{hue, 1f, brightness});

        if (light.rgbMode()) {
            switchMode(0);
        } else if (light.temperatureMode()) {
            switchMode(1);
        } else {
            // Mode 4 matches neither branch in switchMode, so only the buttons and progress are
            // reset there, and the background is set here instead.
            switchMode(4);
            background.setBackgroundColor(resolveColor(R.color.temperature_min_color));
        }
    }

    private AlertDialog offlineDialog;

    /**
     * The dialog is built once and reused; the isShowing check stops repeated refreshes from
     * showing it twice.
     */
    private void showOfflineDialog() {
        if (offlineDialog == null) {
            offlineDialog = showDeviceDisabledDialog();
        }
        if (!offlineDialog.isShowing()) {
            offlineDialog.show();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the latest device, including any version the subscription delivered.
        outState.putSerializable("EXTRA_DEVICE", device);
    }

    private Point downPoint;
    private Point lastPoint;
    private ObjectAnimator slideOutAnimator;
    private ObjectAnimator slideInAnimator;


    /**
     * Returning true for every event keeps MOVE and UP events coming to this view. Drags on an
     * offline or switched-off bulb are ignored, but onTouchUp still runs on release.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppLogger.debug("ACTION_DOWN");
                if (device.isOnline() && device.isOpen()) {
                    touching = true;
                    // Clearing any pending pause here is harmless, because touching already blocks
                    // redraws until release, and release starts a new pause.
                    setCanUpdateUi(true);
                    onTouchDown(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                AppLogger.debug("ACTION_UP");
                if (device.isOnline() && device.isOpen()) {
                    touching = false;
                    sendCurrentLightState();
                    lastPoint = null;
                }
                onTouchUp();
                break;
            case MotionEvent.ACTION_MOVE:
                if (device.isOnline() && device.isOpen()) {
                    handleMove(event);
                }
                break;
        }

        return true;
    }

    /**
     * The first MOVE after a release only records a point; deltas are taken between consecutive
     * MOVE events, not from the down point. For example, moving from (100,200) to (110,170) gives
     * deltaX 8 and deltaY -30, so the vertical branch raises brightness.
     */
    private void handleMove(MotionEvent event) {
        Point point = new Point((int) (event.getX()), (int) (event.getY()));
        if (lastPoint == null) {
            lastPoint = point;
        } else {
            int deltaX = deltaX(point, lastPoint);
            int deltaY = deltaY(point, lastPoint);
            if (Math.abs(deltaX) < Math.abs(deltaY) || device.lightCapacity() == 4) {
                adjustBrightness(deltaY);
            } else {
                if (mode == 0) {
                    adjustHue(deltaX);
                } else {
                    updateTemperatureThumb(deltaX);
                }
            }
            lastPoint = point;
        }
    }

    private boolean touching = false;

    public void setCanUpdateUi(boolean canUpdateUi) {
        AppLogger.debug("Set can update UI:" + canUpdateUi);
        this.canUpdateUi = canUpdateUi;
    }

    private boolean canUpdateUi = true;

    Handler uiHandler;
    private Runnable resumeRunnable;

    /**
     * True while no power toggle is in flight; togglePower clears it and its callback sets it
     * back.
     */
    boolean requesting = true;


    /**
     * Sends the final value without throttling, so the last drag position always reaches the
     * device. A capacity of 4 sends nothing here, because brightness already went out through
     * changeBrightness.
     */
    private void sendCurrentLightState() {
        if (device.lightCapacity() == 4) {
            return;
        }

        if (mode == 0) {
            // Masking removes the alpha byte; for example, hue 0 gives 0xFFFF0000, which is sent
            // as 0xFF0000.
            sendLight(getFullBrightColor() & 0xffffff, 0);
        } else {
            sendLight(temperature, 1);
        }
    }


    private OriginDevice device;

    private void pauseUiUpdates() {
        // Ignore device state refreshes for a while after a local change.
        setCanUpdateUi(false);

        // Removing the earlier callback restarts the 5000 ms window from the latest change instead
        // of ending it early.
        if (resumeRunnable != null) {
            uiHandler.removeCallbacks(resumeRunnable);
        }
        resumeRunnable = () -> setCanUpdateUi(true);
        uiHandler.postDelayed(resumeRunnable, 5000);
    }

    private void updateTemperatureThumb(int moveBy) {
        temperatureSlider.moveBy(moveBy);
    }

    private int deltaX(Point point, Point lastPoint) {
        // Horizontal movement is scaled by 0.8 and truncated toward zero, so a 1 px step gives 0
        // and a 10 px step gives 8.
        return (int) ((point.x - lastPoint.x) * 0.8);
    }

    private int deltaY(Point point, Point lastPoint) {
        return point.y - lastPoint.y;
    }

    /**
     * Hides the top bar and the bottom panel, then shows the brightness bar plus the slider that
     * matches the mode; a capacity of 4 shows only the brightness bar.
     */
    private void onTouchDown(MotionEvent event) {
        downPoint = new Point((int) (event.getX()), (int) (event.getY()));

        fadeOutView(topView);
        slideBottomOut();

        fadeInView(brightnessProgress);
        if (device.lightCapacity() != 4) {
            if (mode == 0) {
                fadeInView(slider);
            } else {
                fadeInView(temperatureSlider);
            }
        }
    }


    /**
     * Restores the resting layout and starts the refresh pause, so a device update that arrives
     * just after release cannot overwrite the value just sent.
     */
    private void onTouchUp() {
        if (mode == 0) {
            fadeOutView(slider);
        } else {
            fadeOutView(temperatureSlider);
        }
        fadeOutView(brightnessProgress);
        fadeInView(topView);
        slideBottomIn();
        pauseUiUpdates();
    }

    /**
     * Both sizes are read on first use and cached, with 0 meaning not yet read.
     */
    private int progressHeight;
    private int sliderWidth;
    private float brightness = 0.5f;
    private float hue = 220f;
    private int temperature = 100;

    /**
     * Treats the vertical step as a fraction of the bar height, and dragging up raises brightness.
     * For example, with a 500 px bar a step of -50 adds 0.1, turning 0.5 into 0.6; the result is
     * clamped to 0.01–1.
     */
    private void adjustBrightness(float deltaY) {
        if (progressHeight == 0) {
            progressHeight = brightnessProgress.getProgressHeight();
        }
        float move = deltaY / progressHeight;
        brightness -= move;
        brightness = Math.min(brightness, 1);
        brightness = Math.max(brightness, 0.01f);
        brightnessProgress.setProgress(brightness);
        changeBrightness(brightness);

        if (mode == 0) {
            applyBackgroundColor(getCurrentColor());
        } else if (mode == 1) {
            // Reuses the temperature color last reported by the slider and changes only its
            // brightness.
            applyTemperatureColor(lastTemperatureColor);
        } else {
            background.setBackgroundColor(resolveColor(R.color.temperature_min_color));
        }
    }

    /**
     * One full slider width equals 360 degrees; for example, on a 720 px slider a step of 40 px
     * rotates the hue by 20 degrees, with integer division dropping fractions.
     */
    private void adjustHue(int deltaX) {
        if (sliderWidth == 0) {
            sliderWidth = slider.getWidth();
        }
        deltaX = deltaX * 360 / sliderWidth;
        slider.rotateHue(deltaX);
    }

    private void cancelSlideOutAnimator() {
        if (slideOutAnimator != null) {
            slideOutAnimator.cancel();
        }
    }

    private float hiddenTranslationY = 0f;

    /**
     * The hidden offset is measured once, from the screen height and the panel's position at that
     * moment. The slide-out starts from bottomTranslation, which becomes 0 whenever a slide-in
     * animator is cancelled.
     */
    private void slideBottomOut() {
        if (hiddenTranslationY == 0f) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            hiddenTranslationY = metrics.heightPixels - bottomView.getY();
        }
        cancelSlideInAnimator();
        slideOutAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", bottomTranslation, hiddenTranslationY)
                .setDuration(400);
        slideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Records how far the slide-out has got, so slideBottomIn can start from that
                // point.
                bottomOffset = value;
            }
        });
        slideOutAnimator.start();
    }

    private void cancelSlideInAnimator() {
        if (slideInAnimator != null) {
            slideInAnimator.cancel();
            bottomTranslation = 0f;
        }
    }

    /**
     * The view is gone at once, and the alpha animation leaves alpha at 0; fadeInView starts again
     * from 0.
     */
    private void fadeOutView(View view) {
        view.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(400).start();
    }

    private void fadeInView(View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(400).start();
    }

    private float bottomOffset = 0f;
    private float bottomTranslation = 0f;

    private void slideBottomIn() {
        cancelSlideOutAnimator();
        slideInAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", bottomOffset, 0f)
                .setDuration(400);

        slideInAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            bottomTranslation = value;
        });

        slideInAnimator.start();
    }

    /**
     * Clicks arrive through the binding class below, each wrapped in a debouncing listener.
     */
    @OnClick({R.id.iv_left_gone, R.id.iv_menu, R.id.rl_on_off, R.id.rl_color_select, R.id.rl_sewen})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left_gone:
                finish();
                break;
            case R.id.iv_menu:
                Intent intent = new Intent(BulbSettingActivity.this, DeviceDetailActivity.class);
                intent.putExtra("EXTRA_DEVICE", device);
                startActivity(intent);
                break;
            case R.id.rl_on_off:
                togglePower(!device.isOpen());
                break;
            // Switches to temperature mode, using the stored temperature luminance as the
            // brightness. Refreshes are paused only when the bulb is on, and the stored
            // temperature is sent again.
            case R.id.rl_sewen:
                if (device.isOnline()) {
                    Channel channel = device.getChannels().get(0);
                    brightness = channel.light.getTemperatureLuminance() / 100f;
                    AppLogger.debug("Light luminance Sewen mode:" + brightness);
                    switchMode(1);
                    if (device.isOpen())
                        pauseUiUpdates();
                    sendLight(channel.light.getTemperature(), 1);
                } else {
                    showOfflineDialog();
                }
                break;
            case R.id.rl_color_select:
                if (device.isOnline()) {
                    Channel channel = device.getChannels().get(0);
                    brightness = channel.light.getRGBLuminance() / 100f;
                    AppLogger.debug("Light luminance RGB mode:" + brightness);
                    switchMode(0);
                    if (device.isOpen())
                        pauseUiUpdates();
                    // Falls back to the current hue at full value when the device has no stored
                    // RGB.
                    Integer storedRgb = channel.light.getRgb();
                    sendLight(storedRgb != null ? storedRgb : getFullBrightColor() & 0xffffff, 0);
                } else {
                    showOfflineDialog();
                }
                break;
        }
    }

    /**
     * Taps while a toggle is pending are dropped. The on/off views here are not changed; they
     * update only when a device refresh runs updateViews.
     */
    private void togglePower(boolean open) {
        if (device.isOnline()) {
            if (requesting) {
                requesting = false;
                DeviceManager.getInstance()
                        .setToggle(device.uuid, open, 0)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .compose(RxSchedulers.executorToMain())
                        .subscribe(new ResponseCallback<Void>() {
                            @Override
                            public void onFailure(int errorCode, String msg) {
                                showToast(msg);
                                requesting = true;
                            }

                            @Override
                            public void onSuccess(Void aVoid) {
                                AppLogger.trace();
                                requesting = true;
                                vibrateIfEnabled();
                            }
                        });
            }

        } else {
            showOfflineDialog();
        }
    }

    /**
     * Any other target only resets the button backgrounds and the progress bar. Mode 1 stores its
     * computed color in lastTemperatureColor, which adjustBrightness later reuses.
     */
    private void switchMode(int target) {
        this.mode = target;
        resetModeBackgrounds();
        brightnessProgress.setProgress(brightness);

        if (mode == 1) {
            selectModeView(temperatureBtn);
            lastTemperatureColor = LightUtils.INSTANCE.getTemperatureColor(temperature,
                    getResources().getColor(R.color.temperature_min_color),
                    getResources().getColor(R.color.temperature_max_color));
            applyTemperatureColor(lastTemperatureColor);
            white.setSelected(true);
            rgb.setSelected(false);
        } else if (mode == 0) {
            selectModeView(colorBtn);
            white.setSelected(false);
            rgb.setSelected(true);
            applyBackgroundColor(getCurrentColor());
        }
    }

    private void resetModeBackgrounds() {
        colorBtn.setBackgroundResource(R.drawable.bg_color_unselect);
        temperatureBtn.setBackgroundResource(R.drawable.bg_color_unselect);
    }

    private void selectModeView(View view) {
        view.setBackgroundResource(R.drawable.bg_color_selected);
    }

    @Override
    public void onHueChanged(int newHue) {
        // An unchanged hue sends nothing. The device receives the full-brightness color, while the
        // background uses the brightness-scaled color.
        if (hue == newHue) {
            return;
        }
        hue = newHue;
        sendRgbColor(getFullBrightColor());

        applyBackgroundColor(getCurrentColor());
    }

    private int getFullBrightColor() {
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }

    private int getCurrentColor() {
        return Color.HSVToColor(new float[]{hue, 1f, mapBrightness(brightness)});
    }

    /**
     * Shared by changeTemperature, changeBrightness and sendRgbColor, so a send from one drops any
     * send from the others within 333 ms. It starts at creation time, so throttled sends in the
     * first 333 ms are dropped.
     */
    private long lastSendTime = System.currentTimeMillis();


    private int hueFromColor(int rgb) {
        float[] outHsv = new float[3];
        Color.colorToHSV(rgb, outHsv);
        return (int) outHsv[0];
    }

    private void changeTemperature(int temperature) {
        // Values outside 3–100 or equal to the stored temperature are skipped.
        // onTemperatureChanged updates the field only after this call, so the comparison is
        // against the previous value.
        if (temperature == this.temperature || temperature > 100 || temperature < 3) {
            return;
        }
        long current = System.currentTimeMillis();
        // Throttle requests to the device.
        if (current - lastSendTime > 333) {
            AppLogger.debug("Change temperature：" + temperature);
            sendLight(temperature, 1);
            lastSendTime = current;
        }
    }

    private void changeBrightness(float brightness) {
        // Brightness 0.01–1 becomes 1–100 by truncation; for example, 0.555 gives 55.
        int luminance = (int) (100 * brightness);
        long current = System.currentTimeMillis();
        if (current - lastSendTime > 333) {
            AppLogger.debug("Change brightness：" + luminance);
            sendLuminance(mode, luminance);
            lastSendTime = current;
        }
    }

    private void sendRgbColor(int color) {
        long current = System.currentTimeMillis();
        if (current - lastSendTime > 333) {
            color = color & 0xffffff;
            sendLight(color, 0);
            lastSendTime = current;
        }
    }

    /**
     * Mode 0 sends an RGB color; any other mode sends a temperature.
     */
    private void sendLight(int value, int mode) {
        // Each request unsubscribes after its single response, and a failure only shows the
        // message.
        Light light = null;
        if (mode == 0) {
            light = Light.rgb(value);
        } else {
            light = Light.temperature(value);
        }
        DeviceManager.getInstance().setLight(device.uuid, light)
                .compose(RxSchedulers.executorToMain())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        unsubscribe();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        showToast(msg);
                        unsubscribe();
                    }
                });
    }

    private void sendLuminance(int mode, int luminance) {
        Light light = Light.luminance(luminance);
        DeviceManager.getInstance().setLight(device.uuid, light)
                .compose(RxSchedulers.executorToMain())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        unsubscribe();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        showToast(msg);
                        unsubscribe();
                    }
                });
    }

    private int lastTemperatureColor;

    /**
     * The int argument named mode is used as a color: it is stored for later brightness changes
     * and painted at once. Temperatures outside 3–100 are ignored entirely.
     */
    @Override
    public void onTemperatureChanged(float temperature, int mode) {
        if (temperature > 100 || temperature < 3) {
            return;
        }
        lastTemperatureColor = mode;
        applyTemperatureColor(mode);
        changeTemperature((int) temperature);
        this.temperature = (int) temperature;
    }

    private void applyBackgroundColor(int color) {
        // setBackground exists from API 16; older devices use the earlier method with the same
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background.setBackground(new ColorDrawable(color));
        } else {
            background.setBackgroundDrawable(new ColorDrawable(color));
        }

        // A color background gets white title and icons.
        updateIconTint(false);
    }

    private void applyTemperatureColor(int temperatureColor) {
        float[] outHsv = new float[3];
        Color.colorToHSV(temperatureColor, outHsv);
        // Keeps the hue and saturation of the temperature color and replaces only its value with
        // the mapped brightness.
        int color = Color.HSVToColor(new float[]{outHsv[0], outHsv[1], mapBrightness(brightness)});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background.setBackground(new ColorDrawable(color));
        } else {
            background.setBackgroundDrawable(new ColorDrawable(color));
        }
        updateIconTint(true);
    }

    private float mapBrightness(float brightness) {
        // Maps 0–1 onto 0.2–1 so the background never goes fully black; for example, 0.5 gives 0.6
        // and 0.01 gives 0.208.
        return (80 * brightness + 20) / 100;
    }

    private int resolveColor(int colorRes) {
        return getResources().getColor(colorRes);
    }

    /**
     * When need is true, the title and both icons use text_v1, otherwise white. mutate gives each
     * icon its own drawable state, so the tint does not reach other users of the same resource.
     */
    private void updateIconTint(boolean need) {
        titleView.setTextColor(need ? resolveColor(R.color.text_v1) : resolveColor(R.color.white));
        Drawable drawable = back.getDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, need ? R.color.text_v1 : R.color.white), PorterDuff.Mode.SRC_IN);
        back.setImageDrawable(drawable);

        Drawable drawable1 = menu.getDrawable().mutate();
        drawable1.setColorFilter(ContextCompat.getColor(this, need ? R.color.text_v1 : R.color.white), PorterDuff.Mode.SRC_IN);
        menu.setImageDrawable(drawable1);
    }

    @BindView(R.id.iv_sewen)
    View temperatureBtn;
    @BindView(R.id.slider)
    ColorSlider slider;

    @BindView(R.id.temperature_slider)
    ColorTemperatureSlider temperatureSlider;

    @BindView(R.id.bp_progress)
    BrightnessProgress brightnessProgress;

    @BindView(R.id.rl_background)
    View background;

    @BindView(R.id.bottom_wrap)
    View bottomView;

    @BindView(R.id.inset_off)
    View offInset;
    @BindView(R.id.tv_onoff)
    TextView onOff;

    @BindView(R.id.tv_rgb)
    View rgb;
    @BindView(R.id.tv_white)
    View white;

    @BindView(R.id.tv_title_info)
    TextView titleView;
    @BindView(R.id.top_wrap)
    View topView;
    @BindView(R.id.rl_on_off)
    View onOffBtn;
    @BindView(R.id.iv_onoff)
    ImageView onOffImage;
    @BindView(R.id.rl_sewen)
    View rlTemperature;
    @BindView(R.id.rl_color_select)
    View rlColor;
}
