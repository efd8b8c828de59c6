/*
 * Sets per-item offsets so a linear RecyclerView shows the same gap at both ends and between
 * items. Every item gets the gap on its leading side and on both cross-axis sides; only the last
 * item also gets it on its trailing side. With a vertical spacing of 16 px and three items, the
 * top/bottom offsets are 16/0, 16/0 and 16/16, which gives 16 px everywhere along the list.
 */
package com.melvarex.views.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a linear list evenly: the gap before the first item, between two items and
 * after the last item are all the same.
 */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;

    /**
     * @param horizontalSpacing gap in px along a horizontal list (or on both sides of a vertical one)
     * @param verticalSpacing   gap in px along a vertical list (or above and below a horizontal one)
     */
    public EqualSpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view with no adapter position, such as one being removed, gets no added offset.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // With a single item, position 0 is both first and last, so it gets the gap on both sides.
        boolean isLast = position == state.getItemCount() - 1;
        // A GridLayoutManager is a LinearLayoutManager, so its orientation is read too; any other
        // layout manager uses the horizontal rule.
        boolean isVertical = parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == RecyclerView.VERTICAL;

        if (isVertical) {
            // Every item has the gap above it; the last one also below it.
            outRect.set(horizontalSpacing, verticalSpacing, horizontalSpacing, isLast ? verticalSpacing : 0);
        } else {
            // Every item has the gap before it; the last one also after it.
            outRect.set(horizontalSpacing, verticalSpacing, isLast ? horizontalSpacing : 0, verticalSpacing);
        }
    }
}
