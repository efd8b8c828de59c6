/*
 * Feeds RSS tiles to a RecyclerView from a list it shares with its owner. onCreateViewHolder fixes
 * each tile's minimum height from the parent's measured size at the moment the holder is created,
 * and onBindViewHolder only fills in data, so a recycled holder keeps the size it was given.
 */
package com.melvarex.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarex.model.GenericConst;
import com.melvarex.views.overview.RssFeedItemView;
import com.melvarex.views.rss.RssFeedItemViewAdapter;
import com.groupemarieclaire.cuisinevinfrance.R;

import java.util.List;

/**
 * RSS tiles of a RecyclerView, read from the list instance given at construction (its owner
 * changes that list's content and notifies). A tile's size comes from its minimum height (width =
 * height × golden ratio): in a horizontal list it is the list's height, in a vertical list it
 * makes the tile as wide as the list.
 */
public class RssFeedListHorizontalAdapter extends RecyclerView.Adapter<RssFeedItemView.RssFeedItemViewHolder> {

    /**
     * Kept by reference, never copied: the count and the bound data always come from the owner's
     * current content.
     */
    private final List<RssFeedItemViewAdapter> rssFeedItemViewAdapterList;

    public RssFeedListHorizontalAdapter(List<RssFeedItemViewAdapter> rssFeedItemViewAdapterList) {
        this.rssFeedItemViewAdapterList = rssFeedItemViewAdapterList;
    }

    @NonNull
    @Override
    public RssFeedItemView.RssFeedItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RssFeedItemView itemView = (RssFeedItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rss_feed_item_layout, parent, false);
        // In a horizontal list the tile height is the list's own height.
        int tileHeight = parent.getMeasuredHeight();
        // A GridLayoutManager extends LinearLayoutManager, so a vertical grid takes this branch
        // too; any other layout manager keeps the parent's height.
        if (parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) ((RecyclerView) parent).getLayoutManager()).getOrientation() == RecyclerView.VERTICAL) {
            // The cast truncates: a list 1000 px wide with a ratio of 1.618 gives tiles 618 px
            // high.
            tileHeight = (int) (parent.getMeasuredWidth() / GenericConst.GOLDEN_RATIO);
        }
        // A list not yet measured keeps the layout's own minimum height.
        if (tileHeight > 0) {
            itemView.setMinimumHeight(tileHeight);
        }
        return new RssFeedItemView.RssFeedItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RssFeedItemView.RssFeedItemViewHolder holder, int position) {
        // The position must lie within the shared list, so the owner has to notify after every
        // change to it.
        holder.getRssFeedItemView().fillViewWithData(rssFeedItemViewAdapterList.get(position));
    }

    @Override
    public int getItemCount() {
        return rssFeedItemViewAdapterList.size();
    }
}
