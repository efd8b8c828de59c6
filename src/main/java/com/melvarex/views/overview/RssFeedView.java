/*
 * Lays out a title followed by a thin line that runs toward an optional more button, above a
 * horizontally scrolling list of feed items that snaps to the start. onMeasure sizes every child
 * from 97% of the offered width, with a list height chosen by device type and orientation.
 * onLayout places the children in a fixed order because later positions read earlier ones.
 * setFeedItemViewAdapterList replaces the list contents, and taps on items or the more button go
 * to a weakly held callback.
 */
package com.melvarex.views.overview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarex.adapters.RssFeedListHorizontalAdapter;
import com.melvarex.model.GenericConst;
import com.melvarex.utils.RecyclerItemClickListener;
import com.melvarex.utils.Utils;
import com.melvarex.views.rss.RssFeedItemViewAdapter;
import com.melvarex.views.widget.EqualSpacingItemDecoration;
import com.melvarex.views.widget.StartSnapHelper;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * View to display a paged view of rss feed
 */
public class RssFeedView extends ViewGroup {
    private TextView titleTextView;
    private View separatorView;
    private RecyclerView recyclerView;
    private TextView moreButtonView;

    private List<RssFeedItemViewAdapter> rssFeedItemViewAdapterList;

    private RssFeedListHorizontalAdapter rssFeedListHorizontalAdapter;
    /**
     * Weak so this view does not keep its owner alive; without a strong reference held elsewhere,
     * taps are dropped.
     */
    private WeakReference<RssFeedViewCallback> rssFeedViewCallbackWeakReference;

    public RssFeedView(Context context) {
        super(context);
        initView();
    }

