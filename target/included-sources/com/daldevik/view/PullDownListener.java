package com.daldevik.view;

/**
 * Per pull: onPullStart once, onPullMove on each move, onReadyRefresh at most once, then onRefresh
 * or onCancel on release.
 */
public interface PullDownListener {
    /** 触发下拉 */
    void onPullStart();
    /**
     * Move中。
     * @param distance 下拉距离
     */
    void onPullMove(int distance);
    /** 下拉距离到达加载阀值 */
    void onReadyRefresh();
    /** 取消刷新(出现在下拉小于阀值松开) */
    void onCancel();
    /** 可以刷新啦 */
    void onRefresh();
}
