/*
 * Shows a torrent's files in a checkable list and tracks which of them the user has chosen. The
 * selection starts as the files whose paths FileTypeUtil reports as supported. toggleSelection,
 * selectAll and clearSelection change it and then ask the list to redraw, so getView re-derives
 * each row's checkbox from the selection. Callers read the choice back with getSelectedCount or
 * getSelectedFiles.
 */
package com.lanveto.torrent.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.download.dialog.CollectionUtils;
import com.lanveto.download.task.FileType;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.utorrent.R;
import com.daldevik.helper.FileTypeUtil;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Shared with the caller, not copied; rows and selectAll read it directly.
     */
    private List<TorrentFile> files;

    /**
     * Membership checks and removal rely on TorrentFile.equals.
     */
    private List<TorrentFile> selectedFiles;

    public FileListAdapter(Context context, List<TorrentFile> files) {
        this.context = context;
        this.files = files;
        selectedFiles = new ArrayList<>();
        List<TorrentFile> supported = filterSupported(files);
        if (supported != null) {
            selectedFiles.addAll(supported);
        }
    }

    private List<TorrentFile> filterSupported(List<TorrentFile> torrentFiles) {
        List<TorrentFile> result = null;
        // A null or empty list yields null rather than an empty list, and the constructor then
        // leaves the selection empty.
        if (!CollectionUtils.isEmpty(torrentFiles)) {
            result = new ArrayList<>();
            for (TorrentFile file : torrentFiles) {
                if (FileTypeUtil.isSupported(file.path)) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    public int getSelectedCount() {
        return selectedFiles.size();
    }

    /**
     * For example, with three files selected, toggling one of them leaves two, and toggling it
     * again brings back three.
     */
    public void toggleSelection(TorrentFile torrentFile) {
        if (selectedFiles.contains(torrentFile)) {
            selectedFiles.remove(torrentFile);
        } else {
            selectedFiles.add(torrentFile);
        }
        notifyDataSetChanged();
    }

    public List<TorrentFile> getSelectedFiles() {
        // Returns the live list, so changes by the caller alter the adapter's selection and the
        // checkboxes at the next redraw.
        return selectedFiles;
    }

    public void selectAll() {
        selectedFiles.clear();
        // Selects every file, including those the constructor skipped as unsupported.
        selectedFiles.addAll(files);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.az, parent, false);
        }

        if (convertView.getTag() instanceof FileViewHolder) {
            viewHolder = (FileViewHolder) convertView.getTag();
        } else {
            viewHolder = new FileViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.fm);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.fn);
            viewHolder.sizeView = (TextView) convertView.findViewById(R.id.fo);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.fa);
        }

        TorrentFile torrentFile = files.get(position);

        // The icon is chosen by file type, with a generic icon for any other type.
        if (torrentFile.fileType == FileType.VideoType) {
            viewHolder.iconView.setImageResource(R.mipmap.i);
        } else if (torrentFile.fileType == FileType.SubTitlesType) {
            viewHolder.iconView.setImageResource(R.mipmap.h);
        } else if (torrentFile.fileType == FileType.MusicType) {
            viewHolder.iconView.setImageResource(R.mipmap.d7);
        } else if (torrentFile.fileType == FileType.TextType) {
            viewHolder.iconView.setImageResource(R.mipmap.d9);
        } else if (torrentFile.fileType == FileType.PictureType) {
            viewHolder.iconView.setImageResource(R.mipmap.d8);
        } else {
            viewHolder.iconView.setImageResource(R.mipmap.g);
        }

        viewHolder.sizeView.setText(Formatter.formatFileSize(context, torrentFile.fileSize));
        viewHolder.nameView.setText(torrentFile.path);
        // Checkbox state comes only from the selection list, so a recycled row never keeps a
        // previous file's tick.
        viewHolder.checkBox.setChecked(selectedFiles.contains(torrentFile));

        return convertView;
    }
}