    public RssFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RssFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout into this view group and wires the list for horizontal scrolling with
     * 15dp equal spacing, start snapping and a touch listener that reports item taps. The recycler
     * id is taken from the com.melvarex.viewer.core R class rather than this module's, so the
     * inflated layout must use that id.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.overview_rss_feed_layout, this, true);

        titleTextView = findViewById(R.id.title_text_view);
        separatorView = findViewById(R.id.separator_line_view);
        moreButtonView = findViewById(R.id.more_rss_button);
        moreButtonView.setOnClickListener(onClickListener);

        recyclerView = findViewById(com.melvarex.viewer.core.R.id.recycler_view);
        // Fixed size tells the RecyclerView that adapter changes never alter its own size, which
        // matches the exact size onMeasure always gives it.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        EqualSpacingItemDecoration itemDecoration = new EqualSpacingItemDecoration(Utils
                .convertDpToPx(getContext(), 15), 0);
        recyclerView.addItemDecoration(itemDecoration);

        rssFeedItemViewAdapterList = new ArrayList<>();
        rssFeedListHorizontalAdapter = new RssFeedListHorizontalAdapter(rssFeedItemViewAdapterList);
        recyclerView.setAdapter(rssFeedListHorizontalAdapter);

        RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener(getContext(), onRecycledItemClickListener);

        recyclerView.addOnItemTouchListener(recyclerItemClickListener);

        StartSnapHelper snapHelper = new StartSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        rssFeedViewCallbackWeakReference = new WeakReference<>(null);
    }

    public void setRssFeedViewCallback(RssFeedViewCallback rssFeedViewCallback) {
        rssFeedViewCallbackWeakReference = new WeakReference<>(rssFeedViewCallback);
    }

    public void setTitle(String title) {
        if (!Utils.isEmptyString(title)) {
            titleTextView.setText(title);
        }
    }

    public void setAccessibilityDescription(String description) {
        if (!Utils.isEmptyString(description)) {
            this.setContentDescription(description);
        }
    }

    /**
     * The adapter was constructed with this list, and notifyDataSetChanged makes the RecyclerView
     * rebind every item from the adapter. A null argument throws from addAll.
     */
    public void setFeedItemViewAdapterList(List<RssFeedItemViewAdapter> rssFeedItemViewAdapterList) {
        if (!this.rssFeedItemViewAdapterList.isEmpty()) {
            this.rssFeedItemViewAdapterList.clear();
        }

        this.rssFeedItemViewAdapterList.addAll(rssFeedItemViewAdapterList);
        rssFeedListHorizontalAdapter.notifyDataSetChanged();
    }

    /**
     * Example with 1000 pixels offered: the available width is 970 and the title may take at most
     * 679. The separator gets what is left of 970 after the title, the more button's measured
     * width and 35dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) * 97 / 100;
        if (moreButtonView.getVisibility() == VISIBLE) {
            // Measured unbounded so the button takes its natural size. When it is hidden it is not
            // measured here, and its last measured width still enters the separator calculation.
            moreButtonView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        titleTextView.measure(MeasureSpec.makeMeasureSpec(availableWidth * 7 / 10, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        separatorView.measure(MeasureSpec.makeMeasureSpec(availableWidth - titleTextView.getMeasuredWidth() - moreButtonView.getMeasuredWidth() - Utils.convertDpToPx(getContext(), 35), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Utils.convertDpToPx(getContext(), 1), MeasureSpec.EXACTLY));

        // Phone in portrait: 970 / 1.8 gives 538 pixels. Phone in landscape divides that again by
        // GenericConst.GOLDEN_RATIO, which makes the list shorter. A tablet ignores both and
        // divides the width by the column count times GenericConst.GOLDEN_RATIO.
        int recyclerViewHeight = (int) (availableWidth / 1.8);
        if (getResources().getBoolean(R.bool.deviceIsATablet)) {
            recyclerViewHeight = (int) (availableWidth / (getResources().getInteger(R.integer.standard_number_of_columns) * GenericConst.GOLDEN_RATIO));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerViewHeight = (int) (recyclerViewHeight / GenericConst.GOLDEN_RATIO);
        }
        recyclerView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(recyclerViewHeight, MeasureSpec.EXACTLY));

        // The height adds a fixed 40dp to the title and list heights. From it, onLayout uses 10dp
        // above the title when there is no more button and 15dp between the title and the list.
        int totalHeight = titleTextView.getMeasuredHeight() + recyclerViewHeight + Utils.convertDpToPx(getContext(), 40);
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Children are placed in dependency order. The more button goes first because the title's top
     * is read from it. The title goes next because its right edge, top and bottom position the
     * separator and the list.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;

        if (moreButtonView.getVisibility() == VISIBLE) {
            int moreButtonViewRight = width - Utils.convertDpToPx(getContext(), 6);
            int moreButtonViewLeft = moreButtonViewRight - moreButtonView.getMeasuredWidth();
            int moreButtonViewTop = Utils.convertDpToPx(getContext(), 10);
            int moreButtonViewBottom = moreButtonViewTop + moreButtonView.getMeasuredHeight();
            moreButtonView.layout(moreButtonViewLeft, moreButtonViewTop, moreButtonViewRight, moreButtonViewBottom);
        }

        int titleTextViewLeft = Utils.convertDpToPx(getContext(), 15);
        int titleTextViewTop = Utils.convertDpToPx(getContext(), 10);
        if (moreButtonView.getVisibility() == VISIBLE) {
            // A visible more button centers the title on it vertically. A 48-pixel button at top
            // 30 with a 24-pixel title gives a title top of 30 + (48 - 24) / 2 = 42.
            titleTextViewTop = moreButtonView.getTop() + (moreButtonView.getMeasuredHeight() - titleTextView.getMeasuredHeight()) / 2;
        }
        int titleTextViewRight = titleTextViewLeft + titleTextView.getMeasuredWidth();
        int titleTextViewBottom = titleTextViewTop + titleTextView.getMeasuredHeight();
        titleTextView.layout(titleTextViewLeft, titleTextViewTop, titleTextViewRight, titleTextViewBottom);

        int separatorViewLeft = titleTextView.getRight() + Utils.convertDpToPx(getContext(), 10);
        // The separator's top sits at the title's vertical middle, so the line runs level with the
        // text.
        int separatorViewTop = titleTextView.getTop() + titleTextView.getMeasuredHeight() / 2;
        int separatorViewRight = separatorViewLeft + separatorView.getMeasuredWidth();
        int separatorViewBottom = separatorViewTop + separatorView.getMeasuredHeight();
        separatorView.layout(separatorViewLeft, separatorViewTop, separatorViewRight, separatorViewBottom);

        // The list starts at x = 0 and spans its whole measured width, unlike the title, which is
        // inset by 15dp.
        int recyclerViewLeft = 0;
        int recyclerViewTop = titleTextView.getBottom() + Utils.convertDpToPx(getContext(), 15);
        int recyclerViewRight = recyclerViewLeft + recyclerView.getMeasuredWidth();
        int recyclerViewBottom = recyclerViewTop + recyclerView.getMeasuredHeight();
        recyclerView.layout(recyclerViewLeft, recyclerViewTop, recyclerViewRight, recyclerViewBottom);
    }

    /**
     * Implement click listener for more button click action
     */
    private final View.OnClickListener onClickListener = view -> {
        if (rssFeedViewCallbackWeakReference.get() != null) {
            rssFeedViewCallbackWeakReference.get().onPlusButtonClicked();
        }
    };

    /**
     * Callback invoked to handle recycler view click
     */
    private final RecyclerItemClickListener.OnRecycledItemClickListener onRecycledItemClickListener = new RecyclerItemClickListener.OnRecycledItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // The position from the touch listener is passed on unchanged as the index into the
            // list given to setFeedItemViewAdapterList.
            if (rssFeedViewCallbackWeakReference.get() != null) {
                rssFeedViewCallbackWeakReference.get().onItemClickedAtIndex(position);
            }
        }

        @Override
        public void onItemLongClick(View v, int position) {

        }
    };

    public interface RssFeedViewCallback {
        /**
         * Callback method invoked when user clicks on an article at the specified index
         *
         * @param index index of article
         */
        void onItemClickedAtIndex(int index);

        /**
         * Callback method invoked when user clicks on plus button
         */
        void onPlusButtonClicked();
    }
}
