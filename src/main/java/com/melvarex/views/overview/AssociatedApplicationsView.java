/*
 * Lays out a titled row of paged content: a title on the left, a horizontal separator filling the
 * rest of that row, an optional More button on the right, the pager below and an optional dots
 * indicator under it. Construction inflates the layout and wires the button and page-change
 * listeners, and fillViewWithData then sets the title and decides which optional children are
 * visible. onMeasure sizes the pager from the row width, the tablet flag and the orientation, and
 * onLayout places every child from those measured sizes. Page selections move the selected dot,
 * and More clicks pass this view's tag string to a weakly held callback.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melvarex.model.GenericConst;
import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;

/**
 * Custom view containing a paged list with a title, a More button and dots indicator.
 * The custom adapter is {@link AssociatedApplicationsViewAdapter}
 * /!\ Don't instantiate the view in your layout xml file - you won't be able to set the data to it.
 */

public class AssociatedApplicationsView extends ViewGroup {

    private DotsIndicatorView dotsIndicatorView;
    private TextView titleTextView;
    private View separatorView;
    private TextView moreButtonView;
    private ViewPager viewPager;

    /**
     * Held weakly so this view never keeps the callback alive; it starts as a reference to null so
     * the click handler can call get() before any callback has been set.
     */
    private WeakReference<AssociatedApplicationsViewCallback> associatedApplicationsViewCallbackWeakReference;

    public AssociatedApplicationsView(Context context) {
        super(context);
        initView();
    }


    public AssociatedApplicationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AssociatedApplicationsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing true attaches the inflated children directly to this group, which the
        // findViewById lookups below and the manual measure and layout code rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.overview_associated_applications_layout, this, true);

        titleTextView = findViewById(R.id.title_text_view);
        separatorView = findViewById(R.id.separator_line_view);

        moreButtonView = findViewById(R.id.more_button);
        moreButtonView.setOnClickListener(onClickListener);

        viewPager = findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(onPageChangeListener);

        dotsIndicatorView = findViewById(R.id.dots_indicator_view);

        associatedApplicationsViewCallbackWeakReference = new WeakReference<AssociatedApplicationsViewCallback>(null);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Replaces any earlier callback; passing null makes More clicks do nothing.
     */
    public void setAssociatedApplicationsViewCallback(AssociatedApplicationsViewCallback associatedApplicationsViewCallback) {
        this.associatedApplicationsViewCallbackWeakReference = new WeakReference<AssociatedApplicationsViewCallback>(associatedApplicationsViewCallback);
    }

