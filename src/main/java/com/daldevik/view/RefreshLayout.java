/*
 * Adds pull-up-to-load to a list found by id. An upward drag beyond touch slop is intercepted, and
 * the layout then scrolls at half the finger's travel to reveal a footer. On release it either
 * settles on the footer and notifies a PullUpListener, or springs back. onInterceptTouchEvent
 * starts the drag and sets initialY. onTouchEvent then drives scrolling and the PullState machine.
 * A Scroller advanced in computeScroll animates the settling.
 */
package com.daldevik.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.lanveto.utorrent.R;
import com.daldevik.helper.Logger;

public class RefreshLayout extends LinearLayout {
    private static final String TAG = "RefreshLayout";

    private Scroller scroller;

    private PullUpListener pullUpListener;
    private boolean isDragging;

    /**
     * Reference point for drag distance, set when the drag starts to the down position offset by
     * touchSlop.
     */
    private float initialY;

    private float downY;
    private int activePointerId;
    private int touchSlop;

    private boolean active = true;
    /**
     * Set when a load is triggered. While it is true, interception is skipped.
     */
    private boolean isLoading;

    private PullState state = PullState.INIT;

    private AbsListView contentList;
    private View footerView;
    private TextView statusText;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Returns -1 when the pointer id is absent from this event, and callers treat -1 as no
     * reading.
     */
    private float getPointerY(MotionEvent ev, int pointerId) {
        int index = MotionEventCompat.findPointerIndex(ev, pointerId);
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, index);
    }

    private final void scrollToY(int y) {
        scrollTo(0, y);
    }

    /**
     * The footer text follows the state, with one string each for idle, threshold passed and
     * loading.
     */
    private void updateFooterText(PullState status) {
        if (PullState.INIT == status) {
            statusText.setText(R.string.dx);
        } else if (PullState.PULL_PRE_UP == status) {
            statusText.setText(R.string.e1);
        } else if (PullState.PULL_UP == status) {
            statusText.setText(R.string.cn);
        }
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scroller = new Scroller(getContext());
    }

    /**
     * Animates from the current scroll to y over 500 ms. invalidate leads to computeScroll, which
     * applies each step.
     */
    private final void smoothScrollTo(int y) {
        int startY = getScrollY();
        int distance = y - startY;
        scroller.startScroll(0, getScrollY(), 0, distance, 500);
        invalidate();
    }

    /**
     * Before Ice Cream Sandwich, this is true when the last non-header position is visible and its
     * last child's bottom exceeds the bottom padding. On later versions it is true when the list
     * can still scroll down. Both touch handlers ignore events while it returns true.
     */
    public boolean isAtBottom() {
        boolean isAtBottom = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int headerItemCount = contentList instanceof ListView ? ((ListView) contentList)
                    .getHeaderViewsCount() : 0;
            int lastVisibleItem = contentList.getCount() - 1 - headerItemCount;
            View lastChild = contentList.getChildAt(contentList.getChildCount() - 1);
            if (lastChild != null) {
                isAtBottom = (contentList.getLastVisiblePosition() == lastVisibleItem) && (lastChild.getBottom() > contentList.getPaddingBottom());
            }
        } else {
            isAtBottom = ViewCompat.canScrollVertically(contentList, 1);
        }
        return isAtBottom;
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, this applies its current Y and requests another frame. The loop
        // stops when computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must be among the inflated children, because isAtBottom and the touch handlers
        // use the fields without null checks.
        contentList = (AbsListView) findViewById(R.id.ga);
        footerView = findViewById(R.id.lu);
        statusText = (TextView) findViewById(R.id.lv);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        final int action = MotionEventCompat.getActionMasked(ev);
        // No interception while inactive, while loading, or while isAtBottom() is true, so the
        // list handles those touches itself.
        if( !active || isLoading || isAtBottom() ) {
            return intercept;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                    final float y = getPointerY(ev, activePointerId);
                    if( y == -1 ) {
                        return intercept;
                    }

                    float yDiff = y - downY;
                    // An upward move beyond touchSlop starts the drag. Example: downY 500 and
                    // touchSlop 16, then a move to 480, give yDiff -20, so dragging starts with
                    // initialY 516.
                    if (yDiff < -touchSlop && !isDragging) {
                        initialY = downY + touchSlop;
                        isDragging = true;
                    }
                } else {
                    return intercept;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                final float y = getPointerY(ev, activePointerId);
                if( y == -1 ) {
                    return intercept;
                }
                downY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                break;
        }

        // Returning true once dragging hands the rest of the stream to onTouchEvent.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean eventProcessed = false;
        int action = MotionEventCompat.getActionMasked(ev);
        if (isAtBottom()) {
            return eventProcessed;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isDragging = false;
                state = PullState.INIT;
                break;

            case MotionEvent.ACTION_MOVE:
                int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (pointerIndex < 0) {
                    Logger.error(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return eventProcessed;
                }

                final float y = MotionEventCompat.getY(ev, pointerIndex);
                // Half the finger's travel from initialY, positive when dragging upward.
                // Continuing the example, y 480 gives (516 - 480) * 0.5 = 18.
                final float yDiff = (initialY - y) * 0.5f;
                if (isDragging) {
                    // With a 100 px footer, yDiff must exceed 150, which is 300 px of finger
                    // travel. The threshold only fires from INIT, so it is crossed once per drag.
                    if( yDiff > footerView.getHeight() * 1.5f && state == PullState.INIT ) {
                        state = PullState.PULL_PRE_UP;
                        updateFooterText(state);
                    }
                    // Positive values scroll the content upward.
                    scrollToY((int)yDiff);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // A release past the threshold settles with the footer revealed, marks loading and
                // notifies. Any other release resets to INIT and scrolls back to 0.
                if( state == PullState.PULL_PRE_UP ) {
                    state = PullState.PULL_UP;
                    isLoading = true;

                    smoothScrollTo(footerView.getHeight());
                    if( null != pullUpListener ) {
                        pullUpListener.onPullUp();
                    }
                } else {
                    state = PullState.INIT;
                    smoothScrollTo(0);
                }
                updateFooterText(state);
                break;
        }

        eventProcessed = true;
        return eventProcessed;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPullUpListener(PullUpListener pullUpListener) {
        this.pullUpListener = pullUpListener;
    }
}
