/*
 * Lets the user change one light strip by dragging on a full-screen surface, and keeps the screen
 * in step with the device. initViews takes the device from the intent or saved state, asks
 * DeviceManager for a fresh copy, and updateViews copies the first channel's light into the
 * sliders, the brightness bar and the background. A touch that moves mostly sideways turns the hue
 * or temperature, and one that moves mostly up or down changes brightness. Slider callbacks and
 * brightness changes send rate-limited setLight requests and repaint the background. hue,
 * brightness, temperature and mode are shared by all these paths, and a single lastSendTime limits
 * every kind of send.
 */
package com.branenia.branenia.ui.lightstrip;

import com.logging.util.AppLogger;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.deviceDetail.DeviceDetailActivity;
import com.branenia.branenia.widget.BrightnessProgress;
import com.branenia.branenia.widget.ColorSlider;
import com.branenia.branenia.widget.ColorTemperatureSlider;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Light;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.ScreenUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Screen for one light strip. Dragging on the background changes the light: horizontal drags
 * change hue in color mode or temperature in temperature mode, and vertical drags change
 * brightness. Buttons pick the mode and toggle power.
 */
public class LightStripSettingActivity extends MBaseActivity implements View.OnClickListener, View.OnTouchListener, ColorSlider.OnColorChangeListener, ColorTemperatureSlider.OnColorTemperatureChangeListener {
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

    @BindView(R.id.tv_title_info)
    TextView titleView;

    @BindView(R.id.top_wrap)
    View topView;

    @BindView(R.id.rl_on_off)
    View onOffBtn;

    @BindView(R.id.iv_onoff)
    ImageView onOffImage;

    @BindView(R.id.rl_color_select)
    View colorBtn;

    @BindView(R.id.rl_sewen)
    View temperatureBtn;

    @BindView(R.id.mask)
    View mask;

    private OriginDevice device;


    /**
     * Previous move point. It stays null from touch down until the first move, and is cleared
     * again on touch up.
     */
    private Point lastTouch;

    /**
     * Fraction from 0 to 1, kept within 0.01 to 1 while dragging. It is sent to the device as a
     * whole percent.
     */
    private float brightness = 0.5f;

    private static final int MODE_COLOR = 0;
    private static final int MODE_TEMPERATURE = 1;
    /**
     * Hue in degrees. It only changes when the device reports a positive rgb value or the color
     * slider reports a new hue.
     */
    private float hue = 220;
    /**
     * Either MODE_COLOR or MODE_TEMPERATURE, and it starts as MODE_COLOR (0).
     */
    private int mode;
    // Last color reported by the temperature slider
    private int temperatureColor;

    private int minTemperature = 1;
    /**
     * Top of the temperature range given to the slider, and the divisor in getTemperatureColor. As
     * a float, temperature / maxTemperature is a fraction: 15 gives 1.0 and 1 gives about 0.067.
     */
    private float maxTemperature = 15;
    /**
     * These stay -1 until initViews reads the two resource colors.
     */
    private int minColor = -1;
    private int maxColor = -1;
    private int temperature = (int) maxTemperature;

    private ObjectAnimator showAnimator;
    // Offset reached by the show animation, used as the start of the hide animation
    private float shownOffset = 0;
    /**
     * Offset where the next show animation starts. The hide animation updates it as it runs, and
     * cancelHideAnimation sets it back to 0.
     */
    private float startOffset = 0;
    /**
     * Distance from the panel's top to the bottom of the screen. It is worked out once, the first
     * time it is needed.
     */
    private float endOffset = 0;
    /**
     * True from touch down to touch up. While it is true, a refreshed device does not repaint the
     * views, so the sliders do not jump during a drag.
     */
    private boolean dragging = false;
    private Point touchStart;
    /**
     * Zero means the view has not been measured yet. The value is cached on first use, after
     * layout.
     */
    private int sliderWidth;
    private int progressHeight;
    private ObjectAnimator hideAnimator;
    /**
     * Prevents a second power toggle while one request is still pending. Both request callbacks
     * set it back to true.
     */
    boolean canSend = true;
    /**
     * Time of the last send, shared by the color, temperature and brightness senders, so a send of
     * one kind holds back the others for 333 ms.
     */
    private long lastSendTime = System.currentTimeMillis();

