package com.lanveto.download;

import java.util.List;

/**
 * 删除任务的回调
 */
public interface DeleteCallback<B> {
    /**
     * Implementations receive the list of tasks from a delete operation.
     */
    void onDeleted(List<B> tasks);
}
