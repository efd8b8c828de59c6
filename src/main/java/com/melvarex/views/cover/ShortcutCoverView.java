/*
 * Draws a centred white label on a rounded, filled card whose size comes from IssueCoverView's
 * cover sizing, so it lines up with the covers beside it. Both constructors style the text and
 * then apply an empty adapter, so the card has its default colour before any data arrives;
 * fillViewWithData can recolour it later.
 */
package com.melvarex.views.cover;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * "See all" tile shown after the covers of a list: a coloured rounded card of a cover's size with
 * its label centred.
 */
public class ShortcutCoverView extends TextView {

    public ShortcutCoverView(Context context) {
        super(context);
        initView();
    }

    public ShortcutCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        setText(R.string.see_all_covers);
        setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // An empty adapter has colour -1, so this gives the card its default-coloured background
        // from the start.
        fillViewWithData(new ShortcutCoverViewAdapter());
    }

    /** Colours the card with the adapter's colour (-1: the default colour). */
    public void fillViewWithData(ShortcutCoverViewAdapter adapter) {
        GradientDrawable background = new GradientDrawable();
        // The 6 dp radius is turned into pixels for the screen; at a density of 3 it becomes 18
        // px.
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        // Because -1 is the ARGB value 0xFFFFFFFF, an opaque white card can't be asked for, since
        // that value selects the default colour instead.
        background.setColor(adapter.shortcutColor != -1
                ? adapter.shortcutColor
                : ContextCompat.getColor(getContext(), R.color.shortcut_default_color));
        setBackground(background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // size[0] is used as the width and size[1] as the height; both are passed as EXACTLY so
        // the text view can't grow or shrink to fit its text.
        final int[] size = IssueCoverView.resolveCoverSize(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
    }

    public static class ShortcutCoverViewAdapter {
        /** ARGB colour of the card; -1 means no colour of its own (the default colour is used). */
        public int shortcutColor = -1;

        public ShortcutCoverViewAdapter() {
        }
    }
}