    /**
     * Reads the adapter's fields only once, so later changes to that object have no effect until
     * this is called again. The visibilities set here decide which children onMeasure and onLayout
     * take into account.
     */
    public void fillViewWithData(AssociatedApplicationsViewAdapter adapter) {
        titleTextView.setText(adapter.title);

        moreButtonView.setVisibility(adapter.isMoreButtonEnabled ? VISIBLE : GONE);

        // A single page or none gets no indicator, since there is nothing to switch between.
        if (adapter.dotsCount > 1) {
            dotsIndicatorView.setVisibility(VISIBLE);
            dotsIndicatorView.initWithDotParams(
                    adapter.dotsCount,
                    2,
                    R.drawable.grey_dot_non_selected_item,
                    R.drawable.grey_dot_selected_item);
        }
        else {
            dotsIndicatorView.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The group takes 97 percent of the offered width, e.g. 970 px of 1000, and every child is
        // sized from that figure rather than from the full width.
        int width = MeasureSpec.getSize(widthMeasureSpec) * 97 / 100;

        // Title and button are measured without constraints so their natural widths can be
        // subtracted when the separator is sized.
        titleTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        if (moreButtonView.getVisibility() == VISIBLE) {
            moreButtonView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        // The separator takes what remains of the row after the title, the button when shown and
        // 35 dp of gaps.
        int separatorWidthInPx = width - titleTextView.getMeasuredWidth()
                - (moreButtonView.getVisibility() == VISIBLE ? moreButtonView.getMeasuredWidth() : 0)
                - Utils.convertDpToPx(getContext(), 35);

        // The separator is forced to exactly the leftover width and to a height of 1 dp.
        separatorView.measure(MeasureSpec.makeMeasureSpec(separatorWidthInPx, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Utils.convertDpToPx(getContext(), 1), MeasureSpec.EXACTLY));

        // Pager height is the width divided by the square of GenericConst.GOLDEN_RATIO, then
        // halved when the tablet flag resource is true, then divided once more by the ratio in
        // landscape.
        int height = (int) (width / Math.pow(GenericConst.GOLDEN_RATIO, 2));

        if (getResources().getBoolean(R.bool.deviceIsATablet)) {
            height = height / 2;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = (int) (height / GenericConst.GOLDEN_RATIO);
        }

        viewPager.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // Total height is pager plus title plus 35 dp of spacing; the separator and the button add
        // nothing because they share the title's row.
        int viewHeight = viewPager.getMeasuredHeight() + titleTextView.getMeasuredHeight() + Utils.convertDpToPx(getContext(), 35);

        if (dotsIndicatorView.getVisibility() == VISIBLE) {
            dotsIndicatorView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            viewHeight += dotsIndicatorView.getMeasuredHeight() + Utils.convertDpToPx(getContext(), 20);
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;

        int leftGap = Utils.convertDpToPx(getContext(), 10);

        int extra;
        int left;
        int top;
        int right;
        int bottom;

        // The More button is pinned 6 dp from the right edge and 10 dp from the top. It is laid
        // out first because the title's position reads the button's top.
        if (moreButtonView.getVisibility() == VISIBLE) {
            extra = Utils.convertDpToPx(getContext(), 6);
            right = width - extra;
            left = right - moreButtonView.getMeasuredWidth();
            top = Utils.convertDpToPx(getContext(), 10);
            bottom = top + moreButtonView.getMeasuredHeight();

            moreButtonView.layout(left, top, right, bottom);
        }

        if (moreButtonView.getVisibility() == VISIBLE) {
            // Centres the title vertically on the button: a 60 px button and a 40 px title give an
            // offset of 10 px below the button's top.
            extra = (moreButtonView.getMeasuredHeight() - titleTextView.getMeasuredHeight()) / 2;
            top = moreButtonView.getTop() + extra;
        } else {
            top = Utils.convertDpToPx(getContext(), 10);
        }
        left = leftGap;
        right = left + titleTextView.getMeasuredWidth();
        bottom = top + titleTextView.getMeasuredHeight();

        titleTextView.layout(left, top, right, bottom);

        // The separator starts one 10 dp gap after the title, and its top sits at the title's
        // vertical middle.
        left = titleTextView.getRight() + leftGap;
        top = titleTextView.getTop() + titleTextView.getMeasuredHeight() / 2;
        right = left + separatorView.getMeasuredWidth();
        bottom = top + separatorView.getMeasuredHeight();

        separatorView.layout(left, top, right, bottom);

        left = leftGap;
        // The pager is indented by the same 10 dp gap and placed 10 dp below the title's bottom.
        top = titleTextView.getBottom() + leftGap;
        right = left + viewPager.getMeasuredWidth();
        bottom = top + viewPager.getMeasuredHeight();

        viewPager.layout(left, top, right, bottom);

        if (dotsIndicatorView.getVisibility() == VISIBLE) {
            // Dots are centred on the full width and sit 5 dp below the pager.
            left = (width - dotsIndicatorView.getMeasuredWidth()) / 2;
            top = viewPager.getBottom() + Utils.convertDpToPx(getContext(), 5);
            right = left + dotsIndicatorView.getMeasuredWidth();
            bottom = top + dotsIndicatorView.getMeasuredHeight();

            dotsIndicatorView.layout(left, top, right, bottom);
        }
    }

    private final ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // The page position is used directly as the dot index, with no wrapping as in
            // BannerView.
            dotsIndicatorView.selectDotAtPosition(position);
        }
    };

    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing happens when no callback was set or the callback has been garbage-collected.
            if (associatedApplicationsViewCallbackWeakReference.get() != null) {
                // The application name is the string form of this view's tag under
                // R.string.view_tag_key, so that tag has to be set before the button is clicked.
                String applicationName = AssociatedApplicationsView.this.getTag(R.string.view_tag_key).toString();
                associatedApplicationsViewCallbackWeakReference.get().onPlusButtonClicked(applicationName);
            }
        }
    };

    public interface AssociatedApplicationsViewCallback {

        void onPlusButtonClicked(String applicationName);
    }

    /**
     * Plain data holder read by fillViewWithData; it is not a pager adapter.
     */
    public static class AssociatedApplicationsViewAdapter {

        public String title;
        public int dotsCount;
        public boolean isMoreButtonEnabled;
    }
}
