package com.melvarex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.groupemarieclaire.cuisinevinfrance.R;
import com.melvarex.views.cover.CoverGridLayout;
import com.melvarex.views.cover.IssueCoverView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the covers of a rubric or a category. Reports cover taps and, once per list size, that
 * its end was reached; a progress row shows at the end while more covers load.
 */
public class ContentsGridView extends CoverGridLayout {

    private static final int COVER_VIEW_TYPE = 1;

    private final List<IssueCoverView.IssueCoverViewAdapter> issueCoverViewAdapters = new ArrayList<>();

    private WeakReference<ContentsListViewCallback> contentsListViewCallbackWeakReference = new WeakReference<>(null);

    public ContentsGridView(Context context) {
        super(context);
    }

    public ContentsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentsListViewCallback(ContentsListViewCallback callback) {
        contentsListViewCallbackWeakReference = new WeakReference<>(callback);
    }

    /**
     * Takes the complete list of adapters and adds those beyond the ones already shown.
     */
    public void appendAdaptersWithData(List<IssueCoverView.IssueCoverViewAdapter> adapters) {
        final int shownCount = issueCoverViewAdapters.size();
        if (adapters.size() <= shownCount) {
            return;
        }
        issueCoverViewAdapters.addAll(adapters.subList(shownCount, adapters.size()));
        getRecyclerAdapter().notifyItemRangeInserted(shownCount, adapters.size() - shownCount);
    }

    public void refreshAllAdaptersWithData(List<IssueCoverView.IssueCoverViewAdapter> adapters) {
        issueCoverViewAdapters.clear();
        issueCoverViewAdapters.addAll(adapters);
        getRecyclerAdapter().notifyDataSetChanged();
    }

    /** Swaps the data of a cover without redrawing it; refreshCoverAtIndex redraws. */
    public void updateViewAdapterAtIndex(IssueCoverView.IssueCoverViewAdapter adapter, int index) {
        if (index >= 0 && index < issueCoverViewAdapters.size()) {
            issueCoverViewAdapters.set(index, adapter);
        }
    }

    public void refreshCoverAtIndex(int index) {
        getRecyclerAdapter().notifyItemChanged(index);
    }

    /** The cover view at that index, or null when its cell is not attached. */
    public IssueCoverView getCoverViewAtIndex(int index) {
        final View itemView = getItemViewAtIndex(index);
        return itemView instanceof IssueCoverView ? (IssueCoverView) itemView : null;
    }

    @Override
    protected List<?> getItems() {
        return issueCoverViewAdapters;
    }

    @Override
    protected boolean isFullWidthItem(int position) {
        return false;
    }

    @Override
    protected int getItemViewType(int position) {
        return COVER_VIEW_TYPE;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        final IssueCoverView issueCoverView = new IssueCoverView(parent.getContext());
        final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        final int margin = getResources().getDimensionPixelSize(R.dimen.cover_grid_spacing);
        layoutParams.setMargins(margin, margin, margin, margin);
        issueCoverView.setLayoutParams(layoutParams);
        return issueCoverView;
    }

    @Override
    protected void bindItemView(View itemView, int position) {
        ((IssueCoverView) itemView).fillViewWithData(issueCoverViewAdapters.get(position));
    }

    @Override
    protected void onItemClicked(int position) {
        final ContentsListViewCallback callback = contentsListViewCallbackWeakReference.get();
        if (callback != null) {
            callback.onItemClickedAtIndex(position);
        }
    }

    @Override
    protected void onBottomReached() {
        final ContentsListViewCallback callback = contentsListViewCallbackWeakReference.get();
        if (callback != null) {
            callback.onScrollBottomReached();
        }
    }

    public interface ContentsListViewCallback {
        void onItemClickedAtIndex(int index);

        void onScrollBottomReached();
    }
}
