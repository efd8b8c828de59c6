/*
 * Shows an image behind screen content and can run an endless slow zoom on it.
 * displayBackgroundImageWithUrl records whether to animate, then loads or clears the image.
 * updateAnimation decides from that flag and from window attachment whether the single reused
 * ObjectAnimator runs. Attaching and detaching trigger that decision again, so the zoom runs only
 * while the view is in a window and resumes when it returns.
 */
package com.melvarex.views.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.utils.TimestampGlideSignature;

/**
 * Full-size background made of an image (the cover) under a dark veil, so text on top stays
 * readable. When animated, the image slowly zooms in and out while the view is attached.
 */
public class AnimatedBackgroundView extends FrameLayout {

    private ImageView backgroundImageView;
    private ObjectAnimator zoomAnimator;
    private boolean animated;

    public AnimatedBackgroundView(Context context) {
        super(context);
        initView();
    }

    public AnimatedBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.animated_background_view_layout, this, true);
        backgroundImageView = findViewById(R.id.animated_background_image_view);
    }

    /**
     * Loads the image (cached under the same timestamp signature as the cover) and starts or stops
     * the slow zoom.
     */
    public void displayBackgroundImageWithUrl(String url, long timestamp, boolean animated) {
        // Stored before updateAnimation so that a later attach also uses the most recently
        // requested value.
        this.animated = animated;
        if (TextUtils.isEmpty(url)) {
            // Clearing removes any previous image instead of leaving it shown for an empty URL.
            Glide.with(getContext().getApplicationContext()).clear(backgroundImageView);
        } else {
            // The application context keeps the request independent of the activity's lifecycle.
            // The timestamp signature makes a changed timestamp fetch the image again instead of
            // reusing the cached copy.
            Glide.with(getContext().getApplicationContext())
                    .load(url)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .signature(new TimestampGlideSignature(timestamp)))
                    .into(backgroundImageView);
        }
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    private void updateAnimation() {
        // Either condition stops the zoom and resets the scale, so an animator is never left
        // running for a view outside a window.
        if (!animated || !isAttachedToWindow()) {
            stopAnimation();
            return;
        }
        // Built once and reused, so repeated calls never stack several animators on the same
        // image.
        if (zoomAnimator == null) {
            zoomAnimator = ObjectAnimator.ofPropertyValuesHolder(backgroundImageView,
                    PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.15f),
                    PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.15f));
            // One pass from 1x to 1.15x takes 12 s. REVERSE then zooms back out, so a full
            // in-and-out cycle lasts 24 s and repeats forever.
            zoomAnimator.setDuration(12000);
            zoomAnimator.setRepeatCount(ValueAnimator.INFINITE);
            zoomAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        // isStarted stays true while a run is in progress, so a second call doesn't restart the
        // zoom from 1x.
        if (!zoomAnimator.isStarted()) {
            zoomAnimator.start();
        }
    }

    private void stopAnimation() {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        // cancel leaves the image at whatever scale it had reached, for example 1.08, so the scale
        // is reset to 1 here.
        backgroundImageView.setScaleX(1f);
        backgroundImageView.setScaleY(1f);
    }
}
