/*
 * Slides a row sideways by scrolling its own content, revealing menu buttons laid out just outside
 * its bounds. A horizontal drag past the touch slop claims the gesture and follows the finger
 * within 0..menuWidth, or -menuWidth..0 for the other side. On release the row animates fully open
 * if more than half the menu shows, and closed otherwise. A static field remembers the open row.
 * In ios mode, touching a different row closes the open one and swallows that touch. The scroll
 * position is the only open or closed state.
 */
package com.example.administrator.jarol.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

// 侧滑行：第一个子 View 是内容（满宽），其余是排在内容右边（setLeftSwipe(false) 时在左边）的菜单按钮
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Shared by every instance: it is set when a row starts animating open and cleared when that
     * row closes or is detached.
     */
    private static SwipeMenuLayout sOpened;

    /**
     * ios turns on closing another open row on touch. leftSwipe true puts the menu on the right,
     * revealed by swiping left.
     */
    private boolean ios, leftSwipe = true;
    /**
     * startScroll is the scroll position at touch down, so a drag on an already open row continues
     * from where it is.
     */
    private int touchSlop, menuWidth, startScroll;
    private float downX, downY;
    /**
     * blocked marks a gesture that was taken only to close another row.
     */
    private boolean dragging, blocked;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuLayout setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    public SwipeMenuLayout setLeftSwipe(boolean leftSwipe) {
        // Switching sides closes the row at once and lays it out again, because the old scroll
        // position points toward the wrong side.
        if (this.leftSwipe != leftSwipe) {
            this.leftSwipe = leftSwipe;
            quickClose();
            requestLayout();
        }
        return this;
    }

    public void quickClose() {
        if (animator != null) {
            animator.cancel();
        }
        // Jumps to closed without animation.
        scrollTo(0, 0);
        if (sOpened == this) {
            sOpened = null;
        }
    }

    private void smoothTo(int x) {
        if (animator != null) {
            animator.cancel();
        }
        // Animates over 200 ms from the current scroll position to x.
        animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
        // The open row is recorded when the animation starts, not when it ends.
        if (x != 0) {
            sOpened = this;
        } else if (sOpened == this) {
            sOpened = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, the content measures itself first, and its width becomes the row's
        // width.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
        }
        // The content is forced to exactly the row's width, and its height becomes the row's
        // height.
        measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        int height = content.getMeasuredHeight();
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            int w = menu.getLayoutParams().width;
            // A menu button with a positive layout width gets exactly that width; others take
            // their natural width. All are as tall as the content, so two 80 px buttons give
            // menuWidth 160.
            menu.measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        getChildAt(0).layout(0, 0, width, height);
        // For a left swipe the menus start at the right edge. Otherwise they start at -menuWidth,
        // so the last one ends at 0.
        int x = leftSwipe ? width : -menuWidth;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            menu.layout(x, 0, x + menu.getMeasuredWidth(), height);
            x += menu.getMeasuredWidth();
        }
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getRawX() - downX);
        // A drag starts only when the horizontal move exceeds both the slop and the vertical move.
        // With slop 16, dx 20 and dy 10 starts one, while dx 20 and dy 25 does not. Once started,
        // it lasts until the gesture ends.
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getRawY() - downY)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                blocked = false;
                // Stopping a running animation lets the finger take over from the current
                // position.
                if (animator != null) {
                    animator.cancel();
                }
                startScroll = getScrollX();
                // When another row is open, it is closed and this whole gesture is taken, so
                // children here get no tap.
                if (ios && sOpened != null && sOpened != this) {
                    sOpened.smoothTo(0);
                    blocked = true;
                }
                return blocked;
            case MotionEvent.ACTION_MOVE:
                // Intercepting once a drag starts sends later moves to onTouchEvent and a cancel
                // to the child that had the touch.
                return startDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The rest of a blocking gesture is swallowed without moving this row.
        if (blocked) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    // Moving the finger left raises the scroll: with startScroll 0, a touch down
                    // at 300 and the finger now at 250, x is 50, so 50 px of menu shows.
                    int x = (int) (startScroll + downX - ev.getRawX());
                    // Clamped to the menu's side: 0..menuWidth for a left swipe, -menuWidth..0
                    // otherwise.
                    x = leftSwipe ? Math.max(0, Math.min(menuWidth, x)) : Math.max(-menuWidth, Math.min(0, x));
                    scrollTo(x, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // With menuWidth 160, a scroll of 90 snaps open to 160, and a scroll of 70
                    // snaps closed to 0.
                    smoothTo(Math.abs(getScrollX()) > menuWidth / 2 ? (leftSwipe ? menuWidth : -menuWidth) : 0);
                }
                dragging = false;
                break;
        }
        // Returning true even when no child takes the touch lets this row receive the moves that
        // follow.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached open row is closed so the static field does not keep pointing at it.
        if (sOpened == this) {
            quickClose();
        }
        super.onDetachedFromWindow();
    }
}
