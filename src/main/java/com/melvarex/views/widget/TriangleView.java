/*
 * Paints a filled triangle over the view's whole bounds using one reused Paint and Path.
 * fillViewWithData sets visibility, corner and colour from a TriangleViewAdapter, then
 * invalidates. onDraw rebuilds the path from the current width and height on every draw, so the
 * shape follows any size change with no extra call.
 */
package com.melvarex.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.groupemarieclaire.cuisinevinfrance.R;

/**
 * Corner badge of a cover: a right triangle filling the top-right half of the view (right angle at
 * the top-right corner), or the top-left half when rotatedToLeft is set. Its size is given by the
 * parent, which measures it square.
 */
public class TriangleView extends View {

    private final Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept as a field and reset on each draw, so onDraw allocates nothing.
     */
    private final Path trianglePath = new Path();

    private boolean rotatedToLeft;

    public TriangleView(Context context) {
        super(context);
        initView();
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        trianglePaint.setStyle(Paint.Style.FILL);
        // This colour applies until fillViewWithData runs, and again whenever the adapter's colour
        // is -1.
        trianglePaint.setColor(ContextCompat.getColor(getContext(), R.color.triangle_default_color));
    }

    /**
     * Shows the triangle in the adapter's colour (-1: the default colour), or hides it when the
     * adapter disables it.
     */
    public void fillViewWithData(TriangleViewAdapter triangleViewAdapter) {
        // GONE also gives up the space, so a disabled badge takes no room in its parent.
        setVisibility(triangleViewAdapter.triangleViewEnabled ? VISIBLE : GONE);
        rotatedToLeft = triangleViewAdapter.rotatedToLeft;
        // -1 is also the int value of opaque white 0xFFFFFFFF, so asking for exactly that colour
        // gives the default colour instead.
        trianglePaint.setColor(triangleViewAdapter.triangleColor != -1
                ? triangleViewAdapter.triangleColor
                : ContextCompat.getColor(getContext(), R.color.triangle_default_color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();

        // reset drops the previous frame's outline before the three points are added again.
        trianglePath.reset();
        trianglePath.moveTo(0, 0);
        trianglePath.lineTo(width, 0);
        // Both shapes share the top edge from (0,0) to (width,0), and the third point picks the
        // corner. For a 40 x 40 view, (0,40) gives the top-left half and (40,40) the top-right
        // half.
        if (rotatedToLeft) {
            trianglePath.lineTo(0, height);
        } else {
            trianglePath.lineTo(width, height);
        }
        trianglePath.close();
        canvas.drawPath(trianglePath, trianglePaint);
    }

    public static class TriangleViewAdapter {
        public boolean triangleViewEnabled;
        public boolean rotatedToLeft;
        /** ARGB colour; -1 means no colour of its own (the default colour is used). */
        public int triangleColor = -1;

        public TriangleViewAdapter() {
        }
    }
}
