/*
 * Shows a horizontally scrolling row of rounded link buttons, adding one button per addLink call.
 * The link URL is stored as the button's tag, and a colour string, when given, restyles the
 * button's text, filled background and outline. On click the tag is read back and passed to a
 * weakly held RubricShortcutsViewCallback, so nothing fires without a live callback. onLayout
 * widens the inner row to the full view width when its content is narrower.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

public class RubricShortcutsView extends HorizontalScrollView {

    //UI
    private LinearLayoutCompat horizontalLinearLayout;

    //Data
    private WeakReference<RubricShortcutsViewCallback> rubricShortcutsViewCallbackWeakReference;

    public RubricShortcutsView(Context context) {
        super(context);
        initView();
    }

    public RubricShortcutsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RubricShortcutsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.overview_rubric_shortcuts_layout, this, true);

        // Hides the scrollbar and the overscroll glow for a cleaner pill row.
        setHorizontalScrollBarEnabled(false);

        setOverScrollMode(OVER_SCROLL_NEVER);

        horizontalLinearLayout = findViewById(R.id.shortcuts_layout);

        // An empty reference, so the click listener's get() returns null until a callback is set.
        rubricShortcutsViewCallbackWeakReference = new WeakReference<>(null);
    }

    public void setRubricShortcutsViewCallback(RubricShortcutsViewCallback rubricShortcutsViewCallback) {
        this.rubricShortcutsViewCallbackWeakReference = new WeakReference<>(rubricShortcutsViewCallback);
    }

    public void addLink(String linkUrl, String linkText, String color) {
        // Inflated with this as the parent only to get layout params, not attached. It is added to
        // the inner row instead, because a HorizontalScrollView holds a single child.
        final FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.shortcut_text_view, this, false);

        final TextView textView = frameLayout.findViewById(R.id.text_view);
        textView.setText(linkText);
        // Tag carries the URL back to onClickListener, which passes its toString().
        frameLayout.setTag(linkUrl);
        frameLayout.setOnClickListener(onClickListener);

        final View filledButton = frameLayout.findViewById(R.id.filled_button);
        final View emptyButton = frameLayout.findViewById(R.id.empty_button);

        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything it cannot read. A null or empty colour keeps the
        // layout's default styling.
        if (color != null && !color.isEmpty()) {
            changeBackgroundColor(textView, filledButton, emptyButton, Color.parseColor(color));
        }

        horizontalLinearLayout.addView(frameLayout);
    }

    /**
     * Filled button gets a solid rounded rectangle with a 20dp radius and a white ripple. Empty
     * button gets a 1dp outline in the same colour, the same radius, and a ripple in that colour.
     * With a null mask, each ripple is bounded by its content drawable.
     */
    private void changeBackgroundColor(TextView textView, View filledButton, View emptyButton, int color) {
        // set text color
        textView.setTextColor(color);

        // initialize the button with the shape and the color we want
        GradientDrawable drawableButton = new GradientDrawable();
        drawableButton.setShape(GradientDrawable.RECTANGLE);
        drawableButton.setColor(color);
        drawableButton.setCornerRadius(dpToPx(20, getContext()));

        // create the ripple
        ColorStateList rippleColor = ColorStateList.valueOf(Color.WHITE);
        RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, drawableButton, null);

        filledButton.setBackground(rippleDrawable);

        // initialize the button with the shape we want
        GradientDrawable drawableEmptyButton = new GradientDrawable();
        drawableEmptyButton.setShape(GradientDrawable.RECTANGLE);
        drawableEmptyButton.setStroke(dpToPx(1, getContext()), color);
        drawableEmptyButton.setCornerRadius(dpToPx(20, getContext()));


        // create the ripple
        ColorStateList rippleColorSelect = ColorStateList.valueOf(color);
        RippleDrawable rippleDrawableSelect = new RippleDrawable(rippleColorSelect, drawableEmptyButton, null);

        emptyButton.setBackground(rippleDrawableSelect);
    }


    /**
     * Converts using the display density and truncates: 20dp at density 2.625 gives 52.5, then 52.
     */
    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int width = r - l;

        // Runs after the default layout. Only a row narrower than the view is widened to its
        // width, keeping its measured height, and a wider row is left to scroll.
        if (width > horizontalLinearLayout.getMeasuredWidth()) {
            horizontalLinearLayout.layout(0, 0, width, horizontalLinearLayout.getMeasuredHeight());
        }

    }

    private final View.OnClickListener onClickListener = view -> {
        if (rubricShortcutsViewCallbackWeakReference.get() != null) {
            rubricShortcutsViewCallbackWeakReference.get().onLinkClicked(view.getTag().toString());
        }
    };

    public interface RubricShortcutsViewCallback {
        /**
         * Receives the tag stored by addLink, which is the linkUrl string.
         */
        void onLinkClicked(String targetBookmarkName);
    }
}
