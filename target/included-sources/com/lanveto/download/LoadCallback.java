package com.lanveto.download;

import java.util.List;

/**
 * 加载任务列表的回调
 */
public interface LoadCallback<B> {

    /**
     * Signals the end of a load. LoadCallbackImpl clears the loading flag here unless keepLoading
     * is set.
     */
    void onLoadDone();

    /**
     * 加载数据的，接受参数为加载的结果
     *
     * @param results 任务列表数据
     */
    void onLoaded(List<B> results);

}
