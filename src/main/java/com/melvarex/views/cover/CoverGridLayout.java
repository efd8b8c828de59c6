package com.melvarex.views.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.List;

/**
 * Vertical grid of R.integer.number_of_columns_for_issues columns, base of the covers lists: cells
 * come from the subclass (full-width rows or one-column covers), a progress row can be shown at
 * the end, and the end of the list asks once per item count for more.
 */
public abstract class CoverGridLayout extends FrameLayout {

    /** View type of the progress row; the subclasses use other values. */
    private static final int FOOTER_VIEW_TYPE = 0;

    protected final RecyclerView recyclerView;
    private final GridLayoutManager gridLayoutManager;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerAdapter;

    private boolean progressShown;
    private int itemCountAskedFor = -1;

    public CoverGridLayout(Context context) {
        this(context, null);
    }

    public CoverGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int columns = getResources().getInteger(R.integer.number_of_columns_for_issues);
        final int gridPadding = getResources().getDimensionPixelSize(R.dimen.cover_grid_spacing);

        recyclerView = new RecyclerView(context);
        recyclerView.setId(R.id.recycler_view);
        recyclerView.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
        recyclerView.setClipToPadding(false);
        gridLayoutManager = new GridLayoutManager(context, columns);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position >= getItems().size() || isFullWidthItem(position) ? columns : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerAdapter = new GridAdapter();
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                askForMoreIfAtEnd();
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract List<?> getItems();

    protected abstract boolean isFullWidthItem(int position);

    /** View type of an item, greater than 0. */
    protected abstract int getItemViewType(int position);

    protected abstract View createItemView(ViewGroup parent, int viewType);

    protected abstract void bindItemView(View itemView, int position);

    protected abstract void onItemClicked(int position);

    protected abstract void onBottomReached();

    public void setProgressShown(boolean shown) {
        if (shown == progressShown) {
            return;
        }
        progressShown = shown;
        if (shown) {
            recyclerAdapter.notifyItemInserted(getItems().size());
        } else {
            recyclerAdapter.notifyItemRemoved(getItems().size());
        }
    }

    protected RecyclerView.Adapter<RecyclerView.ViewHolder> getRecyclerAdapter() {
        return recyclerAdapter;
    }

    /** The view laid out at that position, or null when it is not attached. */
    protected View getItemViewAtIndex(int index) {
        return gridLayoutManager.findViewByPosition(index);
    }

    private void askForMoreIfAtEnd() {
        final int itemCount = getItems().size();
        if (progressShown || itemCount == 0 || itemCount == itemCountAskedFor) {
            return;
        }
        if (gridLayoutManager.findLastVisibleItemPosition() >= itemCount - 1) {
            itemCountAskedFor = itemCount;
            onBottomReached();
        }
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return getItems().size() + (progressShown ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position >= getItems().size() ? FOOTER_VIEW_TYPE : CoverGridLayout.this.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View itemView;
            if (viewType == FOOTER_VIEW_TYPE) {
                FrameLayout footer = new FrameLayout(parent.getContext());
                footer.addView(new ProgressBar(parent.getContext()),
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                itemView = footer;
                itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            } else {
                itemView = createItemView(parent, viewType);
            }
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(itemView) { };
            if (viewType != FOOTER_VIEW_TYPE) {
                itemView.setOnClickListener(v -> {
                    final int position = holder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClicked(position);
                    }
                });
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position < getItems().size()) {
                bindItemView(holder.itemView, position);
            }
        }
    }
}