    private AlertDialog offlineDialog;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(false);
        setContentView(R.layout.activity_bulb_setting);
        // Later code reads device.uuid without a check, so either the intent or the saved state
        // must carry the device.
        device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
        if (device == null && savedInstanceState != null) {
            device = (OriginDevice) savedInstanceState.getSerializable("EXTRA_DEVICE");
        }

        // This local variable is the mask's drawable and hides the background field. Its gradient
        // radius is the screen height times √2, so 1920 px gives about 2715 px.
        Drawable background = mask.getBackground();
        if (background != null && background instanceof GradientDrawable) {
            ((GradientDrawable) background).setGradientRadius((float) ((double) ScreenUtils.getScreenHeight() * Math.sqrt(2d)));
        }

        // The bindUntilEvent(DESTROY) step ends the subscription when the activity is destroyed. A
        // result that arrives while dragging still replaces the device, but the views stay as they
        // are until the next refresh.
        DeviceManager.getInstance().getDevice(device.uuid)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<OriginDevice>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(OriginDevice data) {
                        AppLogger.log();
                        if (data != null) {
                            device = data;
                            if (!dragging) {
                                updateViews();
                            }
                        }
                    }
                });


        this.background.setOnTouchListener(this);
        slider.setOnColorChangeListener(this);
        temperatureSlider.setOnColorTemperatureChangeListener(this);

        // These must be loaded before updateViews, because temperature mode computes its background
        // from them.
        minColor = getResources().getColor(R.color.temperature_min_color);
        maxColor = getResources().getColor(R.color.temperature_max_color);

        updateViews();
    }

    private void updateViews() {
        titleView.setText(device.getDevName());

        // The light values are read only when the device is both online and on. Otherwise the mode
        // buttons are cleared and the off background is shown.
        if (device.isOnline() && device.isOpen()) {
            mask.setVisibility(View.VISIBLE);

            onOffImage.setImageResource(R.drawable.ic_bulb_off);

            // Reads the first channel only, so the device must have at least one channel.
            Light light = device.getChannels().get(0).light;

            // The luminance is a percent: 40 becomes 0.4.
            brightness = light.getLuminance() / 100f;
            brightnessProgress.setProgress(brightness);

            temperature = light.getTemperature();
            temperatureSlider.setRange(minTemperature, (int) maxTemperature, temperature);
            temperatureSlider.setTemperature(temperature);

            Integer rgb = light.getRgb();
            // Only positive values are converted. A null, zero, or a value with the top bit set
            // keeps the previous hue, which is 220 at start.
            if (rgb != null && rgb > 0){
                hue=rgbToHue(rgb);
            }
            slider.setColor(new float[]{hue, 1f, brightness});

            // If the light is in neither mode, the mode and background stay as they were.
            if (light.rgbMode()) {
                setMode(MODE_COLOR);
            } else if (light.temperatureMode()) {
                setMode(MODE_TEMPERATURE);
            }
        } else {
            resetModeBackgrounds();
            background.setBackgroundResource(R.drawable.bg_bulb_off);

            onOffImage.setImageResource(R.drawable.ic_bulb_on);

            mask.setVisibility(View.GONE);

            if (!device.isOnline()) {
                showOfflineDialog();
            }
        }
    }

    private void showOfflineDialog() {
        // The dialog is created once and then reused. The isShowing check stops it from being
        // shown twice.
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
        // Saves the device so initViews can read it back if the intent extra is missing when the
        // activity is recreated.
        outState.putSerializable("EXTRA_DEVICE", device);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 被动离线后,禁止滑动灯泡的触摸事件
        if (!device.isOnline() || !device.isOpen()){
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                Point touchCurrent = new Point((int) event.getX(), (int) event.getY());

                // ACTION_DOWN does not set lastTouch, so the first move only records its point and
                // changes nothing.
                if (lastTouch == null) {
                    lastTouch = touchCurrent;
                    return true;
                }

                int diffX = diffX(touchCurrent, lastTouch);
                int diffY = diffY(touchCurrent, lastTouch);

                // Only the larger axis of each move counts, and a tie goes to the horizontal axis.
                // With diffX=5 and diffY=-3, hue or temperature changes and brightness stays as it
                // is.
                if (Math.abs(diffX) >= Math.abs(diffY)) {
                    if (mode == MODE_COLOR) {
                        adjustHue(diffX);
                    } else {
                        setTemperatureSliderValue(diffX);
                    }
                } else {
                    adjustBrightness(diffY);
                }
                // Each change uses the distance from the previous move event, not from the point
                // where the touch began.
                lastTouch = touchCurrent;
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                lastTouch = null;
                handleTouchUp();
                break;
        }
        return true;
    }

    /**
     *  修改色温 百分比
     */
    private void setTemperatureSliderValue(int diffX) {
            // The pixel distance is passed to the slider unchanged.
            temperatureSlider.moveBy(diffX);
    }

    private int diffX(Point touchCurrent, Point lastTouch) {
        return touchCurrent.x - lastTouch.x;
    }

    private int diffY(Point touchCurrent, Point lastTouch) {
        return touchCurrent.y - lastTouch.y;
    }

    private void handleTouchDown(MotionEvent event) {
        touchStart = new Point((int) event.getX(), (int) event.getY());

        // Hides the top buttons and shows the brightness bar, the bottom hint, and the slider for
        // the current mode.
        hideView(topView);//按钮
        showBottomPanel();//底部提示
        showView(brightnessProgress);//亮度条
        if (mode == MODE_COLOR) {
            showView(slider);         //色盘
        } else {
            showView(temperatureSlider);//色温条
        }
    }

    private void handleTouchUp() {

        // Hides the slider for the current mode, so changing the mode between touch down and touch
        // up would hide a different slider.
        if (mode == MODE_COLOR) {
            hideView(slider);
        } else {
            hideView(temperatureSlider);
        }

        hideView(brightnessProgress);
        showView(topView);

        hideBottomPanel();
    }

    private void adjustBrightness(float diffY) {
        if (progressHeight == 0) {
            progressHeight = brightnessProgress.getProgressHeight();
        }

        // Moving up (negative diffY) makes the light brighter, and moving the full bar height
        // covers the whole range. With a height of 600 and diffY of -60, the ratio is -0.1, so
        // brightness goes from 0.5 to 0.6.
        float ratio = diffY / progressHeight;
        brightness -= ratio;
        brightness = Math.min(brightness, 1f);
        // The lower limit keeps the brightness above zero, so a drag never sends zero.
        brightness = Math.max(brightness, 0.01f);

        brightnessProgress.setProgress(brightness);
        sendBrightness(brightness);
        // Repaints the background with the new brightness: from the hue in color mode, or from the
        // slider's last color in temperature mode.
        if (mode == MODE_COLOR) {
            setBackgroundColor(getHueColor());
        } else {
            applyHueBackground(temperatureColor);
        }
    }

    private void adjustHue(int diffX) {
        if (sliderWidth == 0) {
            sliderWidth = slider.getWidth();
        }

        // A drag across the full slider width turns the hue by 360°. Integer division cuts off the
        // remainder: at a width of 1080, diffX=10 gives 3°, and any move under 3 px gives 0.
        int hueDiff = diffX * 360 / sliderWidth;
        slider.rotateHue(hueDiff);
    }

    private void cancelShowAnimation() {
        if (showAnimator != null) {
            showAnimator.cancel();
        }
    }

    private void showBottomPanel() {
        if (endOffset == 0) {
            // Worked out only while it is still 0, because getY includes translationY and would
            // give a different value once the panel has moved.
            endOffset = getResources().getDisplayMetrics().heightPixels - bottomView.getY();
        }

        // Stops any running hide first, so only one animator drives translationY at a time.
        cancelHideAnimation();
        showAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", new float[]{startOffset, endOffset}).setDuration(400);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Records how far the show has got, so a hide that starts partway through goes
                // back from that point.
                shownOffset = (float) animation.getAnimatedValue();
            }
        });
        showAnimator.start();
    }

    private void cancelHideAnimation() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
            // Because startOffset is set to 0 whenever a hide animator exists, every show after
            // the first hide starts from 0.
            startOffset = 0;
        }
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(view, "alpha", new float[]{1f, 0}).setDuration(400).start();
    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(view, "alpha", new float[]{0f, 1f}).setDuration(400).start();
    }

    private void hideBottomPanel() {
        cancelShowAnimation();
        // Goes from the offset the show reached back to 0, saving its progress in startOffset for
        // the next show.
        hideAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", new float[]{shownOffset, 0}).setDuration(400);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startOffset = (float) animation.getAnimatedValue();
            }
        });
        hideAnimator.start();
    }

    @Override
    @OnClick({R.id.rl_color_select, R.id.rl_sewen, R.id.iv_left_gone, R.id.iv_menu, R.id.rl_on_off})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_color_select:
                if (device.isOnline()){
                    // Turns the strip on first if it is off, then sets the mode and sends the
                    // current hue without alpha. The two requests are not made to wait for each
                    // other.
                    if (!device.isOpen()){
                        switchPower(true);
                    }
                    setMode(MODE_COLOR);
                    sendLight(getHueColor() & 0x00FFFFFF,MODE_COLOR);
                }else {
                    showOfflineDialog();
                }
                break;
            case R.id.rl_on_off:
                // Uses the cached isOpen value, which only changes when a refreshed device
                // arrives.
                switchPower(!device.isOpen());
                break;
            case R.id.rl_sewen:
                if (device.isOnline()){
                    if (!device.isOpen()){
                        switchPower(true);
                    }
                    setMode(MODE_TEMPERATURE);
                    // Sends the stored temperature, which is the value the slider last reported.
                    sendLight(temperature,MODE_TEMPERATURE);
                }else {
                    showOfflineDialog();
                }
                break;
            case R.id.iv_left_gone:
                finish();
                break;
            case R.id.iv_menu:
                Intent intent = new Intent(this, DeviceDetailActivity.class);
                // The detail screen receives the same EXTRA_DEVICE key this screen reads.
                intent.putExtra("EXTRA_DEVICE", device);
                startActivity(intent);
                break;

        }
    }



    private void switchPower(boolean isOn) {
        if (device.isOnline()){
            // While a toggle is pending, more calls do nothing. This includes the power-on step
            // that the mode buttons request.
            if (canSend) {
                canSend = false;
                DeviceManager.getInstance().setToggle(device.uuid, isOn, 0)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .compose(RxSchedulers.executorToMain())
                        .subscribe(new ResponseCallback<Void>() {
                            @Override
                            public void onFailure(int code, String msg) {
                                showToast(msg);
                                canSend = true;
                            }

                            @Override
                            public void onSuccess(Void data) {
                                AppLogger.log();
                                canSend = true;
                            }
                        });
            }
        }else {
            showOfflineDialog();
        }
    }

    private void setMode(int mode) {
        this.mode = mode;
        // Clears both buttons before selecting one, so only one is ever shown as selected.
        resetModeBackgrounds();
        if (mode == MODE_TEMPERATURE) {
            selectView(temperatureBtn);
            applyHueBackground(getTemperatureColor());
        } else {
            selectView(colorBtn);
            setBackgroundColor(getHueColor());
        }
    }

    private int getTemperatureColor() {
        // Blends minColor and maxColor in ARGB by temperature / maxTemperature. A temperature of
        // 15 gives maxColor, and lower values move toward minColor.
        return (Integer) new ArgbEvaluator().evaluate(temperature / maxTemperature, minColor, maxColor);
    }

    private void resetModeBackgrounds() {
        colorBtn.setBackgroundResource(R.drawable.bg_color_unselect);
        temperatureBtn.setBackgroundResource(R.drawable.bg_color_unselect);
    }

    private void selectView(View view) {
        view.setBackgroundResource(R.drawable.bg_color_selected);
    }

    @Override
    public void onHueChanged(int newHue) {
        // The value is a hue in degrees. Repeated values neither send nor repaint.
        if (hue != newHue) {
            hue = newHue;
            int hueColor = getHueColor();
            sendColorThrottled(hueColor);
            setBackgroundColor(hueColor);
        }
    }

    private int getHueColor() {
        // Full saturation, with the value set by the current brightness, so dragging brightness
        // darkens or lightens the hue.
        return Color.HSVToColor(new float[]{hue, 1f, brightness});
    }

    private int rgbToHue(int rgb) {
        float[] hsv = new float[3];
        Color.colorToHSV(rgb,hsv);
        // Cuts the result down to whole degrees.
        return (int) hsv[0];
    }

    private void sendTemperatureThrottled(int newTemperature) {
        // Must be called before temperature is updated, because the check compares against the
        // previous value.
        if (newTemperature == temperature) {
            return;
        }
        long curTime = System.currentTimeMillis();
        // A change within 333 ms of any earlier send is dropped, not queued, so the last value of
        // a quick drag may not be sent.
        if ((curTime - lastSendTime > 333L)) {
            sendLight(newTemperature, MODE_TEMPERATURE);
            lastSendTime = curTime;
        }
    }

    /**
     * 设置亮度
     */
    private void sendBrightness(float brightness) {
        // Converts by cutting down: 0.567 becomes 56.
        int brightnessInt = (int) (brightness * 100);
        long curTime = System.currentTimeMillis();
        if ((curTime - lastSendTime > 333L)) {
            AppLogger.log("Change brightness："+brightnessInt);
            sendLuminance(mode, brightnessInt);
            lastSendTime = curTime;
        }
    }

    private void sendColorThrottled(int color) {
        long curTime = System.currentTimeMillis();
        if ((curTime - lastSendTime > 333L)) {
            // Removes the alpha byte, so 0xFF3366CC is sent as 0x003366CC.
            sendLight(color & 0x00FFFFFF, MODE_COLOR);
            lastSendTime = curTime;
        }
    }

    /**
     * The first argument is an RGB value in color mode and a temperature value otherwise.
     */
    private void sendLight(int color_temperature, int mode) {
        Light light = null;
        if (mode == MODE_COLOR) {
            light = Light.rgb(color_temperature);
        } else {
            light = Light.temperature(color_temperature);
        }

        DeviceManager.getInstance().setLight(device.uuid, light)
                .compose(RxSchedulers.executorToMain())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        showToast(msg);
                        // Unsubscribes after one result, in both callbacks.
                        unsubscribe();
                    }

                    @Override
                    public void onSuccess(Void data) {
                        unsubscribe();
                    }
                });
    }

    private void sendLuminance(int mode, int brightnessInt) {    //只改变 亮度
        Light light = null;
        // Both branches build the same luminance request, so the mode does not change what is
        // sent.
        if (mode == MODE_TEMPERATURE) {
            light = Light.luminance(brightnessInt);
        } else {
            light = Light.luminance(brightnessInt);
        }

        DeviceManager.getInstance().setLight(device.uuid, light)
                .compose(RxSchedulers.executorToMain())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        showToast(msg);
                        unsubscribe();
                    }

                    @Override
                    public void onSuccess(Void data) {
                        unsubscribe();
                    }
                });
    }

    @Override
    public void onTemperatureChanged(float seek, int color) {
        // Kept so brightness drags in temperature mode can recolor the background.
        temperatureColor = color;
        applyHueBackground(color);

        // Sends before updating temperature, so the throttled sender can still see the old value
        // and skip repeats.
        sendTemperatureThrottled((int) seek);
        temperature = (int) seek;
    }

    private void setBackgroundColor(int color) {
        // Uses setBackground on API 16 and later, and the older setBackgroundDrawable on earlier
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background.setBackground(new ColorDrawable(color));
        } else {
            background.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    private void applyHueBackground(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Keeps the color's hue and saturation but replaces its value with the current brightness.
        // A brightness of 0.3 therefore gives a darker version of the same color.
        int mixedColor = Color.HSVToColor(new float[]{hsv[0], hsv[1], brightness});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background.setBackground(new ColorDrawable(mixedColor));
        } else {
            background.setBackgroundDrawable(new ColorDrawable(mixedColor));
        }
    }


}
