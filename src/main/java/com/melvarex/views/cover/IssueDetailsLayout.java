/*
 * Gives CoverGridLayout the item list and the hooks for each item type. getItemViewType picks a
 * type from each entry's Java class, createItemView builds a header, a bold section title or a
 * cover with margins, and bindItemView fills it from the same entry. The caller changes the list
 * returned by getViewAdaptersList, then calls appendAdaptersWithData, refreshCoverAtIndex or
 * updateAllViews so the recycler adapter learns of it; without that call, what is shown drifts
 * from the list. Both callbacks are held weakly, and the header callback is passed on each time
 * the header is bound.
 */
package com.melvarex.views.cover;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.groupemarieclaire.cuisinevinfrance.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The issue details page: a list whose items are, in the caller's live list, the header
 * (HeaderViewAdapter, full width), section titles (String, full width) and covers
 * (IssueCoverViewAdapter, one column each). Reports cover taps by list index and, once per list
 * size, that its end was reached.
 */
public class IssueDetailsLayout extends CoverGridLayout {

    private static final int HEADER_VIEW_TYPE = 1;
    private static final int TITLE_VIEW_TYPE = 2;
    private static final int COVER_VIEW_TYPE = 3;

    /**
     * Final and handed out by reference, so the caller and the recycler always read the same list.
     */
    private final List<Object> viewAdaptersList = new ArrayList<>();

    private IssueDetailsHeaderView headerView;

    private WeakReference<IssueDetailsHeaderView.HeaderViewCallback> headerViewCallbackWeakReference = new WeakReference<>(null);
    private WeakReference<IssueDetailsLayoutCallback> issueDetailsLayoutCallbackWeakReference = new WeakReference<>(null);

    public IssueDetailsLayout(Context context) {
        super(context);
    }

    public IssueDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The live list of item adapters; the caller changes it, then notifies this view. */
    public List<Object> getViewAdaptersList() {
        return viewAdaptersList;
    }

    public void appendAdaptersWithData(int firstPosition, int count) {
        // A zero or negative count sends nothing; the new items must already be in the list from
        // firstPosition on.
        if (count > 0) {
            getRecyclerAdapter().notifyItemRangeInserted(firstPosition, count);
        }
    }

    public void updateAllViews() {
        getRecyclerAdapter().notifyDataSetChanged();
    }

    public void refreshCoverAtIndex(int index) {
        // Rebinds the item at that index whatever its type, so it can refresh the header or a
        // title as well.
        getRecyclerAdapter().notifyItemChanged(index);
    }

    /** The last bound header view, or null before the header was first bound. */
    public IssueDetailsHeaderView getHeaderView() {
        return headerView;
    }

    /** The cover view at that index, or null when none is attached there. */
    public IssueCoverView getIssueCoverViewAtIndex(int index) {
        final View itemView = getItemViewAtIndex(index);
        // A header or a title at that index also gives null.
        return itemView instanceof IssueCoverView ? (IssueCoverView) itemView : null;
    }

    public void setHeaderViewCallback(IssueDetailsHeaderView.HeaderViewCallback headerViewCallback) {
        // Kept for later binds and, if a header is already bound, passed on at once, so it reacts
        // to presses without a rebind.
        headerViewCallbackWeakReference = new WeakReference<>(headerViewCallback);
        if (headerView != null) {
            headerView.setHeaderViewCallback(headerViewCallback);
        }
    }

    public void setIssueDetailsLayoutCallback(IssueDetailsLayoutCallback callback) {
        issueDetailsLayoutCallbackWeakReference = new WeakReference<>(callback);
    }

    @Override
    protected List<?> getItems() {
        return viewAdaptersList;
    }

    @Override
    protected boolean isFullWidthItem(int position) {
        // Only covers share a row; the header and titles span the full width.
        return getItemViewType(position) != COVER_VIEW_TYPE;
    }

    @Override
    protected int getItemViewType(int position) {
        final Object item = viewAdaptersList.get(position);
        // Any String is a title and every other object is taken as a cover, so an entry of any
        // other class would fail its cast in bindItemView.
        if (item instanceof IssueDetailsHeaderView.HeaderViewAdapter) {
            return HEADER_VIEW_TYPE;
        }
        return item instanceof String ? TITLE_VIEW_TYPE : COVER_VIEW_TYPE;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final int margin = getResources().getDimensionPixelSize(R.dimen.cover_grid_spacing);
        final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        final View itemView;
        if (viewType == HEADER_VIEW_TYPE) {
            itemView = new IssueDetailsHeaderView(context);
        } else if (viewType == TITLE_VIEW_TYPE) {
            final TextView titleTextView = new TextView(context);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.section_title_color));
            titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
            // Three spacings of padding above and one on the other sides, e.g. a spacing of 8 px
            // gives 24 px on top and 8 px elsewhere.
            titleTextView.setPadding(margin, 3 * margin, margin, margin);
            itemView = titleTextView;
        } else {
            itemView = new IssueCoverView(context);
            // Only covers get outer margins; the header and titles run edge to edge, and titles
            // indent by padding instead.
            layoutParams.setMargins(margin, margin, margin, margin);
        }
        itemView.setLayoutParams(layoutParams);
        return itemView;
    }

    @Override
    protected void bindItemView(View itemView, int position) {
        final Object item = viewAdaptersList.get(position);
        if (itemView instanceof IssueDetailsHeaderView) {
            // The reference and callback are refreshed on every bind, so a new or reused header
            // gets the current callback before it is filled.
            headerView = (IssueDetailsHeaderView) itemView;
            headerView.setHeaderViewCallback(headerViewCallbackWeakReference.get());
            headerView.fillViewWithData((IssueDetailsHeaderView.HeaderViewAdapter) item);
        } else if (itemView instanceof IssueCoverView) {
            ((IssueCoverView) itemView).fillViewWithData((IssueCoverView.IssueCoverViewAdapter) item);
        } else {
            ((TextView) itemView).setText((String) item);
        }
    }

    @Override
    protected void onItemClicked(int position) {
        final IssueDetailsLayoutCallback callback = issueDetailsLayoutCallbackWeakReference.get();
        // Taps on the header or a title are ignored; the index is the position in the full list,
        // header and titles included.
        if (callback != null && getItemViewType(position) == COVER_VIEW_TYPE) {
            callback.onItemClickedAtIndex(position);
        }
    }

    @Override
    protected void onBottomReached() {
        final IssueDetailsLayoutCallback callback = issueDetailsLayoutCallbackWeakReference.get();
        if (callback != null) {
            callback.onScrollBottomReached();
        }
    }

    /**
     * Indices are positions in getViewAdaptersList, so the caller finds the tapped
     * IssueCoverViewAdapter at that index.
     */
    public interface IssueDetailsLayoutCallback {
        void onItemClickedAtIndex(int index);

        void onScrollBottomReached();
    }
}
