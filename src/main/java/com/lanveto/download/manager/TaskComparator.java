/*
 * Adapts the manager's sorter to a Comparator for sorting waiting groups. It reads manager.sorter
 * on every compare, so a later setSorter applies, and with no sorter every pair compares equal.
 */
package com.lanveto.download.manager;

import com.lanveto.download.task.TaskGroup;

import java.util.Comparator;

class TaskComparator implements Comparator {
    final TaskQueueManager manager;

    TaskComparator(TaskQueueManager manager) {
        this.manager = manager;
    }

    public int compareTasks(TaskGroup a, TaskGroup b) {
        return this.manager.sorter == null ? 0 : this.manager.sorter.pick(a, b, null);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareTasks((TaskGroup) o1, (TaskGroup) o2);
    }
}
