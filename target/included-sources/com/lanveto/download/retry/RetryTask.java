package com.lanveto.download.retry;

/**
 * <p>定时重试任务处理器基类
 * 步骤
 * <ol>
 * <li><i>调用{@link #prepare()}生成任务所需要的参数</i></li>
 * <li><i>将prepare()返回的Object传递给 {@link #shouldRetry(Object)}判断是否需要执行</i></li>
 * <li><i>调用子类的 {@link #doWork(Object)}方法传递参数执行任务</i></li>
 * <li><i>执行返回<code>true</code>重置重试{@link #retryCount}
 * 次数并调用{@link #onSuccess(Object)}。否则调用
 * {@link #computeDelay(long)} 获取延迟执行时间(毫秒)然后sleep，直到达到最大重试次数：
 * {@link #maxRetries}后，最后调用{@link #onSuccess(Object)}</i></li>
 * </ol>
 * <i>调用{@link #cancel()}可以中断任务的执行</i></p>
 */
public abstract class RetryTask<T> implements RetryHandler<T> {
    /*最大重试次数*/
    protected long maxRetries;
    protected long       retryCount;
    protected volatile boolean    running;

    protected RetryTask(long maxRetries) {
        // Clamped so there is always at least one retry after the first attempt.
        this.maxRetries = Math.max(maxRetries, 1);
        this.retryCount = 0;
        this.running = true;
    }

    /**
     * 获取重试次数
     *
     * @return 重试次数
     * @see #maxRetries
     */
    public long getRetryCount() {
        return retryCount;
    }

    /**
     * 重试任务是否正在执行
     *
     * @return 运行状态
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 设置取消状态
     *
     * @see #isRunning()
     */
    public void cancel() {
        this.running = false;
    }

    @Override
    public final void run() {
        T param = prepare();
        if (shouldRetry(param)) {
            // doWork runs up to maxRetries + 1 times. With maxRetries 3 that is one attempt plus
            // three retries.
            while (running && retryCount <= maxRetries) {
                // A failed attempt after cancel falls to the else branch, so a cancelled task
                // never waits out a delay.
                if (!doWork(param) && running) {
                    try {
                        retryCount++;
                        // computeDelay gets the count after the increment, so the first retry asks
                        // with 1. Negative delays become 0.
                        long delay = Math.max(
                                computeDelay(getRetryCount()),
                                0);
                        // Retry 频次分片
                        for (int i = 0; running && i < delay / 100; i++) {
                            // Sleeping in 100 ms slices lets cancel take effect within one slice.
                            // Remainders are dropped, so 250 ms waits 200 ms.
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException ignore) {
                    }
                } else {
                    retryCount = 0;
                    break;
                }
            }
            // Reached after a success or after the retries run out. Only cancellation selects
            // onCancel.
            if (running) {
                onSuccess(param);
            } else {
                onCancel(param);
            }
        } else {
            if(!running){
                onCancel(param);
            }else{
                onRejected(param);
            }
        }
    }
}
