/*
 * Backs a list of FileItem rows whose layout and thumbnail depend on the category string given at
 * construction. Selection is kept in a SparseArray keyed by list position, independent of
 * selectionMode, which only decides whether the check icons are drawn. Every setter and selection
 * change calls notifyDataSetChanged so the list redraws. getView reads items, selectedItems and
 * selectionMode to fill each row.
 */
package com.lanveto.player.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.util.AppGlobals;
import com.lanveto.utorrent.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldevik.model.FileItem;

import java.io.File;
import java.util.List;

public class LocalFileAdapter extends BaseAdapter {

    private Context context;
    private String category;
    private List<FileItem> items;

    private boolean selectionMode;
    /**
     * Keys are row positions, and setItems does not clear this, so marks stay with positions
     * rather than with items.
     */
    private SparseArray<Object> selectedItems = new SparseArray<Object>();

    public LocalFileAdapter(Context context, String category) {
        this.context = context;
        this.category = category;
    }

    public List<FileItem> getItems() {
        return items;
    }

    public void toggleSelection(int position, FileItem item) {
        if (selectedItems != null) {
            // A position that is already present is removed, otherwise it is added, so two calls
            // on the same row cancel out.
            if (selectedItems.get(position) != null) {
                selectedItems.remove(position);
            } else {
                selectedItems.put(position, item);
            }
            notifyDataSetChanged();
        }
    }

    public void setItems(List<FileItem> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Marks every current position; on an empty or unset list nothing is added.
        for (int i = 0; i < getCount(); i++) {
            selectedItems.put(i, getItem(i));
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public SparseArray<Object> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getCount() {
        // An unset list counts as empty, so no rows are requested before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Assumes setItems has been called, because items is read directly.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View contentView = view;
        if (contentView == null) {
            // The layout is picked only when inflating, and recycled views keep theirs; this holds
            // because an adapter's category never changes.
            if (category.equals("video_category")) {
                contentView = LayoutInflater.from(context).inflate(R.layout.aq, viewGroup, false);
            } else {
                contentView = LayoutInflater.from(context).inflate(R.layout.b6, viewGroup, false);
            }
        }

        FileViewHolder holder;
        // Reuses the holder stored as the view's tag, or builds one and stores it, so findViewById
        // runs once per view.
        if (contentView.getTag() instanceof FileViewHolder) {
            holder = (FileViewHolder) contentView.getTag();
        } else {
            holder = new FileViewHolder();
            holder.thumbnail = (ImageView) contentView.findViewById(R.id.et);
            holder.checkBox = (ImageView) contentView.findViewById(R.id.es);
            holder.nameText = (TextView) contentView.findViewById(R.id.eu);
            holder.pathText = (TextView) contentView.findViewById(R.id.ew);
            holder.infoText = (TextView) contentView.findViewById(R.id.ev);

            contentView.setTag(holder);
        }
        // setup data
        FileItem item = items.get(i);
        if (category.equals("music_category")) {
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
            holder.thumbnail.setImageResource(R.mipmap.d7);
        } else if (category.equals("torrent_category") ) {
            holder.thumbnail.setImageResource(R.mipmap.f);
        } else {

            if (!TextUtils.isEmpty(item.getThumbnail())) {
                ImageLoader.getInstance().displayImage(item.getThumbnail(),holder.thumbnail, AppGlobals.getImageOptions());
            } else {
                String decodeUriString = Uri.decode(Uri.fromFile(new File(item.getPath())).toString());
                ImageLoader.getInstance().displayImage(decodeUriString,holder.thumbnail, AppGlobals.getImageOptions());
            }
        }
        // Shows the name without its extension, so clip.mp4 gives clip; a name with no dot makes
        // lastIndexOf return -1 and substring throw.
        holder.nameText.setText(
                item.getName().substring(0, item.getName().lastIndexOf(".")));
        // Keeps the folder part with its trailing slash: /sdcard/Movies/clip.mp4 gives
        // /sdcard/Movies/.
        holder.pathText.setText(
                item.getPath().substring(0, item.getPath().lastIndexOf("/") + 1));
        // Shows the extension and then the detail, for example "mp4 / " followed by the item's
        // detail.
        holder.infoText.setText(
                item.getName().substring(item.getName().lastIndexOf(".") + 1) + " / " + item.getDetail());

        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // The selection icon is set from selectedItems even when the check box is hidden.
        boolean selected = selectedItems.get(i) != null;
        holder.checkBox.setImageResource(selected ? R.mipmap.a3 : R.mipmap.a2);

        return contentView;
    }
}
