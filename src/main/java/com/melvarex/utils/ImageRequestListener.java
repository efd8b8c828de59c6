/*
 * Glide listener whose with methods each set one optional field and return this, so it is
 * configured in a chain before being passed to a request. The fields are read only when Glide
 * calls back: onLoadFailed starts the spare-URL retry on the view's thread, and onResourceReady
 * runs the success action.
 */
package com.melvarex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Glide listener of the app's images. When a load fails and a spare URL and an image view were
 * given, the spare URL is loaded into that view instead (once: the retry has no spare URL). When a
 * load succeeds, the success action runs. Both callbacks return false, so Glide still sets the
 * resource or the error drawable on its target.
 */
public class ImageRequestListener implements RequestListener<Drawable> {

    private final Context context;

    private ImageView imageView;
    private String imageSpareUrl;
    /**
     * 0 means the retry carries no signature.
     */
    private long imageTimestamp;
    private Runnable onSuccessAction;

    public ImageRequestListener(Context context) {
        // The application context keeps a listener held by a pending request from holding an
        // Activity, and Glide.with on it ties the retry to the app rather than to a screen.
        this.context = context.getApplicationContext();
    }

    public ImageRequestListener withImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public ImageRequestListener withImageSpareUrl(String imageSpareUrl) {
        this.imageSpareUrl = imageSpareUrl;
        return this;
    }

    public ImageRequestListener withImageTimestamp(long imageTimestamp) {
        this.imageTimestamp = imageTimestamp;
        return this;
    }

    public ImageRequestListener withOnSuccessAction(Runnable onSuccessAction) {
        this.onSuccessAction = onSuccessAction;
        return this;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Nothing to retry without a view or a spare URL; when the failed model already is the
        // spare URL, loading it again could only fail the same way.
        if (imageView == null || TextUtils.isEmpty(imageSpareUrl) || imageSpareUrl.equals(model)) {
            return false;
        }

        // Copied into finals before posting; imageTimestamp and onSuccessAction, by contrast, are
        // read from the fields when the posted block runs.
        final String spareUrl = imageSpareUrl;
        final ImageView spareTarget = imageView;
        // Glide does not allow a new load to start from inside one of its callbacks.
        spareTarget.post(() -> {
            RequestOptions options = new RequestOptions();
            if (imageTimestamp != 0) {
                // The same signature as the main load, so a spare image with a newer timestamp is
                // not served from Glide's cache.
                options = options.signature(new TimestampGlideSignature(imageTimestamp));
            }
            // The new listener has only the success action, with no view or spare URL, so a
            // failure of the spare load stops there.
            Glide.with(context)
                    .load(spareUrl)
                    .apply(options)
                    .listener(new ImageRequestListener(context).withOnSuccessAction(onSuccessAction))
                    .into(spareTarget);
        });
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (onSuccessAction != null) {
            onSuccessAction.run();
        }
        return false;
    }
}
