/*
 * Binds one download task to the views of a list row and turns the row's clicks and checkbox
 * changes into calls on the owning DownloadListAdapter. The adapter creates one holder per
 * inflated row and calls initViews once, then calls bindTask each time the row shows a task.
 * bindTask refreshes the task's torrent info, then sets the checkbox and action button for the
 * current mode, the size and progress texts, and a state-dependent status text and action icon.
 * While the adapter is selecting, clicks do nothing; otherwise a row click asks the fragment for
 * task info and an action-button click hands the task to the fragment's status handler.
 */
package com.lanveto.utorrent;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveto.download.dialog.StringUtil;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TorrentInfo;

import java.util.List;

class DownloadItemHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    final DownloadListAdapter owner;
    public View itemView;
    public RelativeLayout clickArea;
    public CheckBox checkBox;
    public ImageView statusIcon, thumbnail, actionButton;
    public TextView nameText, sizeText, progressText, statusText, speedText;
    public ProgressBar progressBar;
    /**
     * Task most recently bound to this row; the click and checkbox listeners act on it, so it is
     * set before the checkbox listener is reattached in bindTask.
     */
    public DownloadTask task;

    DownloadItemHolder(DownloadListAdapter adapter) {
        owner = adapter;
    }

    private TorrentInfo buildDetail(DownloadTask downloadTask) {
        TorrentInfo info = new TorrentInfo();
        // Rebuilt on every bind, replacing the task's torrentInfo with the file list stored for
        // its albumId. Needs recordOperator, which is set in onViewCreated.
        info.files = owner.fragment.recordOperator.getTorrents(downloadTask.albumId);
        return info;
    }

    /**
     * Looks up the row's child views once per inflated row and must run before bindTask, which
     * dereferences every one of these fields.
     */
    public void initViews(int index, View rowView) {
        itemView = rowView.findViewById(R.id.ey);
        statusIcon = (ImageView) rowView.findViewById(R.id.ez);
        thumbnail = (ImageView) rowView.findViewById(R.id.f0);
        nameText = (TextView) rowView.findViewById(R.id.f3);
        sizeText = (TextView) rowView.findViewById(R.id.f4);
        progressText = (TextView) rowView.findViewById(R.id.f6);
        statusText = (TextView) rowView.findViewById(R.id.f7);
        progressBar = (ProgressBar) rowView.findViewById(R.id.f9);
        speedText = (TextView) rowView.findViewById(R.id.f8);
        actionButton = (ImageView) rowView.findViewById(R.id.f_);
        clickArea = (RelativeLayout) rowView.findViewById(R.id.f2);
        checkBox = (CheckBox) rowView.findViewById(R.id.fa);
    }

    public void bindTask(DownloadTask downloadTask, List<DownloadTask> selectedTasks, boolean selecting) {
        downloadTask.torrentInfo = buildDetail(downloadTask);

        task = downloadTask;
        checkBox.setVisibility(selecting ? View.VISIBLE : View.GONE);
        actionButton.setVisibility(selecting ? View.GONE : View.VISIBLE);
        // In selecting mode the row itself takes no clicks, so selection changes come only through
        // the checkbox.
        if(selecting)
            itemView.setClickable(false);
        else {
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        if(task.torrentInfo != null) {
            if(task.torrentInfo.hasVideo())
                statusIcon.setImageResource(R.mipmap.dc);
            else
                statusIcon.setImageResource(R.mipmap.db);
        }

        // The listener is detached while the checked state is set so that restoring a recycled
        // row's state does not call selectTask or deselectTask on the adapter; it is reattached
        // afterwards.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selectedTasks.contains(task));
        checkBox.setOnCheckedChangeListener(this);

        // A negative total shows as 0, and the downloaded size is clamped into the range 0 to
        // total; for example total 100 with 150 downloaded shows 100/100, and total -5 shows 0/0.
        long totalSize = Math.max(0, task.totalSize);
        long downSize = Math.min(Math.max(0, task.getDownloadedSize()), totalSize);
        // The cast drops the fraction, so a progress of 42.9 draws the bar at 42.
        int percentage = (int) task.progress;

        String speed = StringUtil.formatSize(task.finishTime) + "/s";
        String progress = StringUtil.formatSize(downSize) + "/"
                + StringUtil.formatSize(totalSize);
        nameText.setText(StringUtil.emptyIfNull(task.getBaseName()));
        progressText.setText(StringUtil.emptyIfNull(progress));
        progressBar.setProgress(percentage);
        speedText.setVisibility(View.INVISIBLE);

        // Outside selecting mode the button starts hidden and each state case below re-shows it if
        // needed; in selecting mode it stays GONE from the earlier visibility call.
        if(!selecting)
            actionButton.setVisibility(View.INVISIBLE);
        actionButton.setOnClickListener(this);

        // A state without a case keeps the hidden button and leaves statusText and the button icon
        // as the recycled row last set them.
        switch (task.state) {
            case WAITING:
            case PAUSING:
                speedText.setVisibility(View.INVISIBLE);
                if(!selecting)
                    actionButton.setVisibility(View.VISIBLE);
                speedText.setText("");
                statusText.setText(R.string.c0);
                actionButton.setImageResource(R.drawable.au);
                break;
            case DEFAULT:
            case STARTING:
                speedText.setVisibility(View.INVISIBLE);
                if(!selecting)
                    actionButton.setVisibility(View.VISIBLE);
                speedText.setText("");
                statusText.setText(R.string.c1);
                actionButton.setImageResource(R.drawable.aw);
                break;
            case DOWNLOADING:
                speedText.setVisibility(View.VISIBLE);
                if(!selecting)
                    actionButton.setVisibility(View.VISIBLE);
                speedText.setText(speed);
                statusText.setText(R.string.by);
                actionButton.setImageResource(R.drawable.as);
                break;
            // The icon is not changed here because the button is hidden in this state.
            case FINISHED:
                speedText.setVisibility(View.INVISIBLE);
                if(!selecting)
                    actionButton.setVisibility(View.INVISIBLE);
                speedText.setText("");
                statusText.setText(R.string.bx);
                break;
            case FAILED:
                speedText.setVisibility(View.VISIBLE);
                if(!selecting)
                    actionButton.setVisibility(View.VISIBLE);
                speedText.setText("");
                statusText.setText(R.string.bz);
                actionButton.setImageResource(R.drawable.au);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked)
            owner.selectTask(task);
        else
            owner.deselectTask(task);
    }

    @Override
    public void onClick(View view) {
        // Both the row and the action button share this listener, so the view id tells them apart.
        if(!owner.selecting) {
            if (view.getId() == R.id.ey) {
                owner.fragment.requestTaskInfo(task);
            } else if(view.getId() == R.id.f_) {
                // The string returned by the fragment's handler replaces the row's speed text.
                String speed = DownloadingFragment.handleStatusClick(owner.activity, task);
                speedText.setText(speed);
            }
        }
    }
}
