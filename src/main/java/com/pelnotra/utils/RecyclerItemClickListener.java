package com.pelnotra.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.m {
    private OnItemClickListener clickListener;
    GestureDetector gestureDetector;
    public RecyclerItemClickListener(Context context, OnItemClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public void a(boolean disallowIntercept) {

    }

    @Override
    public boolean a(RecyclerView rv, MotionEvent e) {
        View childView = rv.a(e.getX(), e.getY());
            if (childView != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(childView, rv.f(childView));
        }
        return false;
    }

    @Override
    public void b(RecyclerView rv, MotionEvent e) {

    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
