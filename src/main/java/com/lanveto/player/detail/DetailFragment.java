/*
 * Shows one download task's details and the list of its torrent files. onViewCreated finds the
 * task from the "downinfo" argument, looks up the detail views and runs a TorrentLoader on a
 * worker pool. The loader's result comes back on updateHandler, which fills the TorrentAdapter and
 * applies the stored per-file progress. While resumed, messageHandler is the download controller's
 * handler, so task updates and network changes rebind the views through bindTask. TorrentAdapter
 * calls back into updateProgress, setPlayIcon and addTorrentTasks when the user changes which
 * files are selected.
 */
package com.lanveto.player.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanveto.download.DownloadManager2;
import com.lanveto.download.storage.DownloadRecordOperator;
import com.lanveto.download.storage.SelectionStoreHolder;
import com.lanveto.download.item.TaskState;
import com.lanveto.download.dialog.StringUtil;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.download.task.TorrentInfo;
import com.lanveto.sniffer.TorrentPlayer;
import com.lanveto.util.CommonUtils;
import com.lanveto.util.executor.FixedThreadManager;
import com.lanveto.utorrent.BaseFragment;
import com.lanveto.utorrent.R;
import com.lanveto.utorrent.DownloadingFragment;
import com.daldevik.helper.Logger;

import java.util.Iterator;
import java.util.List;

