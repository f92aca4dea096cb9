package com.lanveto.download;

/**
 * 操作类型枚举
 */
public enum TaskOperation {
    /**
     * Operation kind passed to updateTasks. The shown callers use DELETE and UPDATE.
     */
    CREATE, DELETE, UPDATE
}
