/*
 * Reports taps on RecyclerView rows. It watches touch events in onInterceptTouchEvent and asks a
 * GestureDetector whether a single tap has just ended.
 */
package com.pelnotra.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener clickListener;
    GestureDetector gestureDetector;
    public RecyclerItemClickListener(Context context, OnItemClickListener clickListener) {
        this.clickListener = clickListener;
        // The detector returns true only on single tap up, which is what turns a touch sequence
        // into a click.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row whose
                // adapter position is not known.
                clickListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        // Returning false means the listener never takes over the gesture, so scrolling and child
        // views keep working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
