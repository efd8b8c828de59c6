/*
 * Lists a preview module's covers followed by an optional shortcut tile. Positions 0 to size−1 are
 * covers and the position just after them is the shortcut; getItemViewType decides this by
 * comparing with the list size, and onCreateViewHolder builds the matching view in code, not from
 * a layout. The two setters change only fields, which getItemCount and onBindViewHolder read the
 * next time the RecyclerView asks.
 */
package com.melvarex.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarex.views.cover.IssueCoverView;
import com.melvarex.views.cover.ShortcutCoverView;

import java.util.List;

/**
 * Horizontal cover list of a preview module: one IssueCoverView per cover adapter of the list
 * given at construction (the item view IS the cover view), then, when shown, one ShortcutCoverView
 * that opens the whole rubric or category.
 */
public class CoverPreviewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types are told apart only by position; these two values just key view recycling.
     */
    private static final int VIEW_TYPE_COVER = 0;
    private static final int VIEW_TYPE_SHORTCUT = 1;

    // The owner clears and refills this very list, then notifies.
    private final List<IssueCoverView.IssueCoverViewAdapter> issueCoverViewAdaptersList;
    /**
     * Starts with a fresh adapter, so the shortcut can be bound before any setter is called.
     */
    private ShortcutCoverView.ShortcutCoverViewAdapter shortcutCoverViewAdapter = new ShortcutCoverView.ShortcutCoverViewAdapter();
    private boolean isShortcutViewShown;

    public CoverPreviewRecyclerAdapter(List<IssueCoverView.IssueCoverViewAdapter> issueCoverViewAdaptersList) {
        this.issueCoverViewAdaptersList = issueCoverViewAdaptersList;
    }

    /** Takes effect at the next notify. */
    public void setShortcutCoverViewAdapter(ShortcutCoverView.ShortcutCoverViewAdapter shortcutCoverViewAdapter) {
        this.shortcutCoverViewAdapter = shortcutCoverViewAdapter;
    }

    /** Takes effect at the next notify. */
    public void setShortcutViewShown(boolean shortcutViewShown) {
        isShortcutViewShown = shortcutViewShown;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 covers and the shortcut shown, positions 0–2 are covers and position 3 is the
        // shortcut.
        return position < issueCoverViewAdaptersList.size() ? VIEW_TYPE_COVER : VIEW_TYPE_SHORTCUT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every tile is as tall as the list, and its width is left to the view itself.
        ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (viewType == VIEW_TYPE_SHORTCUT) {
            ShortcutCoverView shortcutCoverView = new ShortcutCoverView(parent.getContext());
            shortcutCoverView.setLayoutParams(layoutParams);
            return new ShortcutViewHolder(shortcutCoverView);
        }
        IssueCoverView issueCoverView = new IssueCoverView(parent.getContext());
        issueCoverView.setLayoutParams(layoutParams);
        return new CoverViewHolder(issueCoverView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class follows the view type, so a cover holder is only bound at a position
        // that is inside the list.
        if (holder instanceof CoverViewHolder) {
            ((IssueCoverView) holder.itemView).fillViewWithData(issueCoverViewAdaptersList.get(position));
        } else {
            ((ShortcutCoverView) holder.itemView).fillViewWithData(shortcutCoverViewAdapter);
        }
    }

    @Override
    public int getItemCount() {
        // With 4 covers and the shortcut shown the count is 5; hidden, it is 4.
        return issueCoverViewAdaptersList.size() + (isShortcutViewShown ? 1 : 0);
    }

    private static class CoverViewHolder extends RecyclerView.ViewHolder {
        CoverViewHolder(IssueCoverView itemView) {
            super(itemView);
        }
    }

    private static class ShortcutViewHolder extends RecyclerView.ViewHolder {
        ShortcutViewHolder(ShortcutCoverView itemView) {
            super(itemView);
        }
    }
}
