/*
 * Lays out a card with a title, a description, a centred action button and a close icon in the
 * top-right corner. Taps on the close icon and on the button go to a weakly held
 * PushNotificationViewCallback. Measuring and layout use fixed pixel values rather than dp, so the
 * gaps stay the same number of pixels at any density. Those gaps are 100 above the title, 30 and
 * 60 between rows, and 100 below the button. onLayout relies on the sizes set in onMeasure for the
 * title, description and button, which it places top to bottom.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melvarex.utils.Utils;
import com.google.android.material.card.MaterialCardView;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

public class PushNotificationView extends MaterialCardView {
    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView actionButton;
    private ImageView closeImageView;

    public interface PushNotificationViewCallback {
        void onCloseButtonClicked();

        void onActivateButtonClicked();
    }

    /**
     * Set to a reference to null in initView, so both listeners can call get() before a callback
     * is set. Taps are ignored once the callback is gone.
     */
    private WeakReference<PushNotificationViewCallback> pushNotificationViewCallbackWeakReference;

    private final OnClickListener onCloseButtonClicked = view -> {
        if (pushNotificationViewCallbackWeakReference.get() != null) {
            pushNotificationViewCallbackWeakReference.get().onCloseButtonClicked();
        }
    };

    private final OnClickListener onActivateButtonClicked = view -> {
        if (pushNotificationViewCallbackWeakReference.get() != null) {
            pushNotificationViewCallbackWeakReference.get().onActivateButtonClicked();
        }
    };

    public PushNotificationView(Context context) {
        super(context);
        initView();
    }

    public PushNotificationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PushNotificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.overview_push_layout, this, true);

        titleTextView = findViewById(R.id.title_text_view);
        descriptionTextView = findViewById(R.id.description_text_view);
        actionButton = findViewById(R.id.action_button);
        closeImageView = findViewById(R.id.close_image_view);

        closeImageView.setOnClickListener(onCloseButtonClicked);
        actionButton.setOnClickListener(onActivateButtonClicked);

        setCardBackgroundColor(Color.argb(0xff, 0xf5, 0xf5, 0xf5));
        // The elevation is given in dp and converted, unlike the pixel gaps used for layout.
        setCardElevation(Utils.convertDpToPx(getContext(), 2));

        pushNotificationViewCallbackWeakReference = new WeakReference<>(null);
    }

    public void setPushNotificationViewCallback(PushNotificationViewCallback pushNotificationViewCallback) {
        this.pushNotificationViewCallbackWeakReference = new WeakReference<>(pushNotificationViewCallback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The card takes 97% of the offered width; the multiplication comes first, so 1080 * 97 /
        // 100 = 1047.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) * 97 / 100;

        // The close icon is a fixed 120 px square. The text columns get the remaining width, for
        // example 1047 - 120 = 927.
        int closeSize = 120;
        closeImageView.measure(MeasureSpec.makeMeasureSpec(closeSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(closeSize, MeasureSpec.EXACTLY));

        titleTextView.measure(MeasureSpec.makeMeasureSpec(maxWidth - closeSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        descriptionTextView.measure(MeasureSpec.makeMeasureSpec(maxWidth - closeSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        actionButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // Worked example: title 60, description 180 and button 120 give 100 + 60 + 30 + 180 + 60 +
        // 120 + 100 = 650.
        int maxHeight = 100 + titleTextView.getMeasuredHeight() + 30 + descriptionTextView.getMeasuredHeight() + 60 + actionButton.getMeasuredHeight() + 100;

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l;

        int padding = 60;
        // The close icon's right edge sits 60 px inside the card. Its bottom comes from the
        // title's measured height, not from its own 120 px.
        int leftMargin = maxWidth - padding - closeImageView.getMeasuredWidth();
        int topMargin = padding;
        closeImageView.layout(leftMargin, topMargin, maxWidth - padding, topMargin + titleTextView.getMeasuredHeight());

        leftMargin = padding;
        // Starts at 100 to match the 100 reserved in onMeasure. The 60 px inset on each side gives
        // a width of maxWidth - 120, the same width the text was measured at.
        topMargin = 100;
        titleTextView.layout(leftMargin, topMargin, maxWidth - padding, topMargin + titleTextView.getMeasuredHeight());

        topMargin = titleTextView.getBottom() + 30;
        descriptionTextView.layout(leftMargin, topMargin, maxWidth - padding, topMargin + descriptionTextView.getMeasuredHeight());

        topMargin = descriptionTextView.getBottom() + 60;
        // The button is centred horizontally, 60 px below the description.
        leftMargin = (maxWidth - actionButton.getMeasuredWidth()) / 2;
        actionButton.layout(leftMargin, topMargin, leftMargin + actionButton.getMeasuredWidth(), topMargin + actionButton.getMeasuredHeight());
    }
}
