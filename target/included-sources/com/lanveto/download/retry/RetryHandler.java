package com.lanveto.download.retry;

/**
 * RetryTask.run calls prepare, then shouldRetry, then doWork with computeDelay between failures.
 * It ends with exactly one of onSuccess, onCancel or onRejected.
 */
public interface RetryHandler<T> extends RetryableRunnable {
    /**
     * <p>根据当前重试次数计算延迟的时间(毫秒)</p>
     *
     * @param retryCount 重试次数
     * @return 延迟时间
     */
    long computeDelay(long retryCount);

    /**
     * 判断是否需要重试
     *
     * @param param {@link #prepare()} 的返回值作为参数
     * @return true 正常执行
     */
    boolean shouldRetry(T param);

    /**
     * 当不需要执行时回调
     *
     * @param param 同上
     */
    void onRejected(T param);

    /**
     * 执行具体任务
     *
     * @param param 子类返回值为参数
     * @return true 执行成功
     */
    boolean doWork(T param);

    /**
     * 子类返回值作为任务执行参数
     *
     * @return 需要具体的类型
     */
    T prepare();

    /**
     * 未被取消且执行结束后回调
     *
     * @param param 同上
     */
    void onSuccess(T param);

    /**
     * 中断执行后回调
     *
     * @param param 同上
     */
    void onCancel(T param);
}
