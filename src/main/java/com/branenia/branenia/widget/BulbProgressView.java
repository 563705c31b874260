/*
 * Round bulb widget that switches between an icon mode and a progress mode, using one ImageView
 * and one DonutProgress from the inflated layout. setupImage, which showLogo also uses, hides the
 * ring and stretches the image to fill the view with a padded, tinted icon on a background
 * resource. showProgressStyled shows the ring, shrinks the image to a centered square with a
 * margin and fills its circle background with the given color. setIconState retints the icon,
 * reusing the padding resource last passed to setupImage.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.branenia.branenia.R;
import com.branenia.branenia.utils.glide.ImageLoader;
import com.mivira.framework.utils.DrawableUtils;

/**
 * 灯泡开关进度
 */
public class BulbProgressView extends RelativeLayout {
    private DonutProgress donutProgress;

    private ImageView imageView;

    private boolean progressing = false;
    private float progress = 0.0f;

    private int logoRes;
    private int color;
    private int paddingRes = R.dimen.dp_18;

    private float density = getResources().getDisplayMetrics().density;

    public BulbProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.lb_progress, this);
        imageView = findViewById(R.id.imageView);
        donutProgress = findViewById(R.id.progressBar);
    }

    public BulbProgressView(Context context) {
        this(context, null);
    }

    public BulbProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Here color and background are resource ids resolved through ContextCompat; imgPadRes is kept
     * for later setIconState calls.
     */
    public void setupImage(int iconRes, int background, int color, int imgPadRes) {
        this.paddingRes = imgPadRes;
        progressing = false;
        donutProgress.setVisibility(GONE);
        // MATCH_PARENT params replace the sized, centered params that a progress call may have
        // set.
        RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        int padding = getResources().getDimensionPixelOffset(imgPadRes);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setBackgroundResource(background);
        Drawable drawable = ContextCompat.getDrawable(getContext(), iconRes).mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), color), PorterDuff.Mode.SRC_IN);
        imageView.setImageDrawable(drawable);
    }

    public void showLogo(String logoResName) {
        // branenia_logo_square is passed as the default when the name does not resolve to a
        // drawable.
        logoRes = DrawableUtils.getDrawableIdOrDefault(getContext(), logoResName, R.drawable.branenia_logo_square);
        setupImage(logoRes, R.drawable.bg_circle_shadow, R.color.head_color_close, R.dimen.dp_18);
    }

    /**
     * Unlike setupImage, color is a raw color value, not a resource id, and it is expected without
     * alpha bits because alpha is added by plain addition. For 0x3366CC the finished stroke and
     * the image background become 0xFF3366CC, and the unfinished stroke becomes 0x803366CC, the
     * same color at about half opacity.
     */
    public void showProgressStyled(float progress, int color, int progressSizeRes, int imgPadRes) {
        this.progress = progress;
        this.color = color;
        int opaqueColor = 0xFF000000 + color;
        donutProgress.setVisibility(VISIBLE);
        donutProgress.setProgress(progress);
        donutProgress.setFinishedStrokeColor(opaqueColor);
        donutProgress.setUnfinishedStrokeColor(0x80000000 + color);
        int size = getResources().getDimensionPixelSize(progressSizeRes);
        int margin = getResources().getDimensionPixelOffset(R.dimen.dp_7);
        RelativeLayout.LayoutParams params = new LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        // The image is sized by progressSizeRes, inset by the dp_7 margin on every side and
        // centered, so the ring shows around it.
        params.addRule(CENTER_IN_PARENT, TRUE);

        int padding = getResources().getDimensionPixelOffset(imgPadRes);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setLayoutParams(params);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_accent_circle).mutate();
        drawable.setColorFilter(opaqueColor, PorterDuff.Mode.SRC_IN);
        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(drawable);
        } else {
            imageView.setBackgroundDrawable(drawable);
        }
    }

    public void showProgress(float progress, int color) {
        showProgressStyled(progress, color, R.dimen.dp_85, R.dimen.dp_10);
    }

    public void setImage(String url) {
        // Padding is cleared so the loaded image covers the whole view.
        imageView.setPadding(0, 0, 0, 0);
        ImageLoader.load(getContext(), imageView, url, true);
    }

    public void setIconState(int iconRes, boolean isOn) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), iconRes).mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(),
                isOn ? R.color.head_color_open : R.color.head_color_close),
                PorterDuff.Mode.SRC_IN);
        imageView.setImageDrawable(drawable);
        // Padding comes from the last setupImage call, or dp_18 if there was none.
        int padding = getResources().getDimensionPixelOffset(paddingRes);
        imageView.setPadding(padding, padding, padding, padding);
    }
}
