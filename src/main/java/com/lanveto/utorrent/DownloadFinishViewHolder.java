/*
 * Fills one row of the finished-downloads list and handles its checkbox and tap. bind shows the
 * task's name, size and file count and mirrors the shared selection list in the checkbox. It also
 * picks the icon and enables the tap area only when the task's listed file indexes include a
 * video. Checkbox changes go back to the adapter's selectItem and deselectItem. A tap outside edit
 * mode collects the playable listed files and plays one directly or lets the user pick from a
 * list.
 */
package com.lanveto.utorrent;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.config.PlaybackHelper;
import com.lanveto.dialog.DialogHolder;
import com.lanveto.download.dialog.StringUtil;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.download.task.TorrentInfo;
import com.daldevik.helper.FileTypeUtil;

import java.util.ArrayList;
import java.util.List;

class DownloadFinishViewHolder implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    View clickArea;
    TextView nameView;
    TextView infoView;
    CheckBox checkBox;
    ImageView iconView;
    public DownloadTask item;
    final DownloadFinishAdapter adapter;

    DownloadFinishViewHolder(DownloadFinishAdapter adapter){
        this.adapter=adapter;
    }
    private boolean hasMatchingFiles(DownloadTask original, TorrentInfo torrentInfo) {
        boolean hasMatch = false;
        if (torrentInfo != null) {
            // infoUrl is read as semicolon-separated file indexes, so "0;;3" gives [0, -1, 3]:
            // empty parts become -1, trailing empty parts are dropped by split, and non-numeric
            // text makes parseInt throw.
            String[] indexTexts = original.infoUrl.split(";");
            int[] indexes = new int[indexTexts.length];
            int j = 0;
            while (j < indexes.length) {
                if (TextUtils.isEmpty(indexTexts[j])) {
                    indexes[j] = -1;
                } else {
                    indexes[j] = Integer.parseInt(indexTexts[j]);
                }
                j++;
            }
            List<TorrentFile> list = new ArrayList();
            for (TorrentFile f : torrentInfo.files) {
                if (containsValue(indexes, f.index)) {
                    list.add(f);
                }
            }
            // Only files whose index is listed take part in the video check, and the result drives
            // the icon and whether taps are handled.
            if (TorrentInfo.containsVideo(list)) {
                hasMatch = true;
            }
        }
        return hasMatch;
    }

    /**
     * A linear scan; an empty array never matches.
     */
    private boolean containsValue(int[] values, int value) {
        boolean in = false;
        for (int item : values) {
            if (item == value) {
                in = true;
                break;
            }
        }
        return in;
    }

    private void openItem(final DownloadTask item) {
        final List<TorrentFile> files = getPlayableFiles(item);
        // Nothing happens when no listed file is playable. This can occur even on a row whose tap
        // area is active, because that row was enabled by the video check instead.
        if (files != null && !files.isEmpty()) {
            int size = files.size();
            // A single file plays at once; with several, the paths are shown and the tapped
            // position indexes back into the same files list.
            if (size == 1) {
                PlaybackHelper.playDownloadedItem(adapter.fragment.getActivity(), files.get(0), this.item);
            } else {
                String[] paths = new String[size];
                for (int i = 0; i < size; i++) {
                    paths[i] = files.get(i).path;
                }


                DialogHolder.getDialogHelper().showListDialog(adapter.activity, adapter.activity.getString(R.string.a8), paths, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PlaybackHelper.playDownloadedItem(adapter.fragment.getActivity(), files.get(which), DownloadFinishViewHolder.this.item);
                    }
                });
            }
        }
    }
    private List<TorrentFile> getPlayableFiles(DownloadTask original) {
        // Returns null when the task has no torrent info or no files; otherwise it returns a
        // possibly empty list of files that are both playable by path and listed in infoUrl.
        List<TorrentFile> list = null;
        if (original.torrentInfo != null) {
            List<TorrentFile> files = original.torrentInfo.files;
            if (files != null && !files.isEmpty()) {
                String[] indexTexts = original.infoUrl.split(";");
                int[] indexes = new int[indexTexts.length];
                int i = 0;
                while (i < indexes.length) {
                    if (TextUtils.isEmpty(indexTexts[i])) {
                        indexes[i] = -1;
                    } else {
                        indexes[i] = Integer.parseInt(indexTexts[i]);
                    }
                    i++;
                }
                list = new ArrayList();
                int size = files.size();
                for (i = 0; i < size; i++) {
                    if (FileTypeUtil.isPlayable(files.get(i).path) && containsValue(indexes, files.get(i).index)) {
                        list.add(files.get(i));
                    }
                }
            }
        }
        return list;
    }

    public void initViews(int i,View view) {
        clickArea=view.findViewById(R.id.ey);
        nameView=(TextView)view.findViewById(R.id.fk);
        infoView=(TextView)view.findViewById(R.id.fl);
        checkBox=(CheckBox)view.findViewById(R.id.fa);
        iconView=(ImageView)view.findViewById(R.id.ez);


    }

    public void bind(DownloadTask item,List<DownloadTask> selectedItems,boolean editMode) {
        this.item=item;
        if (!hasMatchingFiles(item,item.torrentInfo)) {
            iconView.setImageResource(R.mipmap.db);
            clickArea.setOnClickListener(null);
        } else {
            iconView.setImageResource(R.mipmap.dc);
            clickArea.setOnClickListener(this);
        }
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The listener is detached while the checkbox is set from the selection list, so rebinding
        // a recycled row does not call selectItem or deselectItem.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selectedItems != null && selectedItems.contains(item));
        checkBox.setOnCheckedChangeListener(this);

        String name = StringUtil.emptyIfNull(item.getBaseName());
        nameView.setText(name);

        // Negative sizes are shown as 0.
        String size = StringUtil.formatSize(Math.max(0, item.totalSize));

        // The file count is 0 when the task has no torrent info.
        infoView.setText(size + " " + " " + adapter.activity.getString(R.string.h7, new Object[]{Integer.valueOf(this.item.torrentInfo == null ? 0 : this.item.torrentInfo.files.size())}));

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The adapter ignores duplicates and tasks not in the selection, so only real changes
        // update the badge.
        if(isChecked){
           adapter.selectItem(item);
        }else{
            adapter.deselectItem(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the row area open files only outside edit mode.
        if(!adapter.editMode){
            if(v.getId()== R.id.ey){
                openItem(item);
            }
        }
    }
}
