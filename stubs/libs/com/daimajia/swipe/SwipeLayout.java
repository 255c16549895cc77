/*
 * Stand-in for the SwipeLayout library, which no registry serves: only the members this app calls.
 * The first child is the hidden action view, the last child the surface; a horizontal swipe
 * (or open()) slides the surface to the left and reveals the actions.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum Status { Middle, Open, Close }

    private boolean swipeEnabled = true;
    private float downX;
    private float startOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int actionsWidth() {
        if (getChildCount() < 2) return 0;
        View actions = getChildAt(0);
        int w = actions.getWidth();
        if (w == 0) {
            actions.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            w = actions.getMeasuredWidth();
        }
        return w;
    }

    private void moveSurface(float offset, boolean smooth) {
        View s = surface();
        if (s == null) return;
        // Offsets are clamped between minus the actions' width and zero, so this stub only slides
        // the surface left over one action view, unlike the library, which also supports left, top
        // and bottom drag edges.
        float x = Math.max(-actionsWidth(), Math.min(0, offset));
        if (smooth) s.animate().translationX(x).setDuration(200).start();
        else s.setTranslationX(x);
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveSurface(-actionsWidth(), smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveSurface(0, smooth);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public Status getOpenStatus() {
        View s = surface();
        if (s == null || s.getTranslationX() == 0) return Status.Close;
        return s.getTranslationX() <= -actionsWidth() ? Status.Open : Status.Middle;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || surface() == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            startOffset = surface().getTranslationX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 16) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || surface() == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startOffset = surface().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveSurface(startOffset + ev.getX() - downX, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (surface().getTranslationX() < -actionsWidth() / 2f) open(true);
                else close(true);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
