/*
 * ListView with pull-down-to-refresh and automatic load-more. dispatchTouchEvent tracks raw Y to
 * report pull progress to a PullDownListener while the list is at its top. onScroll starts
 * load-more when the last position is visible after an upward drag. Both paths stop further
 * tracking until the owner calls onLoadComplete. The view is its own scroll listener and forwards
 * scroll events to the listener given to setOnScrollListener.
 */
package com.daldevik.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveto.utorrent.R;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    /** 滑动监听 */
    private OnScrollListener scrollListener;
    /** 上拉加载监听 */
    private LoadMoreListener loadMoreListener;
    /** 下拉监听 */
    private PullDownListener pullDownListener;

    /** 加载中？ */
    private boolean loadingMore = false;
    /** 没有更多数据？ */
    private boolean noMoreData;
    /** 触屏开始Y坐标 */
    private int touchStartY;
    /** 触屏当前Y坐标 */
    private int currentY;
    /** 触屏滑动距离阀值 */
    private int touchSlop;
    /** 底部footer */
    private View footerView;
    /** footer文案 */
    private TextView footerText;

    private boolean active = true;

    /**
     * Raw Y where the current pull began, or -1 until a pull starts in this gesture.
     */
    private int pullStartY;

    /**
     * Pull states: idle, pulling below the ready threshold, ready to refresh on release, and
     * refreshing.
     */
    private final int stateIdle = 1;
    private final int statePullDown = 2;
    private final int stateReady = 3;
    private final int stateLoading = 4;

    private int pullState = stateIdle;
    /**
     * Set when a ready pull is released. Touch tracking is bypassed until onLoadComplete clears
     * it.
     */
    private boolean released = false;

    /**下拉刷新最大距离*/
    private final int maxPullDistance;


    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The dimension is truncated to whole pixels.
        maxPullDistance = (int)getResources().getDimension(R.dimen.dh);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The footer is inflated once, hidden, and added as non-selectable. It later shows the
        // loading or end-of-data text.
        footerView = inflater.inflate(R.layout.dc, this, false);
        footerText = (TextView) footerView.findViewById(R.id.lv);
        footerView.setVisibility(View.GONE);
        addFooterView(footerView, null, false);
        // Registers on super because the override only stores the external listener and would not
        // register this view with the list.
        super.setOnScrollListener(this);
    }

    /**
     * Load-more needs no load running, an upward drag of at least touchSlop, and the last adapter
     * position visible.
     */
    private boolean shouldLoadMore() {
        return !loadingMore && hasDraggedEnough() && isAtBottom();
    }

    /**
     * False while no adapter is set. With 20 adapter items, this is true once position 19 is the
     * last visible.
     */
    private boolean isAtBottom() {
        return getAdapter() != null
                && getLastVisiblePosition() == getAdapter().getCount() - 1;
    }

    private boolean hasDraggedEnough() {
        // Raw Y grows downward, so this holds once the latest move is at least touchSlop above
        // the down point: the finger drags the list up to see more.
        return touchStartY - currentY >= touchSlop;
    }

    /**
     * Stops load-more and pull tracking until onLoadComplete, shows the footer with the loading
     * text, then notifies.
     */
    private void startLoadMore() {
        loadingMore = true;
        footerText.setText(R.string.cn);
        footerView.setVisibility(View.VISIBLE);
        if( null != loadMoreListener ) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While inactive, loading more, or waiting for a refresh to complete, events pass straight
        // through with no tracking.
        if( !(active && !loadingMore && !released) ) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                currentY = (int) ev.getRawY();
                // A pull counts only while the finger is below its down point, a listener is set,
                // and the list cannot scroll further up.
                if (currentY > touchStartY && pullDownListener != null && !ViewCompat.canScrollVertically(this, -1)) {
                    if(-1 == pullStartY) {
                        //刚开始拉动
                        pullStartY = currentY;
                        pullState = statePullDown;
                        pullDownListener.onPullStart();
                    }
                    int difference = currentY - pullStartY;
                    // The distance is half the finger travel, capped at maxPullDistance, and
                    // becomes ready past half the cap. Example: a cap of 200 and 220 px of travel
                    // give 110, which exceeds 100 and fires onReadyRefresh once.
                    int distance = Math.min(difference >> 1, maxPullDistance);
                    if(pullState == statePullDown && distance > (maxPullDistance >> 1)) {
                        //下拉距离达到一半刷新阀值，就准备刷新
                        pullState = stateReady;
                        pullDownListener.onReadyRefresh();
                    }
                    pullDownListener.onPullMove(distance);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touchStartY = (int) ev.getRawY();
                // Resets the pull start so the next qualifying move begins a new pull. pullState
                // keeps its value.
                pullStartY = -1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release after ready refreshes and sets released until onLoadComplete; a
                // release while only pulling cancels, and the next pull is tracked again.
                if(pullDownListener != null) {
                    if(pullState == stateReady) {
                        released = true;
                        pullState = stateLoading;
                        pullDownListener.onRefresh();
                    } else if(pullState == statePullDown) {
                        pullState = stateIdle;
                        pullDownListener.onCancel();
                    }
                }
                break;
        }
        // Every event still reaches ListView, so scrolling and item clicks keep working during a
        // pull.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The owner calls this when a refresh or load-more it was asked for has finished, so pulls and
     * load-more are tracked again. The end-of-data footer stays.
     */
    public void onLoadComplete() {
        loadingMore = false;
        released = false;
        pullState = stateIdle;
        if (!noMoreData) {
            footerView.setVisibility(View.GONE);
        }
    }

    public int getMaxDistanceAllowPullDown() {
        return maxPullDistance;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // currentY and touchStartY change only while dispatchTouchEvent tracks, so this check uses
        // the latest tracked gesture.
        if( active && !noMoreData && shouldLoadMore() ) {
            startLoadMore();
        }

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Passing false leaves the end-of-data footer visible. onLoadComplete hides it once noMoreData
     * is false.
     */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if( this.noMoreData ) {
            footerText.setText(R.string.fq);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setPullDownListener(PullDownListener pullDownListener) {
        this.pullDownListener = pullDownListener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

}
