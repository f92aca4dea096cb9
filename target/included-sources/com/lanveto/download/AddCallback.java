package com.lanveto.download;

import java.util.List;

/**
 * 添加任务的回调
 */
public interface AddCallback<B> {
    /**
     * Implementations receive the list of tasks from an add operation.
     */
    void onAdded(List<B> tasks);
}
