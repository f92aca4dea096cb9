package com.lanveto.config;

/**
 * 检测连续出现的相同值，同一个值连续重复达到2次时通知监听
 */
public class ValueRepeatTracker {
    /**
     * Starts at 0, so a first value of 0 already counts as a repeat: two calls of checkRepeat(0)
     * fire the listener.
     */
    private int lastValue = 0;
    private int repeatCount = 0;
    private boolean triggered = false;
    private RepeatListener listener;
    private int tag;

    /**
     * 重置跟踪器，(重用跟踪器)
     */
    public void reset() {
        // The listener is kept across reset.
        lastValue = 0;
        repeatCount = 0;
        triggered = false;
        tag = 0;
    }

    /**
     * 设置监听
     */
    public void setListener(RepeatListener listener) {
        this.listener = listener;
    }

    /**
     * 同一个值再连续出现2次时 调用 onRepeatChanged(true)
     * <p/>
     * 之后出现不同值时，调用 onRepeatChanged(false)
     *
     * @return true ，说明与上次是同一个值
     * false ，说明值已经改变
     */
    public boolean checkRepeat(int currentValue) {
        if (lastValue == currentValue) {
            repeatCount++;
            // Fires on the third equal value in a row. For 5,5,5 the first call stores 5 and the
            // next two raise the count to 1 and 2. Longer runs do not fire again.
            if (repeatCount == 2) {
                triggered = true;
                if (listener != null) {
                    listener.onRepeatChanged(true);
                }
            }
            return true;
        } else {
            // 重置
            repeatCount = 0;
            // 保存
            lastValue = currentValue;
            // false is sent only if true was sent for the run that just ended.
            if (triggered) {
                triggered = false;
                if (listener != null) {
                    listener.onRepeatChanged(false);
                }
            }
            return false;
        }
    }

    /**
     * 上次的值
     */
    public int getLastValue() {
        return lastValue;
    }

    /**
     * 设置一个标识
     */
    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * 获取标识
     */
    public int getTag() {
        return tag;
    }
}
