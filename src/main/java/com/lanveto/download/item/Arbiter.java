package com.lanveto.download.item;

public interface Arbiter<T> {
    /**
     * 比较优先级
     * @param o1 第一个对象
     * @param o2 第二个对象
     * @param current 当前被选择的对象
     * @return 如果 o1 优先 返回-1 , o2优先 等于1, 一样等于 0.
     */
    int pick(T o1, T o2, T current);
}
