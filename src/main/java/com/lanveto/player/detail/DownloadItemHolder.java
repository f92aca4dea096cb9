/*
 * Binds one file of a torrent to a list row and reacts to taps on it. bindViews must run first to
 * look up the row's views. bind then stores the file in item, fills in the name, size and type
 * icon, restores the checkbox from the adapter's selection list and ends in updateProgress. Taps
 * on the row, the checkbox and the play button all arrive at onClick, which either toggles the
 * file's selection through the adapter or opens the file.
 */
package com.lanveto.player.detail;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveto.config.PlaybackHelper;
import com.lanveto.download.dialog.StringUtil;
import com.lanveto.download.task.FileType;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.sniffer.TorrentPlayer;
import com.lanveto.util.CommonUtils;
import com.lanveto.utorrent.R;

import java.util.List;

class DownloadItemHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout itemLayout;
    private ImageView thumbnail;
    private ImageView playButton;
    private CheckBox checkBox;
    private TextView nameText;
    private TextView sizeText;
    private TextView percentText;
    final TorrentAdapter adapter;

    TorrentFile item;

    DownloadItemHolder(TorrentAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Finished files go to PlaybackHelper with the fragment's task. Any other file goes to
     * TorrentPlayer.removeOtherTasksAndPlay together with the adapter's torrent.
     */
    private void openItem() {
        // a progress of 1000 or more means the file is fully downloaded
        if (item.progress >= 1000) {
            PlaybackHelper.playDownloadedItem(this.adapter.fragment.getActivity(), item,
                    this.adapter.fragment.task);
        } else {
            TorrentPlayer.removeOtherTasksAndPlay(this.adapter.fragment.getActivity(),
                    this.adapter.fragment.task, adapter.torrent, item);
        }
    }

    /**
     * Only a selected file shows its real percentage and gets a clickable row. Once it reaches 100
     * percent, the checkbox is disabled so the finished file can't be deselected. An unselected
     * file always shows 0.0%, and its row ignores taps.
     */
    public void updateProgress(int progress) {
        double percent = item.toPercent(progress);
        if (checkBox.isChecked()) {
            percentText.setText(percent + "%");
            itemLayout.setOnClickListener(this);
            if (percent >= 100) {
                checkBox.setEnabled(false);
            } else {
                checkBox.setEnabled(true);
            }
        } else {
            itemLayout.setOnClickListener(null);
            checkBox.setEnabled(true);
            percentText.setText("0.0%");
        }
    }

    public void bindViews(int pos, View view) {
        itemLayout = (LinearLayout) view.findViewById(R.id.ed);
        thumbnail = (ImageView) view.findViewById(R.id.ee);
        nameText = (TextView) view.findViewById(R.id.ei);
        sizeText = (TextView) view.findViewById(R.id.ej);
        percentText = (TextView) view.findViewById(R.id.ek);
        playButton = (ImageView) view.findViewById(R.id.eh);
        checkBox = (CheckBox) view.findViewById(R.id.eg);
    }

    public void bind(TorrentFile item, List<TorrentFile> selectedItems) {
        this.item = item;
        // A negative size is clamped to 0 before it is formatted.
        long fileSize = Math.max(0, item.fileSize);
        sizeText.setText(StringUtil.formatSize(fileSize));
        nameText.setText(item.path);

        if (item.fileType == FileType.VideoType) {
            thumbnail.setImageResource(R.mipmap.i);
        } else if (item.fileType == FileType.SubTitlesType) {
            thumbnail.setImageResource(R.mipmap.h);
        } else if (item.fileType == FileType.MusicType) {
            thumbnail.setImageResource(R.mipmap.d7);
        } else if (item.fileType == FileType.TextType) {
            thumbnail.setImageResource(R.mipmap.d9);
        } else if (item.fileType == FileType.PictureType) {
            thumbnail.setImageResource(R.mipmap.d8);
        } else {
            thumbnail.setImageResource(R.mipmap.g);
        }
        boolean selected = selectedItems.contains(item);
        percentText.setVisibility(View.VISIBLE);
        // The listener is cleared before setChecked, so restoring the saved state on a recycled
        // row does not fire onCheckedChanged and toggle the selection again. User taps reach
        // onClick instead.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selected);
        checkBox.setOnClickListener(this);
        // The play button appears only for a selected video file.
        if (item.fileType == FileType.VideoType && checkBox.isChecked()) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(this);
        } else {
            playButton.setVisibility(View.INVISIBLE);
        }
        updateProgress((int) item.progress);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.toggleSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.eh) {
            openItem();
        } else if (v.getId() == R.id.eg) {
            // The checkbox is set to whatever toggleSelected returns, so it mirrors the adapter's
            // selection state rather than the tap itself.
            checkBox.setChecked(adapter.toggleSelected(item));
        } else if (v.getId() == R.id.ed) {
            // Video and music rows take the same route as the play button. For every other type,
            // the file path is saveDir and item.path joined as plain strings, with no separator
            // added.
            if (item.fileType == FileType.VideoType || item.fileType == FileType.MusicType)
                openItem();
            else {
                // other file types are opened directly from the save path
                CommonUtils.openFile(adapter.context, this.adapter.fragment.task.saveDir + item.path);
            }
        }
    }
}
