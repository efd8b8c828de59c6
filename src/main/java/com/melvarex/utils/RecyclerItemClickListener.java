/*
 * Turns touches on a RecyclerView into item tap and long-press callbacks. onInterceptTouchEvent
 * sees every event first, stores the list and feeds the event to a GestureDetector; the detector's
 * single-tap-up and long-press hooks call reportItemUnder, which maps the touch point to a child
 * view and its adapter position. The list is only known once the first event has arrived, so
 * reportItemUnder does nothing before that.
 */
package com.melvarex.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on the items of a RecyclerView with the adapter position of the
 * item under the finger. Never intercepts the gesture, so scrolls and flings reach the list.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnRecycledItemClickListener onRecycledItemClickListener;
    private final GestureDetector gestureDetector;
    /**
     * Taken from each intercepted event rather than the constructor, so an instance reports
     * against whichever list last sent it an event.
     */
    private RecyclerView recyclerView;

    public RecyclerItemClickListener(Context context, OnRecycledItemClickListener listener) {
        // Held strongly: the callers pass a listener that is a field of the view holding the list.
        onRecycledItemClickListener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The detector's return value is not used by onInterceptTouchEvent, so this result
                // does not change how the list handles the gesture.
                return reportItemUnder(e, false);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // onLongPress returns nothing, so the result is dropped.
                reportItemUnder(e, true);
            }
        });
    }

    private boolean reportItemUnder(MotionEvent e, boolean longPress) {
        if (recyclerView == null || onRecycledItemClickListener == null) {
            return false;
        }
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return false;
        }
        int position = recyclerView.getChildAdapterPosition(child);
        // A child being removed, or one whose adapter data changed and is not yet laid out, has no
        // position, and the touch is dropped.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (longPress) {
            onRecycledItemClickListener.onItemLongClick(child, position);
        } else {
            onRecycledItemClickListener.onItemClick(child, position);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        recyclerView = rv;
        gestureDetector.onTouchEvent(e);
        // The gesture is only watched: returning false leaves scrolling to the RecyclerView.
        return false;
    }

    /**
     * Empty: since interception is never claimed, the list does not route the gesture here.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    /**
     * Nothing to reset when a child asks the list not to intercept.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnRecycledItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
