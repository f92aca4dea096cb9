/*
 * Backs the finished-downloads list with two lists: the tasks shown in the ListView and the tasks
 * the user has selected in edit mode. The fragment feeds tasks in through setItems, which
 * reapplies the saved sort, and it switches edit mode. getView hands each row's task, the shared
 * selection list and the edit flag to a DownloadFinishViewHolder, whose checkbox calls back into
 * selectItem and deselectItem. Selection changes made through select, deselect, toggle, selectAll
 * or clearSelection report the new count to the fragment's badge.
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

class DownloadFinishAdapter extends BaseAdapter {

    Activity activity;
    /**
     * The view holder's click handler reads this directly, so row taps open files only while it is
     * false.
     */
    boolean editMode = false;
    DownloadFinishFragment fragment;
    /**
     * Checked with contains and remove, so membership follows DownloadTask.equals; the same list
     * object is handed to every bound row.
     */
    private List<DownloadTask> selectedItems;
    private List<DownloadTask> items;

    public DownloadFinishAdapter(Activity activity,DownloadFinishFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    public List<DownloadTask> getSelectedItems() {
        return selectedItems;
    }

    /**
     * 0 sorts with ActiveTimeComparator, 1 with SizeComparator and 2 with NameComparator; any
     * other value keeps the current order but still refreshes the list.
     */
    public void sortItems(int sortType) {
        if (sortType == 0) {
            Collections.sort(items, new ActiveTimeComparator());
        } else if (sortType == 1) {
            Collections.sort(items, new SizeComparator());
        } else if (sortType == 2) {
            Collections.sort(items, new NameComparator());
        }
        notifyDataSetChanged();
    }

    public void selectItem(DownloadTask item) {
        if (item != null) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
                fragment.setBadgeCount(selectedItems.size());
            }
        }
    }

    public void setItems(List<DownloadTask> datas) {
        Logger.error("DownLoadFinishFragment", " setDatas : " + (datas == null ? "null" : datas.size()));
        // Null empties the list; otherwise the tasks are copied in and sorted by the type saved
        // under downfinish_sort_list (0 if unset), and sortItems does the notify.
        if (datas == null) {
            items.clear();
            notifyDataSetChanged();
        } else {
            items.clear();
            items.addAll(datas);
            int sortType = PreferenceStore.getInstance().getInt("downfinish_sort_list", 0);
            sortItems(sortType);
        }


    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode drops the selection without updating the badge; the fragment refreshes
        // the list afterwards.
        if (!editMode) {
            selectedItems.clear();
        }
    }

    public void toggleSelection(DownloadTask item) {
        if (item != null) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);

            }
            fragment.setBadgeCount(selectedItems.size());
        }
    }

    public boolean hasSelection() {
        // Returns false outside edit mode even when tasks remain in the selection list.
        return this.editMode && this.selectedItems != null && this.selectedItems.size() > 0;
    }

    public void deselectItem(DownloadTask item) {
        if (item != null) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
                fragment.setBadgeCount(selectedItems.size());
            }
        }
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    public void selectAll() {
        // Clearing first keeps each task in the selection only once, even if some were already
        // selected.
        selectedItems.clear();
        selectedItems.addAll(items);
        fragment.setBadgeCount(selectedItems.size());
    }

    public void clearSelection() {
        selectedItems.clear();
        fragment.setBadgeCount(selectedItems.size());
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null :items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a fresh row gets a new holder; a recycled row keeps the holder stored in its tag
        // and is simply rebound below.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.au, null);
            DownloadFinishViewHolder holder = new DownloadFinishViewHolder(this);
            holder.initViews(position, convertView);
            convertView.setTag(holder);
        }
        DownloadFinishViewHolder holder = (DownloadFinishViewHolder) convertView.getTag();
        holder.bind(items.get(position),selectedItems,editMode);

        return convertView;
    }
}