public class DetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View rootView;
    ListView listView;
    TorrentAdapter adapter;


    private Runnable detailLoader;
    public ImageView actionIcon;
    DownloadTask task;

    private TextView sizeText;
    private TextView lastActiveText;
    private TextView remainText;
    private TextView speedText;
    public ProgressBar progressBar;

    private TextView statusText;


    private TextView piecesText;
    private TextView slicesText;

    private TorrentPlayer torrentPlayer;

    public  ImageView playIcon;
    public ImageView favoriteIcon;
    public DownloadRecordOperator selectionStore;
    /**
     * Read from the "default" argument and passed to TorrentLoader as its mode; value 1 also fills
     * progress views at once in onViewCreated.
     */
    private int defaultTab = 0;

    /**
     * Installs messageHandler only when the controller does not already hold it, then sends
     * message 6 so refreshTask runs right away instead of waiting for the next update.
     */
    private void registerListener() {
        if(!messageHandler.equals(DownloadManager2.getInstance().getDownloadController().getHandler()))
        {
            DownloadManager2.getInstance().getDownloadController().setHandler(messageHandler);
            messageHandler.sendEmptyMessage(6);
        }
    }


    void updateProgress(DownloadTask task, long size) {
        updateProgressText(task, true, size);
    }

    void setPlayIcon(boolean canPlay) {
        if (canPlay) {
            playIcon.setImageResource(R.mipmap.dc);
        } else {
            playIcon.setImageResource(R.mipmap.db);
        }
    }


    /**
     * The TorrentPlayer is created on first use and reused afterwards. The call always reports
     * true, and it needs task to be set because it reads task.imageUrl.
     */
    boolean addTorrentTasks(TorrentInfo torrentInfo, List<TorrentFile> files) {

        if (torrentPlayer == null) {
            torrentPlayer = new TorrentPlayer();

        }
        torrentPlayer.addTorrentTasks(getActivity(), torrentInfo, files, task.imageUrl);
        return true;
    }


    /**
     * Scans only the rows currently attached to the list (last visible minus first visible, plus
     * one) and matches by the holder's file index. A file scrolled out of view returns null.
     */
    private View findItemView(int index) {
        if (listView != null) {
            int nums = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();

            for (int i = 0; i <= nums; i++) {
                View view = listView.getChildAt(i);
                if (view != null) {
                    DownloadItemHolder holder = (DownloadItemHolder) view.getTag();
                    if (holder != null && index == holder.item.index)
                        return view;
                }

            }
        }
        return null;
    }


    /**
     * Clears the controller's handler only if it is still this fragment's handler, so a handler
     * installed by another screen is left in place.
     */
    private void unregisterListener() {
        if (messageHandler.equals(DownloadManager2.getInstance().getDownloadController().getHandler()))
            DownloadManager2.getInstance().getDownloadController().setHandler(null);
    }


    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug("DetailFragment", " handleMessage : " + msg.what);
            // Codes 9, 10 and 12 are logged as network changes and simply rebind the current task;
            // any other code is ignored.
            switch (msg.what) {
                case 5:
                    handleTaskUpdate(msg);
                    break;
                case 6:
                    refreshTask();
                    break;
                case 9:
                    Logger.info("DetailFragment", "handler wifi net");
                    bindTask(task);
                    break;
                case 10:
                    Logger.info("DetailFragment", "handler mobile net");
                    bindTask(task);
                    break;
                case 12:
                    Logger.info("DetailFragment", "handler no net");
                    bindTask(task);
                    break;
            }

        }

    };


    /**
     * Updates for other tasks are dropped by comparing hash codes. A matching update replaces
     * task, and the views are rebound only when the task finished or arg1 is 0.
     */
    private void handleTaskUpdate(Message msg) {
        DownloadTask updateTask = (DownloadTask) msg.obj;
        if (task == null || updateTask == null)
            return;
        if (updateTask.hashCode() != task.hashCode())
            return;
        task = (DownloadTask) msg.obj;
        if (task.state == TaskState.FINISHED) {
            bindTask(task);
            return;
        }
        if (msg.arg1 == 0) {
            bindTask(task);
        }
    }

    private void updateProgressText(DownloadTask task, boolean showSpeed, long progress) {


        // A negative total is shown as 0.
        long totalSize = Math.max(0, task.totalSize);
        // Chooses the shown amount. An explicit progress wins. Otherwise a task with a result
        // shows 0, else the downloaded size clamped to 0..total; e.g. 1200 downloaded of 1000
        // shows 1000.
        long availSize = progress != -1 ? progress : task.hasResult() ? 0 : Math.min(Math.max(0, task.getDownloadedSize()), totalSize);


        sizeText.setText(StringUtil.formatSize(availSize, true) + "/" + StringUtil.formatSize(totalSize, true));

        if (showSpeed) {

            // Treats finishTime as bytes per second, floored at 1 to avoid division by zero; e.g.
            // 10,000,000 total, 4,000,000 available and finishTime 200,000 gives 30 seconds.
            int seconds = (int) ((totalSize - availSize) / Math.max(task.finishTime, 1));
            remainText.setText(CommonUtils.formatDuration(seconds));

        }

    }


    /**
     * A non-empty webUrl must contain ':' and numeric "index,value" pairs, otherwise split or
     * parse throws; entries that lack a part are skipped. Each value goes both to the visible row
     * and to the adapter item, so rows scrolled in later show it too.
     */
    private void applySelectedItems(DownloadTask task) {
        if (TextUtils.isEmpty(task.webUrl))
            return;
        // entries after the first ':' are "index,value" pairs separated by ';', and may be none
        String[] entries = task.webUrl.split(":", -1)[1].split(";");

        Logger.debug("DetailFragment", task.infoUrl + " onBindView length : " + task.webUrl);
        String[] pair;
        for (int i = 0; i < entries.length; i++) {
            pair = entries[i].split(",");
            if (pair.length < 2 || TextUtils.isEmpty(pair[0]) || TextUtils.isEmpty(pair[1]))
                continue;

            long index = Long.valueOf(pair[0]);
            long selected = Long.valueOf(pair[1]);

            // A visible row is updated directly; the loop below also stores the value on the
            // adapter item so that later getView calls show it.
            View view = findItemView((int) index);
            if (view != null) {

                DownloadItemHolder holder = (DownloadItemHolder) view.getTag();
                holder.updateProgress((int) selected);

            }
            for (TorrentFile torrentFile : adapter.getItems()) {
                if (torrentFile.index == (int) index) {
                    torrentFile.progress = (int) selected;
                }
            }

        }

    }


    /**
     * Looks for the current task among the controller's unfinished tasks by hash code. If none
     * matches, for example after the task finished, task and the views stay as they are.
     */
    final void refreshTask() {
        DownloadTask task = null;
        List<DownloadTask> tasks = DownloadManager2.getInstance().getDownloadController().getUnfinishedTasks();
        Iterator<DownloadTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask candidate = iterator.next();

            if (this.task != null && candidate != null) {
                if (candidate.hashCode() == this.task.hashCode()) {
                    task = candidate;
                    break;
                }
            }
        }

        if (task != null) {
            this.task = task;

            bindTask(task);
        }
    }

    /**
     * Depends on the text views that onViewCreated assigns only when a task was found, so without
     * a task it does nothing.
     */
    public void bindTask(DownloadTask task) {
        if (task == null) {
            return;
        }

        // Passing -1 makes updateProgressText derive the amount from the task itself and also
        // refresh the remaining time.
        updateProgress(task, -1);

        int progress = (int) task.progress;
        // finishTime is formatted as a per-second rate and shown only in the DOWNLOADING case.
        String speed = StringUtil.formatSize(task.finishTime) + "/s";


        lastActiveText.setText(CommonUtils.formatDate(task.lastActiveTime));
        piecesText.setText(String.valueOf(task.pieceCount));
        slicesText.setText(String.valueOf(task.sliceCount));

        Logger.debug("DetailFragment", " onBindView apiState : " + task.resultCode + " : " + task.progress);

        // A task with a result keeps whatever the progress bar already shows.
        if (!task.hasResult())
            progressBar.setProgress(progress);


        applySelectedItems(task);

        switch (task.state) {

            case FAILED:
                speedText.setText("-1 B/s");
                statusText.setText(R.string.bz);

                actionIcon.setImageResource(R.drawable.au);
                break;
            case STARTING:
            case DEFAULT:
                speedText.setText("0 B/s");
                statusText.setText(R.string.c1);
                actionIcon.setImageResource(R.drawable.aw);
                break;
            case DOWNLOADING:
                speedText.setText(speed);
                statusText.setText(R.string.by);
                actionIcon.setImageResource(R.drawable.as);
                break;
            // FINISHED leaves actionIcon with its previous image.
            case FINISHED:
                speedText.setText("0 B/s");
                statusText.setText(R.string.bx);
                break;
            case PAUSING:
            case WAITING:
                speedText.setText("0 B/s");
                statusText.setText(R.string.c0);
                actionIcon.setImageResource(R.drawable.au);
                break;
        }


    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.f_ && task != null) {
            // The action icon delegates to DownloadingFragment.handleStatusClick, and the text it
            // returns replaces the speed text until the next bind.
            speedText.setText(DownloadingFragment.handleStatusClick(getContext(), task));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so re-creating the fragment's view returns the same tree
        // with its earlier state.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.aw, container, false);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            Object object = adapter.getItem(position);
            if (object != null && object instanceof TorrentFile) {
                TorrentFile info = (TorrentFile) object;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerListener();
        // The static debug flag is on only while this fragment is between resume and stop.
        DownloadManager2.debug = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterListener();
        DownloadManager2.debug = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        selectionStore = SelectionStoreHolder.instance;
        String taskId = null;
        if (getArguments() != null) {
            taskId = getArguments().getString("downinfo");
            // The task stays null when there are no arguments or the task id is unknown. Then the
            // detail views are never assigned and no loader runs.
            task = DownloadManager2.getInstance().getDownloadController().findTask(taskId);
            defaultTab = getArguments().getInt("default");
        }
        View backIcon = rootView.findViewById(R.id.ey);
        playIcon = (ImageView) rootView.findViewById(R.id.ez);
        favoriteIcon = (ImageView) rootView.findViewById(R.id.f0);
        TextView titleText = (TextView) rootView.findViewById(R.id.f3);
        TextView nameText = (TextView) rootView.findViewById(R.id.f4);

        progressBar = (ProgressBar) rootView.findViewById(R.id.f9);
        statusText = (TextView) rootView.findViewById(R.id.f7);
        actionIcon = (ImageView) rootView.findViewById(R.id.f_);
        actionIcon.setOnClickListener(this);


        listView = (ListView) rootView.findViewById(R.id.g4);
        listView.setDivider(null);


        if (task != null) {
            titleText.setText(StringUtil.emptyIfNull(task.getBaseName()));

            sizeText = (TextView) rootView.findViewById(R.id.fr);
            lastActiveText = (TextView) rootView.findViewById(R.id.ft);
            remainText = (TextView) rootView.findViewById(R.id.fw);
            speedText = (TextView) rootView.findViewById(R.id.fy);
            piecesText = (TextView) rootView.findViewById(R.id.g1);
            slicesText = (TextView) rootView.findViewById(R.id.g3);

            adapter = new TorrentAdapter(getActivity(), DetailFragment.this);
            listView.setAdapter(adapter);
            // The loader runs off the main thread and reports back only through updateHandler,
            // which touches the views on the main thread.
            detailLoader = new TorrentLoader(adapter, task, updateHandler, defaultTab);
            FixedThreadManager.getInstance().execute(detailLoader);

            // With tab 1, date, size and progress are shown immediately without waiting for the
            // loader or a controller update.
            if (defaultTab == 1) {
                lastActiveText.setText(CommonUtils.formatDate(task.lastActiveTime));
                updateProgressText(task, false, -1);
                progressBar.setProgress((int) task.progress);

            }

        }

    }


    /**
     * Receives the loader's what == 1 message with a TorrentInfo. The post defers
     * applySelectedItems until the list has laid out rows for the new data, so findItemView can
     * find them.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Object obj = msg.obj;
                if (obj != null && obj instanceof TorrentInfo) {
                    final TorrentInfo torrentInfo = (TorrentInfo) obj;
                    adapter.setTorrent(torrentInfo);
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            applySelectedItems(task);
                            setPlayIcon(TorrentInfo.containsVideo(adapter.getSelectedItems()));
                        }
                    });

                }

            }

        }
    };


}
