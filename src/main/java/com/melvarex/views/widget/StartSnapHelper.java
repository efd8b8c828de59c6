/*
 * Changes LinearSnapHelper's behaviour in two steps. findSnapView picks which child should settle.
 * calculateDistanceToFinalSnap returns how far to scroll so that child's decorated start lines up
 * with the list's start padding. The two OrientationHelper fields are created lazily and rebuilt
 * when a different layout manager is passed, so one instance can follow a RecyclerView whose
 * layout manager is replaced.
 */
package com.melvarex.views.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the first visible item of a linear list to the start edge instead of the centre. Once the
 * last item is fully shown no snapping happens, so the end of the list stays reachable.
 */
public class StartSnapHelper extends LinearSnapHelper {

    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    public StartSnapHelper() {
        super();
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Index 0 holds the horizontal scroll and index 1 the vertical; the axis the manager
        // cannot scroll stays 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper helper = getHorizontalHelper(layoutManager);
            // This is the distance from the item's start, margins and decorations included, to the
            // inner edge. For example, an item starting at -120 px with padding 0 gives -120, a
            // scroll back by 120 px.
            out[0] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        if (layoutManager.canScrollVertically()) {
            OrientationHelper helper = getVerticalHelper(layoutManager);
            out[1] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // findFirstVisibleItemPosition exists only on LinearLayoutManager, so other managers keep
        // the parent class's centre snapping.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        OrientationHelper helper = linearLayoutManager.canScrollHorizontally()
                ? getHorizontalHelper(layoutManager) : getVerticalHelper(layoutManager);

        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        if (firstPosition == RecyclerView.NO_POSITION) {
            return null;
        }

        // The end of the list is shown: leave it there.
        if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            return null;
        }

        View firstView = layoutManager.findViewByPosition(firstPosition);
        if (firstView == null) {
            return null;
        }

        // Snap to the first item when at least half of it shows, else to the next one.
        int visibleEnd = helper.getDecoratedEnd(firstView);
        // visibleEnd is the item's trailing edge in parent coordinates. For an item 300 px wide,
        // an end at 200 keeps it (200 ≥ 150) and an end at 100 moves to the next item. The > 0
        // check rejects an item already fully past the start.
        if (visibleEnd >= helper.getDecoratedMeasurement(firstView) / 2 && visibleEnd > 0) {
            return firstView;
        }
        // This may be null when the next item isn't laid out, and null means no snap.
        return layoutManager.findViewByPosition(firstPosition + 1);
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        // The manager is compared by identity, so a swapped layout manager never gets offsets
        // measured against the old one.
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
