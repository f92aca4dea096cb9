/*
 * Holds the task list shown by the downloading screen, plus a separate list of selected tasks, and
 * binds each row through a DownloadItemHolder. setTasks replaces the list and sorts it by the
 * stored sort preference, and sorting notifies the list view. selectTask and toggleTask check
 * contains before adding, and each selection change reports the new count to the fragment's badge.
 * Leaving selecting mode clears the selection without updating the badge or notifying the list.
 */
package com.lanveto.utorrent;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanveto.download.task.ActiveTimeComparator;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.NameComparator;
import com.lanveto.download.task.SizeComparator;
import com.lanveto.util.PreferenceStore;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DownloadListAdapter extends BaseAdapter {
    Activity activity;
    DownloadingFragment fragment;
    boolean selecting = false;
    private List<DownloadTask> allTasks;
    private List<DownloadTask> selectedTasks;

    public DownloadListAdapter(Activity activity, DownloadingFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        allTasks = new ArrayList<DownloadTask>();
        selectedTasks = new ArrayList<DownloadTask>();
    }

    public List<DownloadTask> getSelectedTasks() {
        return selectedTasks;
    }

    public int getCount() {
        return allTasks == null ? 0 : allTasks.size();
    }

    public Object getItem(int i) {
        return allTasks == null ? null : allTasks.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * A holder is created only when a row is inflated, but bindTask runs on every call because a
     * recycled row still carries its previous task.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.ar, null);
            DownloadItemHolder holder = new DownloadItemHolder(this);
            holder.initViews(position, convertView);
            convertView.setTag(holder);
        }

        DownloadItemHolder holder = (DownloadItemHolder) convertView.getTag();
        holder.bindTask(allTasks.get(position), selectedTasks, selecting);

        return convertView;
    }

    /**
     * Type 0 sorts by active time, 1 by name and 2 by size; any other value leaves the order
     * unchanged but still notifies the list.
     */
    public void sortTasks(int type) {
        if (type == 0) {
            Collections.sort(allTasks, new ActiveTimeComparator());
        } else if (type == 1) {
            Collections.sort(allTasks, new NameComparator());
        } else if (type == 2) {
            Collections.sort(allTasks, new SizeComparator());
        }

        notifyDataSetChanged();
    }

    public void selectTask(DownloadTask task) {
        if (task != null && !selectedTasks.contains(task)) {
            selectedTasks.add(task);
            fragment.setBadgeCount(selectedTasks.size());
        }
    }

    public void setTasks(List<DownloadTask> list) {
        Logger.error("DownloadMgrFragment", " setDatas : " + (list == null
                ? "null" : list.size()));
        if (list == null) {
            allTasks.clear();
            notifyDataSetChanged();
        } else {
            allTasks.clear();
            allTasks.addAll(list);
            // The preference defaults to 0, so with no stored choice tasks are sorted by active
            // time.
            int sort = PreferenceStore.getInstance().getInt("download_sort_list", 0);
            sortTasks(sort);
        }
    }

    /**
     * Rows show the new mode only after they are rebound, since this neither notifies the list nor
     * updates the badge.
     */
    public void setSelecting(boolean value) {
        selecting = value;
        if (!selecting)
            selectedTasks.clear();
    }

    /**
     * Adds the task if absent or removes it if present; for example with [A] selected, toggling A
     * leaves [] and sets the badge to 0.
     */
    public void toggleTask(DownloadTask task) {
        if (task != null) {
            if (selectedTasks.contains(task))
                selectedTasks.remove(task);
            else
                selectedTasks.add(task);
            fragment.setBadgeCount(selectedTasks.size());
        }
    }

    public boolean hasSelection() {
        // True only in selecting mode with at least one task selected.
        return (selecting && selectedTasks != null && selectedTasks.size() > 0);
    }

    public void deselectTask(DownloadTask task) {
        if (task != null && selectedTasks.contains(task)) {
            selectedTasks.remove(task);
            fragment.setBadgeCount(selectedTasks.size());
        }
    }

    public boolean isSelecting() {
        return selecting;
    }

    /**
     * Replaces the selection with every task currently in the list, in list order.
     */
    public void selectAll() {
        selectedTasks.clear();
        selectedTasks.addAll(allTasks);
        fragment.setBadgeCount(selectedTasks.size());
    }

    public void clearSelection() {
        selectedTasks.clear();
        fragment.setBadgeCount(selectedTasks.size());
    }
}
