/*
 * Shows a horizontal pager with a dots indicator drawn over its lower edge, and can advance the
 * pager automatically. createDotsIfAny stores the dot count and the scroll period, shows the dots
 * and starts the timer. The page-change listener then keeps the selected dot in step with the page
 * and pauses or restarts the timer as the user drags. A posted runnable moves to the next page
 * with animation, and onMeasure derives the height from the width, capped in landscape.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.melvarex.model.GenericConst;
import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * Custom view containing a paged list view with dots indicator
 */
public class BannerView extends ViewGroup {

    private ViewPager viewPager;
    private DotsIndicatorView dotsIndicatorView;

    /**
     * Delay in milliseconds between automatic page moves, as passed to postDelayed; zero or less
     * turns auto-scrolling off.
     */
    private long autoScrollPeriod;

    /**
     * Number of dots, used in onPageSelected to fold page positions onto the indicator.
     */
    private int dotsCount;

    /**
     * Moves one page forward with a smooth scroll. It posts nothing itself; the next move is
     * scheduled when the pager reports the settling state.
     */
    private final Runnable slideRunnable = () -> {
        int nextPageIndex = viewPager.getCurrentItem() + 1;
        viewPager.setCurrentItem(nextPageIndex, true);
    };

    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions beyond the dot count wrap around, e.g. page 7 with 5 dots selects dot 2.
            // The count comes from createDotsIfAny, so that must run before pages are selected.
            int index = position % dotsCount;
            dotsIndicatorView.selectDotAtPosition(index);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A user drag cancels the pending slide. Once the pager settles, whether after a drag
            // or after slideRunnable's own smooth scroll, a new slide is posted, which keeps the
            // automatic cycle going.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                stopAutomaticAnimationIfAny();
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                startAutomaticAnimationIfAny();
            }
        }
    };

    public BannerView(Context context) {
        super(context);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.overview_banner_layout, this, true);

        viewPager = findViewById(R.id.pager);
        // Padding and page margin are raw pixels, not dp, so their visual size changes with screen
        // density.
        viewPager.setPadding(30, 0, 30, 0);
        viewPager.setPageMargin(30);
        viewPager.addOnPageChangeListener(onPageChangeListener);

        dotsIndicatorView = findViewById(R.id.dots_indicator_view);
    }

    public void createDotsIfAny(int count, long autoScrollPeriod) {
        dotsCount = count;
        this.autoScrollPeriod = autoScrollPeriod;

        // With one page or none the dots stay hidden and no timer is started.
        if (count > 1) {
            dotsIndicatorView.setVisibility(VISIBLE);

            dotsIndicatorView.initWithDotParams(
                    count,
                    5,
                    R.drawable.white_dot_non_selected_item,
                    R.drawable.white_dot_selected_item);

            startAutomaticAnimationIfAny();
        } else {
            dotsIndicatorView.setVisibility(GONE);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void startAutomaticAnimationIfAny() {
        if (autoScrollPeriod > 0) {
            postDelayed(slideRunnable, autoScrollPeriod);
        }
    }

    public void stopAutomaticAnimationIfAny() {
        removeCallbacks(slideRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is the width divided by GenericConst.GOLDEN_RATIO; in landscape it is capped at
        // 60 percent of the display height, e.g. 600 px on a display 1000 px high.
        int height = (int) (width / GenericConst.GOLDEN_RATIO);
        int widthMeasureSpecToUse;
        int heightMeasureSpecToUse;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && height > (int) (getResources().getDisplayMetrics().heightPixels * 0.6)) {
            height = (int) (getResources().getDisplayMetrics().heightPixels * 0.6);
        }

        widthMeasureSpecToUse = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpecToUse = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        viewPager.measure(widthMeasureSpecToUse, heightMeasureSpecToUse);

        // Dots are measured at their natural size and add nothing to the height, because onLayout
        // draws them over the pager rather than below it.
        if (dotsIndicatorView.getVisibility() == VISIBLE) {
            dotsIndicatorView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        widthMeasureSpecToUse = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpecToUse = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        setMeasuredDimension(widthMeasureSpecToUse, heightMeasureSpecToUse);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        int left;
        int top;
        int right;
        int bottom;

        left = 0;
        top = 0;
        right = left + viewPager.getMeasuredWidth();
        bottom = top + viewPager.getMeasuredHeight();

        viewPager.layout(left, top, right, bottom);

        if (dotsIndicatorView.getVisibility() == VISIBLE) {
            // Dots are centred horizontally, with their bottom 10 dp above this view's bottom
            // edge.
            left = (width - dotsIndicatorView.getMeasuredWidth()) / 2;
            right = left + dotsIndicatorView.getMeasuredWidth();
            bottom = height - Utils.convertDpToPx(getContext(), 10);
            top = bottom - dotsIndicatorView.getMeasuredHeight();

            dotsIndicatorView.layout(left, top, right, bottom);
        }
    }
}
