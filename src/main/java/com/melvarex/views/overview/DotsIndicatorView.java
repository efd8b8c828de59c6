/*
 * Builds a row of ImageView dots, one per page, and swaps the selected and unselected drawables as
 * the selection moves. initWithDotParams has to run first: it stores the two drawables, rebuilds
 * the children and selects the first dot. selectDotAtPosition then relies on every child being an
 * ImageView.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import com.melvarex.utils.Utils;

/**
 * Horizontal row of dots telling which page of a pager is shown: the selected dot uses the
 * selected drawable, every other dot the unselected one.
 */
public class DotsIndicatorView extends LinearLayout {

    @DrawableRes
    private int unselectedDotResId;
    @DrawableRes
    private int selectedDotResId;

    /**
     * Index of the dot drawn as selected, or -1 when no dot is.
     */
    private int selectedPosition = -1;

    public DotsIndicatorView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public DotsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the dots with dotsCount new ones, dotSpacing dp apart, and selects the first.
     */
    public void initWithDotParams(int dotsCount, int dotSpacing, @DrawableRes int unselectedDot, @DrawableRes int selectedDot) {
        unselectedDotResId = unselectedDot;
        selectedDotResId = selectedDot;
        // Reset before rebuilding, so the old index is never used to unselect a dot of the new
        // row.
        selectedPosition = -1;

        removeAllViews();

        // Each dot gets half the spacing on both sides, so neighbours end up the full spacing
        // apart. If the conversion gives 16 px, each side gets 8 px and the outer dots keep 8 px
        // at the row's ends. An odd pixel count loses one pixel to integer division.
        int halfSpacing = Utils.convertDpToPx(getContext(), dotSpacing) / 2;
        for (int i = 0; i < dotsCount; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(unselectedDotResId);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(halfSpacing, 0, halfSpacing, 0);
            addView(dot, layoutParams);
        }

        // With dotsCount 0 there is no child, so this selection is ignored and selectedPosition
        // stays -1.
        selectDotAtPosition(0);
    }

    /**
     * Positions outside the dots (or any position when there are none) are ignored.
     */
    public void selectDotAtPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }

        // The old index is range-checked before that dot is set back to the unselected drawable,
        // and only then is the new dot marked.
        if (selectedPosition >= 0 && selectedPosition < getChildCount()) {
            ((ImageView) getChildAt(selectedPosition)).setImageResource(unselectedDotResId);
        }

        ((ImageView) getChildAt(position)).setImageResource(selectedDotResId);
        selectedPosition = position;
    }
}
