/*
 * Schedules download groups through two lists, waitingTasks and runningTasks, with at most two
 * groups running because every start path adds a group only while fewer than two run. fillQueue,
 * resumeAll and startTask move a group to running: they get a DownloadTask from creator, attach
 * the shared workerListener, hold the group back on low storage and call start. The pause methods
 * drop the DownloadTask and send the group back to waiting, and removeTask aborts it.
 * notifyTaskFinished frees a group's slot and may start the next one. The synchronized methods
 * share the manager's lock over both lists.
 */
package com.lanveto.download.manager;

import android.text.TextUtils;

import com.lanveto.download.TaskRepositoryProvider;
import com.lanveto.download.item.Arbiter;
import com.lanveto.download.item.DownloadItem;
import com.lanveto.download.item.Matcher;
import com.lanveto.download.item.runner.DownloadListener;
import com.lanveto.download.item.runner.DownloadTask;
import com.lanveto.download.task.TaskGroup;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskQueueManager<B extends DownloadItem> implements TaskManager<B> {

    /**
     * Order matters here. pollNextTask scans from the head and takes the first group with the
     * wanted priority, after sorting in place when a sorter is set. Groups that fail to start are
     * appended at the tail.
     */
    protected LinkedList<TaskGroup<B>> waitingTasks; // 缓存任务 队尾加入, 队头取出
    /**
     * Every add in this class first checks that fewer than two groups run. volatile covers only
     * the reference; the list's contents are guarded by the synchronized methods.
     */
    protected volatile LinkedList<TaskGroup<B>> runningTasks; // 当前正在执行的任务

    /**
     * Supplies both new groups (getTaskQueue) and their DownloadTask (getTaskRepository). Only
     * startTask's lookup of an unknown id checks it for null, so the other calls need it set
     * beforehand.
     */
    protected TaskRepositoryProvider<B> creator;
    protected Arbiter<TaskGroup<B>> sorter;
    /**
     * When set and it matches a group against runningTasks, pollNextTask and startTask keep that
     * group waiting rather than start it.
     */
    protected Matcher<TaskGroup<B>> interceptor;
    /**
     * One listener is shared by every DownloadTask this manager creates. It is attached right
     * after each getTaskRepository call, before start or pause is called on the task.
     */
    protected DownloadListener<B> workerListener;
    /**
     * Set by a successful startTask and recomputed from runningTasks by fillQueue and resumeAll.
     * notifyTaskFinished starts a next group only while it is true.
     */
    protected volatile boolean working; // 当前管理器是否工作中
    /**
     * Read only when a slot frees up, by removeTask and notifyTaskFinished, to decide whether a
     * waiting group is started automatically.
     */
    protected volatile boolean autoStart; // 当前准备状态设置自动执行下一个任务
    protected Comparator<TaskGroup<B>> comparator;
    /**
     * Copy-on-write lets callbacks iterate while another thread adds a listener. Every notify loop
     * skips null entries.
     */
    protected CopyOnWriteArrayList<TaskListener<B>> listeners;

    /**
     * Starts with empty lists and no sorter, creator or interceptor. working is false and
     * autoStart true until they are changed.
     */
    public TaskQueueManager() {
        if (runningTasks != null) {
            runningTasks.clear();
        }
        runningTasks = new LinkedList<TaskGroup<B>>();
        waitingTasks = new LinkedList<TaskGroup<B>>();
        // TaskComparator keeps this manager and reads sorter at each compare, so a later setSorter
        // needs no new comparator.
        comparator = new TaskComparator(this);
        listeners = new CopyOnWriteArrayList<TaskListener<B>>();
        working = false;
        autoStart = true;

        workerListener = new TaskQueueListener(this);
    }

    /**
     * Takes the first waiting group with the given priority and removes it from waitingTasks.
     * Callers pass 0 for ordinary groups and 6 in resumeAll. If interceptor matches that group
     * against the running ones, null is returned and the group stays in place. Later groups with
     * the same priority are not tried in that call.
     */
    protected synchronized TaskGroup<B> pollNextTask(int priority) {

        TaskGroup<B> resultTask = null;

        // 返回优先级最高的继续执行
        if (sorter != null) {
            // Collections.sort is stable, so groups the sorter ranks equal keep their queue order.
            // The list itself is reordered, not a copy, so later tail appends land behind the
            // sorted groups.
            Collections.sort(waitingTasks, comparator);
        }

        // 遍历待执行任务队列
        for (TaskGroup<B> group : waitingTasks) {
            Logger.debug("XConcurrentMgrImpl", "task  id = " + group.getName());
            // Example, without a sorter: with waiting [A priority 2, B priority 0, C priority 0]
            // and priority 0, B is taken, A is passed over and C is not looked at.
            if (group.getPriority() == priority) {
                // 找到一个即可
                Logger.debug("XConcurrentMgrImpl", "find next task success and id:" + group.getName());
                resultTask = group;
                break;
            }
        }

        if (resultTask != null) {
            if (interceptor != null && interceptor.matches(resultTask, runningTasks)) {
                resultTask = null;
            } else {
                // The group leaves waitingTasks only here, so callers add it back at the tail when
                // it cannot start.
                waitingTasks.remove(resultTask);
            }
        }

        return resultTask;
    }


    /**
     * Starts at most one priority-0 group per call, because the loop breaks right after the first
     * successful start. A second free slot stays empty until the next call. Groups that get no
     * DownloadTask, are held back by checkStorageFull or fail start() return to the tail of
     * waitingTasks and end the call, so they are not polled again in it. Returns false only when an
     * exception is caught.
     */
    public synchronized boolean fillQueue() {
        try {
            Logger.error("XConcurrentMgrImpl", " startAll : " + runningTasks.size());
            // 2 is the running-slot limit also used by resumeAll, startTask, removeTask and
            // isQueueNotFull.
            while (runningTasks.size() < 2) {
                // 开启任务
                Logger.debug("XConcurrentMgrImpl", "add task run");
                TaskGroup<B> group = pollNextTask(0);
                if (group == null) {
                    // 若没有可执行任务, 则直接结束
                    break;
                } else {
                    // 根据内部封装的唯一标识创建新的下载任务
                    // 检测是否已经创建本地 下载队列?
                    if (group.queue == null) {
                        // The group's name is the key creator uses to build its DownloadTask. A
                        // null creator throws here, and the catch below makes the call return
                        // false.
                        DownloadTask<B> downloadTask = creator.getTaskRepository(group.getName());
                        if (downloadTask != null) {
                            group.queue = downloadTask;
                            group.queue.setListener(workerListener);
                        }
                    }
                    if (group.queue == null) {
                        Logger.debug("XConcurrentMgrImpl", "start()>>>mDownloadTask is create fail ,mDownlaodTask　is null");
                        if (!waitingTasks.contains(group)) {
                            // The group goes back at the tail, not the head, so without a sorter
                            // any other priority-0 group in the list is polled before it next
                            // time.
                            waitingTasks.add(group);
                        }
                        break;
                    } else {
                        // 检测本地存储是否已满
                        if (checkStorageFull(group.queue.getItem())) {
                            if (!waitingTasks.contains(group)) {
                                waitingTasks.add(group);
                            }
                            break;
                        } else {
                            // The no-argument start() must return 1 for the group to take a slot;
                            // any other value sends it back to waiting.
                            if (1 == group.queue.start()) {
                                runningTasks.offer(group);
                                Logger.debug("XConcurrentMgrImpl", "start()>>>mDownloadTask start success!");
                                break;
                            } else {
                                Logger.debug("XConcurrentMgrImpl", "start()>>>mDownloadTask start fail!");
                                if (!waitingTasks.contains(group)) {
                                    waitingTasks.add(group);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // 有任务在执行则处于工作状态
            working = !runningTasks.isEmpty();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Duplicates are judged by name through getTaskId, across both lists. A known name returns
     * false and leaves the existing group untouched. A new group is linked to this manager and
     * appended to the tail of waitingTasks without being started.
     */
    public synchronized boolean addTask(TaskGroup<B> group) {
        if (findTask(getTaskId(group)) != null) {
            Logger.debug("XConcurrentMgrImpl", "addTask: task is already exist!");
            return false;
        }
        group.setManager(this);
        waitingTasks.offer(group);
        return true;
    }

    /**
     * Returns true, holding the group back, when the item reports isLowStorage(). Before each
     * non-null listener's onTaskError, the item's error code is set to "-1008", so the item no
     * longer carries its earlier one. With no listeners the error code is left as it was, but true
     * is still returned.
     */
    protected boolean checkStorageFull(B downloadData) {
        // A null item counts as not low on storage, so the group goes on to start.
        if (downloadData != null) {
            if (downloadData.isLowStorage()) {
                for (TaskListener<B> listener : listeners) {
                    if (listener != null) {
                        // 存储空间不足按下载出错上报, 错误码 -1008
                        downloadData.setErrorCode("-1008");
                        listener.onTaskError(downloadData);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the named group now when a slot is free, and builds the group from creator when it is
     * in neither list. Returns true when start(-1) returns 1. Also returns true when the slots are
     * full and pause(0) returns 8 or 10, which leaves the group in waitingTasks rather than
     * started.
     */
    @Override
    public synchronized boolean startTask(String taskId) {

        boolean isStartSuccess = false;

        try {
            TaskGroup<B> group = findTask(taskId);
            // 若本地不存在
            if (group == null) {

                Logger.debug("XConcurrentMgrImpl", "start task>>>no find the TaskBean");

                // With no creator the group stays null, and the check below returns false.
                if (creator != null) {
                    Logger.debug("XConcurrentMgrImpl", "create taskBean");
                    group = creator.getTaskQueue(taskId);
                    if (group == null) {
                        Logger.debug("XConcurrentMgrImpl", "create task fail!!");
                        return isStartSuccess;
                    }
                }

                if (group == null) {
                    Logger.debug("XConcurrentMgrImpl", "create task fail:ITaskCreator is null");
                    return isStartSuccess;
                }

                // 添加该任务
                Logger.debug("XConcurrentMgrImpl", "add new task to queue");
                // addTask cannot reject the group here, since findTask has just found no group
                // with that name.
                addTask(group);
            }
            // 如果队列是空, 首先获取
            if (group.queue == null) {
                Logger.debug("XConcurrentMgrImpl", "create inner downloadTask");
                // Unlike the lookup above, creator is used here without a null check, so a group
                // found in a list but lacking a DownloadTask needs a creator. Otherwise the
                // exception is caught and false is returned.
                DownloadTask<B> downloadTask = creator.getTaskRepository(group.getName());
                if (downloadTask != null) {
                    group.queue = downloadTask;
                    group.queue.setListener(workerListener);
                }
            }

            if (group.queue == null) {
                Logger.debug("XConcurrentMgrImpl", "start(String taskId)>>>mDownloadTask is create fail ,mDownlaodTask　is null");
            } else {
                // 检测本地存储是否已满
                if (checkStorageFull(group.queue.getItem())) {
                    Logger.debug("XConcurrentMgrImpl", "SDFull-------------------->>>>>>>wait");
                    // On low storage the group is kept or put in waitingTasks and false is
                    // returned; nothing is started.
                    if (!waitingTasks.contains(group)) {
                        waitingTasks.add(group);
                    }
                } else {
                    // 检测本地队列是否已满, 这个队列的大小被设置为2了
                    if (!runningTasks.contains(group)) {
                        // Example: with two groups already running, a third startTask always takes
                        // this branch. So does any group that interceptor matches against the
                        // running ones.
                        if ((interceptor != null && interceptor.matches(group, runningTasks)) || runningTasks.size() >= 2) {
                            // 添加到等待执行任务的全局队列
                            if (!waitingTasks.contains(group)) {
                                waitingTasks.add(group);
                            }
                            Logger.debug("XConcurrentMgrImpl", "queue task is full");
                            if (group.queue == null) {
                                Logger.debug("XConcurrentMgrImpl", "create inner downloadTask");
                                DownloadTask<B> downloadTask = creator.getTaskRepository(group.getName());
                                if (downloadTask != null) {
                                    group.queue = downloadTask;
                                    group.queue.setListener(workerListener);
                                }
                            }
                            // 队列已满, 暂停该任务, 留在等待队列中
                            if (group.queue != null) {
                                // On success pause(0) keeps the DownloadTask attached here, unlike
                                // pauseTask, which drops it.
                                int status = group.queue.pause(0);
                                if (status == 8
                                        || status == 10) {
                                    Logger.debug("XConcurrentMgrImpl", "start(String taskId)>>>mCurrentExecuted pause success!");
                                    // true here means queued behind the running groups, not
                                    // started.
                                    return true;
                                } else {
                                    Logger.debug("XConcurrentMgrImpl", "start(String taskId)>>>mCurrentExecuted pause fail!");
                                    if (working) {
                                        Logger.debug("XConcurrentMgrImpl", "start(String taskId)>>>mCurrentExecuted pause fail mIsWorking is true!");
                                        return isStartSuccess;
                                    }
                                }
                            }

                        } else {
                            // 队列未满, 则将任务加入队列
                            runningTasks.offer(group);
                        }
                    }

                    // Covers both a group found in waiting and one just queued by addTask, so a
                    // group that reaches start(-1) is no longer waiting.
                    waitingTasks.remove(group);

                    Logger.debug("XConcurrentMgrImpl", "start(String taskId)>>>taskId:" + group.getName());
                    // 启动指定下载进程, 就响应的答复
                    int status = group.queue.start(-1);
                    // 指定开始, 成功返回 1
                    if (1 != status) {
                        Logger.debug("XConcurrentMgrImpl", "start  task fail!:" + group.getName());
                    } else {
                        Logger.debug("XConcurrentMgrImpl", "start success:" + group.getName());
                        isStartSuccess = true;
                        // working is set only on success; a failed start leaves it as it was.
                        working = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isStartSuccess;
    }

    /**
     * Pauses the named group with the caller's clearCache. On a status of 8 or 10, the group drops its
     * DownloadTask, leaves runningTasks and is appended to waitingTasks. Listeners get
     * onQueueChanged only when nothing is left running. The freed slot is not refilled here.
     */
    @Override
    public synchronized boolean pauseTask(String taskId, boolean clearCache) {
        boolean isPausedSuccess = false;
        try {
            TaskGroup<B> cur = findTask(taskId);
            if (cur == null) {
                Logger.debug("XConcurrentMgrImpl", "!pause task error:current queue no found it!");
            } else {
                // A group not started yet has no DownloadTask, so one is created only so that
                // pause can be called on it.
                if (cur.queue == null) {
                    Logger.debug("XConcurrentMgrImpl", "create inner downloadTask");
                    DownloadTask<B> downloadTask = creator.getTaskRepository(cur.getName());
                    if (downloadTask != null) {
                        cur.queue = downloadTask;
                        cur.queue.setListener(workerListener);
                    }
                }
                // clearCache goes straight to pause; pauseTaskById, and so pauseAll, always pass
                // true.
                int status = cur.queue.pause(clearCache);
                if (status == 8 || status == 10) {
                    // Dropping the DownloadTask makes the next start path ask creator for a fresh
                    // one.
                    cur.queue = null;
                    if (runningTasks.contains(cur)) {
                        runningTasks.remove(cur);
                    }
                    //等待执行的任务
                    if (!waitingTasks.contains(cur)) {
                        // Appended at the tail, so after pauseAll the paused groups wait behind
                        // every group that was already waiting.
                        waitingTasks.offerLast(cur);
                    }
                    isPausedSuccess = true;
                    // Only the pause that empties runningTasks clears working and notifies;
                    // pausing one of two running groups is silent.
                    if (runningTasks.isEmpty()) {
                        working = false;
                        for (TaskListener<B> listener : listeners) {
                            if (listener != null) {
                                listener.onQueueChanged();
                            }
                        }
                    }
                    Logger.debug("XConcurrentMgrImpl", "pause task succ!:" + taskId);
                } else {
                    Logger.debug("XConcurrentMgrImpl", "pause(String taskId)>>> pause currentExecuted task fail!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPausedSuccess;
    }

    /**
     * Fills both running slots, taking priority-6 groups before priority-0 ones. Unlike fillQueue,
     * it does not stop after the first start; like it, it stops at a group that cannot start. It
     * holds the manager lock, as the methods that change the same lists do.
     */
    @Override
    public synchronized boolean resumeAll() {
        try {
            Logger.error("XConcurrentMgrImpl", " resume : " + runningTasks.size());
            while (runningTasks.size() < 2) {
                // 开启任务
                Logger.debug("XConcurrentMgrImpl", "add task run : resume()");
                // Example, with no sorter and every start succeeding: waiting [A priority 0, B
                // priority 6, C priority 0] with both slots free starts B, then A, and leaves C
                // waiting.
                TaskGroup<B> group = pollNextTask(6); // 先取出异常任务
                if (group == null) {
                    group = pollNextTask(0);
                }

                if (group == null) {
                    // 若没有可执行任务, 则直接结束
                    break;
                } else {
                    // 根据内部封装的唯一标识创建新的下载任务
                    // 检测是否已经创建本地 下载队列?
                    if (group.queue == null) {
                        DownloadTask<B> downloadTask = creator.getTaskRepository(group.getName());
                        if (downloadTask != null) {
                            group.queue = downloadTask;
                            group.queue.setListener(workerListener);
                        }
                    }
                    if (group.queue == null) {
                        Logger.debug("XConcurrentMgrImpl", "start()>>>mDownloadTask is create fail ,mDownlaodTask　is null");
                        if (!waitingTasks.contains(group)) {
                            waitingTasks.add(group);
                        }
                        break;
                    } else {
                        // 检测本地存储是否已满
                        if (checkStorageFull(group.queue.getItem())) {
                            if (!waitingTasks.contains(group)) {
                                waitingTasks.add(group);
                            }
                            break;
                        } else {
                            if (1 == group.queue.start()) {
                                runningTasks.offer(group);
                                Logger.debug("XConcurrentMgrImpl", "start()>>>mDownloadTask start success!");
                            } else {
                                Logger.debug("XConcurrentMgrImpl", "start()>>>mDownloadTask start fail!");
                                if (!waitingTasks.contains(group)) {
                                    waitingTasks.add(group);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // 有任务在执行则处于工作状态
            working = !runningTasks.isEmpty();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pauses each running group through pauseAbnormally. Returns false only when nothing runs or
     * an exception escapes, so failed single pauses still give true. It takes no lock itself, so
     * each pauseAbnormally call takes the manager lock separately.
     */
    @Override
    public boolean pauseAllAbnormally() {
        try {
            if (runningTasks.isEmpty()) {
                return false;
            } else {
                // Loops over a copy because each successful pause removes the group from
                // runningTasks.
                LinkedList<TaskGroup<B>> copy = new LinkedList<TaskGroup<B>>(runningTasks);
                int size = copy.size();
                for (int i = 0; i < size; i++) {
                    TaskGroup<B> group = copy.get(i);
                    // 逐个停止当前正在执行的任务
                    pauseAbnormally(group.getName());
                }
            }
        } catch (Exception e) {
            Logger.error("XConcurrentMgrImpl", "pauseDownloadAbnormally all task error????");
            return false;
        }

        return true;
    }

    /**
     * Same steps as pauseTask, but the download is paused with argument 6.
     */
    public synchronized boolean pauseAbnormally(String taskId) {
        boolean isPausedSuccess = false;
        try {
            TaskGroup<B> cur = findTask(taskId);

            if (cur == null) {
                Logger.debug("XConcurrentMgrImpl", "!pause task error:current queue no found it!");
            } else {
                if (cur.queue == null) {
                    Logger.debug("XConcurrentMgrImpl", "create inner downloadTask");
                    DownloadTask<B> downloadTask = creator.getTaskRepository(cur.getName());
                    if (downloadTask != null) {
                        cur.queue = downloadTask;
                        cur.queue.setListener(workerListener);
                    }
                }
                // The fixed argument 6 takes the place of pauseTask's clearCache; success is
                // judged by the same 8 or 10 statuses.
                int status = cur.queue.pause(6);
                if (status == 8 || status == 10) {
                    cur.queue = null;
                    if (runningTasks.contains(cur)) {
                        runningTasks.remove(cur);
                    }
                    //等待执行的任务
                    if (!waitingTasks.contains(cur)) {
                        waitingTasks.offerLast(cur);
                    }
                    isPausedSuccess = true;
                    if (runningTasks.isEmpty()) {
                        working = false;
                        for (TaskListener<B> listener : listeners) {
                            if (listener != null) {
                                listener.onQueueChanged();
                            }
                        }
                    }
                    Logger.debug("XConcurrentMgrImpl", "pauseDownloadAbnormally task succ!:" + taskId);
                } else {
                    Logger.debug("XConcurrentMgrImpl", "pause(String taskId)>>> pause currentExecuted task fail!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPausedSuccess;
    }

    /**
     * Holds the manager lock for the whole pass, so no group can be started between the single
     * pauses. The result says only whether something was running, not whether each pause worked.
     */
    @Override
    public synchronized boolean pauseAll() {
        try {
            // 1 如果正在下载任务
            if (runningTasks.isEmpty()) {
                return false;
            } else {
                LinkedList<TaskGroup<B>> copy = new LinkedList<TaskGroup<B>>(runningTasks);
                int size = copy.size();
                for (int i = 0; i < size; i++) {
                    TaskGroup<B> group = copy.get(i);
                    // 逐个停止当前正在执行的任务
                    pauseTaskById(group.getName());
                }
            }


        } catch (Exception e) {
            Logger.error("XConcurrentMgrImpl", "pause all task error????");
            return false;
        }
        return true;
    }

    public boolean pauseTaskById(String taskId) {
        return pauseTask(taskId, true);
    }

    /**
     * Bulk addTask that skips null entries and known names without telling the caller. A name
     * repeated within the list is caught as well, because each accepted group is queued before the
     * next lookup.
     */
    @Override
    public synchronized void addTasks(List<TaskGroup<B>> groups) {
        if (groups != null && groups.size() != 0) {
            for (TaskGroup<B> group : groups) {
                if (group != null && findTask(getTaskId(group)) == null) {
                    group.setManager(this);
                    waitingTasks.offer(group);
                }
            }
        }
    }

    /**
     * Pauses running groups, which moves them into waiting, and then empties waitingTasks, so
     * those groups are dropped too. Groups whose pause fails stay in runningTasks. onQueueChanged
     * is sent at the end even if pauseAll already sent it.
     */
    @Override
    public synchronized void reset() {
        working = false;
        if (!runningTasks.isEmpty()) { // 1 如果正在执行任务
            pauseAll();            // 停止
        }
        waitingTasks.clear(); // 2 清除所有  待执行任务
        for (TaskListener<B> listener : listeners) {
            if (listener != null) {
                listener.onQueueChanged();
            }
        }
    }

    /**
     * Gives every waiting and running group priority -1, pauses it and drops its DownloadTask.
     * Running groups leave both lists. Waiting ones stay, but pollNextTask(0) passes them over
     * until startAllTasks sets their priority back to 0. Listeners get onStopped, then
     * onQueueChanged. Returns false when both lists are empty.
     */
    @Override
    public synchronized boolean stopAll() {
        try {
            // 1 如果正在下载任务
            if (!(runningTasks == null || runningTasks.isEmpty()) || waitingTasks.size() != 0) {
                // 标识所有 等待执行的任务, 将其状态设置为不可执行 , 并清空downloadTask对象
                for (TaskGroup<B> group : waitingTasks) {
                    if (group != null) {
                        group.setPriority(-1);
                        if (group.queue != null) {
                            // The pause result is not checked; the DownloadTask is dropped either
                            // way.
                            group.queue.pause(0);
                            group.queue = null;
                        }
                    }
                }

                if (runningTasks != null) {
                    // 将正在执行任务 全部取消, 并设置优先级为不可执行, 同时清空DownloadTask对象
                    int size = runningTasks.size();
                    for (int i = 0; i < size; i++) {
                        TaskGroup<B> group = runningTasks.get(i);
                        group.setPriority(-1);
                        if (group.queue != null) {
                            group.queue.pause(0);
                            group.queue = null;
                        }
                    }
                    // Cleared, not moved to waitingTasks, so these groups can only come back
                    // through addTask or startTask.
                    runningTasks.clear();
                }

                for (TaskListener<B> listener : listeners) {
                    if (listener != null) {
                        listener.onStopped();
                    }
                }
                Logger.debug("XConcurrentMgrImpl", "!stop all task success!");
                working = false;
                for (TaskListener<B> listener : listeners) {
                    if (listener != null) {
                        listener.onQueueChanged();
                    }
                }
            } else {
                Logger.debug("XConcurrentMgrImpl", "stop all task:current task queue is empty!");
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Starts no download itself. It resets priorities to 0 except where they are 1 or 2, resets
     * DownloadTask status to 0 and sends onStarted. A later fillQueue or resumeAll does the
     * starting, now including groups that stopAll set to -1.
     */
    @Override
    public synchronized boolean startAllTasks() {
        if (runningTasks == null && waitingTasks.size() == 0) {
            Logger.debug("XConcurrentMgrImpl", "start all task: current queue is empty!");
            return false;
        } else {
            if (runningTasks != null) {
                int size = runningTasks.size();
                for (int i = 0; i < size; i++) {
                    TaskGroup<B> group = runningTasks.get(i);
                    if (group != null) {
                        if (group.getPriority() != 1 && group.getPriority() != 2) {
                            group.setPriority(0); // 当前没有正常执行的任务设置位0
                        }
                    }
                    // Running tasks keep a status of 1 or 2, while waiting ones below get 0
                    // whatever their status.
                    if (group != null && group.queue != null && group.queue.getStatus() != 2 && group.queue.getStatus() != 1) {
                        group.queue.setStatus(0);
                    }
                }
            }
            for (TaskGroup<B> group : waitingTasks) {
                if (group.getPriority() != 2 && group.getPriority() != 1) {
                    group.setPriority(0);
                }
                if (group.queue != null) {
                    group.queue.setStatus(0);
                }
            }
            for (TaskListener<B> listener : listeners) {
                if (listener != null) {
                    listener.onStarted();
                }
            }
        }

        return true;
    }

    /**
     * There is no duplicate check, so a listener added twice is called twice for each event.
     */
    @Override
    public void addListener(TaskListener<B> taskListener) {
        listeners.add(taskListener);
    }

    /**
     * Used from the next pollNextTask on; null turns sorting off.
     */
    @Override
    public void setSorter(Arbiter<TaskGroup<B>> sorter) {
        this.sorter = sorter;
    }

    /**
     * Needs a running group as well as the flag, because working can stay true after runningTasks
     * empties, as when notifyTaskFinished runs with autoStart off.
     */
    @Override
    public boolean isWorking() {
        return runningTasks != null && runningTasks.size() > 0 && working;
    }

    @Override
    public boolean isQueueNotFull() {
        return runningTasks == null || runningTasks.size() < 2;
    }

    @Override
    public synchronized void setTaskCreator(TaskRepositoryProvider<B> creator) {
        this.creator = creator;
    }

    @Override
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * Matches by name, running groups first, then waiting ones. A null id gives null. Download
     * threads call it while others change the lists, so it holds the manager lock.
     */
    public synchronized TaskGroup<B> findTask(String taskId) {
        if (taskId == null)
            return null;
        TaskGroup<B> target = null;
        if (runningTasks != null) {
            Iterator<TaskGroup<B>> it = runningTasks.iterator();
            while (it.hasNext()) {
                target = it.next();
                // TextUtils.equals here and String.equals below compare the same way, since taskId
                // is not null at this point. A null group gives a null id and is skipped.
                if (getTaskId(target) != null && TextUtils.equals(taskId, getTaskId(target))) {
                    return target;
                }
            }
        }


        Iterator<TaskGroup<B>> it = waitingTasks.iterator();
        while (it.hasNext()) {
            target = it.next();
            if (target != null) {
                if (getTaskId(target) != null && taskId.equals(getTaskId(target)))
                    return target;
            }
        }
        return null;
    }

    /**
     * Returns the live runningTasks list, not a copy, or null when nothing runs. Callers should
     * not change it, and it can change after the lock is released.
     */
    @Override
    public synchronized List<TaskGroup<B>> getCurrentTasks() {
        return runningTasks == null || runningTasks.isEmpty() ? null : runningTasks;
    }

    public synchronized void removeTasks(List<TaskGroup<B>> target) {
        if (target != null && target.size() != 0) {
            for (TaskGroup<B> aTarget : target) {
                removeTask(aTarget);
            }
        }
    }

    /**
     * Aborts the group's DownloadTask and takes the group out of whichever list holds it. Then it
     * refills through fillQueue when autoStart is on and a slot is free. Listeners hear
     * onQueueChanged only when fillQueue returns false, which happens only on an exception, and
     * nothing runs.
     */
    public synchronized void removeTask(TaskGroup<B> task) {
        if (task != null) {
            // 如果当前处于执行任务, 为空表示当前还没有开始
            if (task.queue != null) {
                Logger.debug("XConcurrentMgrImpl", "removeTask mTask is not null and abort it!");
                task.queue.abort();
                task.queue = null;
            }

            if (runningTasks != null) {
                if (runningTasks.contains(task)) {
                    runningTasks.remove(task);
                } else {
                    waitingTasks.remove(task);
                }
                // 从队列中移除后, 如果当前任务数量<2, 自动执行真正继续
                if (runningTasks.size() < 2) {
                    Logger.debug("XConcurrentMgrImpl", "currentExecuted has removed!!");
                    if (autoStart) { // 自动, 再次填满
                        Logger.debug("XConcurrentMgrImpl", "XConcurrentMgrImplremoveTask contains currentExecuted and mAuto is true!");
                        if (!this.fillQueue()) {
                            working = false;
                            if (runningTasks.isEmpty()) {
                                for (TaskListener<B> listener : listeners) {
                                    if (listener != null) {
                                        listener.onQueueChanged();
                                    }
                                }
                            }
                            Logger.debug("XConcurrentMgrImpl", "XConcurrentMgrImplremoveTask contains currentExecuted auto next task fail!");
                        } else {
                            Logger.debug("XConcurrentMgrImpl", "XConcurrentMgrImplremoveTask contains currentExecuted auto next task success!");
                        }
                    }
                }
            }
        }
    }

    // 删除 共同点: 已经在任务队列中, 内存中
    @Override
    public synchronized void removeTasksById(List<String> ids) {
        // Ids not found are skipped, and all lookups happen before the first removal. A duplicated
        // id yields the same group twice; the second removal finds it in neither list but can
        // still set off a refill.
        if (ids != null && ids.size() != 0) {
            List<TaskGroup<B>> removes = new ArrayList<TaskGroup<B>>();
            for (String id : ids) {
                TaskGroup<B> task = findTask(id);
                if (task != null) {
                    removes.add(task);
                }
            }
            this.removeTasks(removes);
        }
    }

    /**
     * A group's name is its identity for every lookup and duplicate check; a null group has no id.
     */
    public String getTaskId(TaskGroup<B> group) {
        return group != null ? group.getName() : null;
    }

    /**
     * Takes a group whose DownloadTask has ended. A group that is not running stays in or goes
     * back to waiting only when finishNextTime is set and its priority is 0; otherwise it leaves
     * waiting. A running group frees its slot, drops its DownloadTask and may start the next
     * priority-0 group.
     */
    public synchronized void notifyTaskFinished(TaskGroup<B> task, boolean finishNextTime) {
        // 需要判断当前任务是否在current中
        Logger.debug("XConcurrentMgrImpl", "notifyTaskFinished start");
        if (task != null) {
            if (!runningTasks.contains(task)) {
                Logger.debug("XConcurrentMgrImpl", "notifyTaskFinished finsh task is not currenttask : " + finishNextTime + " : " + task.getPriority());
                // Example: finishNextTime true with priority 0 puts the group at the tail of
                // waiting, while the same flag with priority 1 removes it from waiting.
                if (finishNextTime && task.getPriority() == 0) {
                    if (!waitingTasks.contains(task)) {
                        waitingTasks.offer(task);
                    }
                } else {
                    waitingTasks.remove(task);
                }
            } else {
                // 1 从容器中移除本任务
                if (runningTasks.contains(task)) {
                    runningTasks.remove(task);
                }
                task.queue = null;

                // A priority-2 group is not put back, whatever finishNextTime says; any other
                // priority is, when the flag is set.
                if (finishNextTime && task.getPriority() != 2) {
                    if (!waitingTasks.contains(task)) {
                        Logger.debug("XConcurrentMgrImpl", "task is no complement add back to todoQueue");
                        waitingTasks.offer(task);
                    }
                }

                // 2 当前任务结束, 查看是否自动执行下一个任务
                if (working && autoStart) { // 自动, 下一个任务继续自动执行,  用户手动关闭整个过程时, 首先设置为false
                    // 如果还有很多任务, 则执行下一个任务
                    TaskGroup<B> nextTask = pollNextTask(0);
                    if (nextTask != null) {
                        Logger.debug("XConcurrentMgrImpl", "notifyTaskFinished auto start next task");
                        // Only this one group is started, even when both slots are free. The group
                        // just re-queued can be the one picked if it is the first priority-0
                        // entry. It goes back to waitingTasks, where startTask finds it.
                        waitingTasks.add(nextTask);
                        startTask(nextTask.getName());
                    } else {
                        Logger.debug("XConcurrentMgrImpl", "notifyTaskFinished find next task =null");
                        // No priority-0 group could be taken, either because none waits or because
                        // interceptor held it back. working is cleared, and listeners get
                        // onQueueEmpty if waiting is empty and onQueueChanged otherwise.
                        working = false;
                        if (waitingTasks.size() == 0) {
                            for (TaskListener<B> listener : listeners) {
                                if (listener != null) {
                                    listener.onQueueEmpty();
                                }
                            }
                        } else {
                            for (TaskListener<B> listener : listeners) {
                                if (listener != null) {
                                    listener.onQueueChanged();
                                }
                            }
                        }
                    }
                } else {
                    Logger.debug("XConcurrentMgrImpl", "notifyTaskFinished not auto start next task");
                    // Without auto-start, working is left unchanged and only an empty runningTasks
                    // is reported.
                    if (runningTasks.isEmpty()) {
                        for (TaskListener<B> listener : listeners) {
                            if (listener != null) {
                                listener.onQueueChanged();
                            }
                        }
                    }
                }

            }
        }
    }
}
