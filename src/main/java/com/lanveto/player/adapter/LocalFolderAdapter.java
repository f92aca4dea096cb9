/*
 * Backs a list of LocalFileItemModel folders, with each row showing the folder name and a count
 * formatted by a category-specific string. Selection is a SparseArray keyed by position, and
 * selectAll, toggleSelection and clearSelection each report the new size to the
 * SelectionCountListener. One row can be highlighted: its texts take the highlight color only
 * while highlighted is true and highlightPosition matches that row. Only some setters redraw, so
 * callers of setHighlightPosition, setSelectionMode and clearSelection must refresh the list
 * themselves.
 */
package com.lanveto.player.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.model.LocalFileItemModel;
import com.lanveto.utorrent.R;
import com.lanveto.utorrent.SelectionCountListener;

import java.util.List;

public class LocalFolderAdapter extends BaseAdapter {

    private Context context;
    private String category;
    private List<LocalFileItemModel> folders;

    /**
     * Must be non-null, because every selection change calls it without a check.
     */
    private SelectionCountListener selectionListener;
    private boolean selectionMode;
    private SparseArray<Object> selectedItems = new SparseArray<Object>();

    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int highlightPosition = -1;
    private boolean highlighted = false;

    public LocalFolderAdapter(Context context, String category, SelectionCountListener listener) {
        // Keeps the application context, which is also used to inflate rows and to read strings
        // and colors.
        this.context = context.getApplicationContext();
        this.category = category;
        this.selectionListener = listener;
    }

    public void selectAll() {
        for (int i = 0; i < getCount(); i++) {
            selectedItems.put(i, getItem(i));
        }
        notifyDataSetChanged();
        // Reports the count after filling, so 5 folders report 5.
        selectionListener.onSelectionCountChanged(selectedItems.size());
    }

    public void setHighlightPosition(int position) {
        this.highlightPosition = position;
    }

    /**
     * Removes a selected position or adds an unselected one, then redraws and reports the new
     * count.
     */
    public void toggleSelection(int position, LocalFileItemModel item) {
        if (selectedItems != null) {
            if (selectedItems.get(position) != null) {
                selectedItems.remove(position);
            } else {
                selectedItems.put(position, item);
            }
            notifyDataSetChanged();
            selectionListener.onSelectionCountChanged(selectedItems.size());
        }
    }

    public void setFolders(List<LocalFileItemModel> newFolders) {
        this.folders = newFolders;
        notifyDataSetChanged();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        notifyDataSetChanged();
    }

    /**
     * Reports 0 but does not redraw, so the check icons stay until the list is refreshed.
     */
    public void clearSelection() {
        selectedItems.clear();
        selectionListener.onSelectionCountChanged(selectedItems.size());
    }

    /**
     * Does not redraw; the new mode shows on the next getView.
     */
    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
    }

    public int getHighlightPosition() {
        return highlightPosition;
    }

    public List<LocalFileItemModel> getFolders() {
        return folders;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public SparseArray<Object> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View contentView = view;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.cl, viewGroup, false);
        }
        FolderViewHolder holder;
        if (contentView.getTag() instanceof FolderViewHolder) {
            holder = (FolderViewHolder) contentView.getTag();
        } else {
            holder = new FolderViewHolder();
            holder.thumbnail = (ImageView) contentView.findViewById(R.id.jt);
            holder.checkBox = (ImageView) contentView.findViewById(R.id.js);
            holder.nameText = (TextView) contentView.findViewById(R.id.ju);
            holder.countText = (TextView) contentView.findViewById(R.id.jv);
            contentView.setTag(holder);
        }
        // setup data
        LocalFileItemModel folder = folders.get(i);
        holder.nameText.setText(folder.getFolderName());
        // Picks the count format by category; any other category leaves format at 0, which
        // getString cannot resolve.
        int format = 0;
        if (category.equals("video_category")) {
            format = R.string.c_;
        } else if (category.equals("music_category")) {
            format = R.string.hg;
        } else if (category.equals("torrent_category")) {
            format = R.string.hh;
        }
        // The folder's video count fills the format for every category.
        holder.countText.setText(context.getString(format,
                folder.getVideoCount()));

        // Both conditions are needed: with highlightPosition 2, row 2 is colored only while
        // highlighted is true.
        holder.nameText.setTextColor(highlightPosition == i && highlighted ?
                context.getResources().getColor(R.color.cq) : context.getResources().getColor(R.color.b3));
        holder.countText.setTextColor(highlightPosition == i && highlighted ?
                context.getResources().getColor(R.color.cq) : context.getResources().getColor(R.color.b3));

        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // Selection is read by position, so it stays with positions if the folders are replaced.
        boolean selected = selectedItems.get(i) != null;
        holder.checkBox.setImageResource(selected ? R.mipmap.a3 : R.mipmap.a2);

        return contentView;
    }
}
