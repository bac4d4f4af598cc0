// Stands in for daimajia's AndroidSwipeLayout (com.daimajia.swipe.SwipeLayout): a row that slides aside to show a view under it.
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The first child is the bottom view, laid at the right edge; the second is the surface. A drag
 * to the left of more than half the bottom view's width, or open(), moves the surface left by
 * that width and shows the bottom view (PullOut brings it in with the surface, LayDown leaves it
 * under). A tap that is not a drag, inside an AdapterView, clicks that item.
 */
public class SwipeLayout extends FrameLayout {
    public enum ShowMode {LayDown, PullOut}

    /**
     * Only four callbacks are declared; daimajia's SwipeListener also declares onUpdate and
     * onHandRelease, which this stub neither has nor calls.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final int slop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean open, dragging;
    private float downX, downY, downOffset;
    private ValueAnimator anim;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        place(offset());
    }

    public void addSwipeListener(SwipeListener l) {
        listeners.add(l);
    }

    public void removeAllSwipeListener() {
        listeners.clear();
    }

    public void open(boolean smooth) {
        slide(true, smooth);
    }

    public void close(boolean smooth) {
        slide(false, smooth);
    }

    private float width() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    private float offset() {
        return getChildCount() < 2 ? 0 : -getChildAt(1).getTranslationX();
    }

    /** Moves the surface d px to the left. */
    private void place(float d) {
        if (getChildCount() < 2) return;
        View bottom = getChildAt(0);
        getChildAt(1).setTranslationX(-d);
        bottom.setTranslationX(showMode == ShowMode.PullOut ? bottom.getWidth() - d : 0);
        bottom.setVisibility(d > 0 ? VISIBLE : INVISIBLE);
    }

    private void slide(boolean toOpen, boolean smooth) {
        float to = toOpen ? width() : 0;
        if (getChildCount() < 2 || toOpen == open && (anim != null || offset() == to)) return;
        if (anim != null) anim.end();
        final boolean changed = toOpen != open;
        open = toOpen;
        if (changed) {
            for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) {
                if (open) l.onStartOpen(this);
                else l.onStartClose(this);
            }
        }
        if (!smooth) {
            place(to);
            done(changed);
            return;
        }
        anim = ValueAnimator.ofFloat(offset(), to).setDuration(200);
        anim.addUpdateListener(a -> place((Float) a.getAnimatedValue()));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                anim = null;
                done(changed);
            }
        });
        anim.start();
    }

    private void done(boolean changed) {
        if (!changed) return;
        for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) {
            if (open) l.onOpen(this);
            else l.onClose(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() < 2) return;
        View bottom = getChildAt(0);
        // Pins the single bottom view to the right edge, so only a drag to the left opens it;
        // daimajia's SwipeLayout can also place bottom views on the left, top and bottom edges and
        // drag toward whichever edge is set.
        bottom.layout(r - l - bottom.getMeasuredWidth(), bottom.getTop(), r - l, bottom.getBottom());
        if (!dragging && anim == null) place(open ? width() : 0);
    }

    private void track(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (anim != null) anim.end();
                downX = e.getX();
                downY = e.getY();
                downOffset = offset();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX;
                if (!dragging && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) place(Math.max(0, Math.min(width(), downOffset - dx)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    slide(offset() > width() / 2, true);
                }
                break;
        }
    }

    /** Tells a scrolling parent (the notes' ViewPager) that a drag left opens the row and one right closes it. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction > 0 ? offset() < width() : offset() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        track(e);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean wasDragging = dragging;
        track(e);
        if (e.getActionMasked() == MotionEvent.ACTION_UP && !wasDragging) {
            View row = this;
            ViewParent p = getParent();
            while (p instanceof View && !(p instanceof AdapterView)) {
                row = (View) p;
                p = p.getParent();
            }
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(row);
                if (pos != AdapterView.INVALID_POSITION) list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
            }
        }
        return true;
    }
}
