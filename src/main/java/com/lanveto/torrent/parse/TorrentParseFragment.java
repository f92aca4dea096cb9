/*
 * Parses a torrent from a local path, file URI, remote URL or magnet link, lists its files for
 * selection and adds the chosen ones as torrent tasks or plays one of them. Worker threads or the
 * download manager do the loading, and each result comes back as a message on handler, which runs
 * dispatchMessage on the UI thread. Remote and magnet loads race a delayed MSG_LOAD_FAILED:
 * whichever side removes or consumes it first decides whether the result is used. The adapter
 * built from torrentInfo holds the selection that the counts, buttons and menu read.
 */
package com.lanveto.torrent.parse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveto.dialog.DialogHolder;
import com.lanveto.download.controller.TaskListCallback;
import com.lanveto.download.dialog.BtDownloadManager;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.download.task.TorrentInfo;
import com.lanveto.sniffer.TorrentPlayer;
import com.lanveto.torrent.adapter.FileListAdapter;
import com.lanveto.util.executor.FixedThreadManager;
import com.lanveto.utorrent.BaseFragment;
import com.lanveto.utorrent.R;
import com.lanveto.utorrent.TorrentActivity;
import com.daldevik.helper.FileTypeUtil;
import com.daldevik.view.RetryListener;
import com.daldevik.view.TipType;
import com.daldevik.view.Tips;

import java.util.ArrayList;
import java.util.List;

public class TorrentParseFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RetryListener {

    static final String TAG = "TorrentParseFragment";

    /**
     * Posted 60 seconds after a remote or magnet load starts. Loaders remove it when they finish
     * in time, so its presence means the timeout is still pending.
     */
    static final int MSG_LOAD_FAILED = 11;

    /**
     * Carries a downloaded torrent file path in obj, or no path when the load failed or came too
     * late.
     */
    static final int MSG_LOAD_COMPLETE = 10;

    static final int MSG_FETCH_LIST = 9;

    /**
     * Taken from the arguments; its prefix picks the loader in startLoading, and TorrentInfoLoader
     * checks it for magnets.
     */
    String torrentPath;

    /**
     * Written by TorrentInfoLoader on a worker thread and read on the UI thread after
     * MSG_FETCH_LIST. It stays null until a parse succeeds.
     */
    TorrentInfo torrentInfo;

    // 1: nothing selected from the menu, 2: all files selected
    protected int displayMode = 1;

    protected Handler handler;

    private View rootView;

    private ListView fileList;

    private FileListAdapter adapter;

    private TextView downloadButton;

    private View bottomBar;

    private TextView summaryText;

    private TextView countText;

    private Tips tips;

    private Activity activity;

    private TorrentPlayer sniffer;

    private String sourcePath;

    private MagnetTaskListener magnetListener;

    private String magnetUri;

    /**
     * Reached through WeakFragmentHandler on the UI thread, and routes each message code to its
     * step of the load flow.
     */
    void dispatchMessage(Message msg) {
        if (msg.what == MSG_FETCH_LIST) {
            showTorrentList();
        } else if (msg.what == MSG_LOAD_COMPLETE) {
            loadTorrentInfo((String) msg.obj);
        } else if (msg.what == MSG_LOAD_FAILED) {
            // A timeout that arrives after the info has already parsed is ignored. Otherwise the
            // magnet listener is dropped, the retry tip is shown and a failure toast is raised.
            if (torrentInfo != null) {
                return;
            }
            BtDownloadManager.getInstance().removeListener("magnet");
            loadTorrentInfo(null);
            Toast.makeText(activity, R.string.ai, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the file to TorrentPlayer.removeOtherTasksAndPlay, then queues
     * StartTorrentActivityTask to add the selection and open TorrentActivity.
     */
    void sniffTorrent(TorrentFile torrentFile) {
        TorrentPlayer.removeOtherTasksAndPlay(activity, null, torrentInfo, torrentFile);
        BtDownloadManager.getInstance().enqueue(new StartTorrentActivityTask(this));
    }

    private void loadTorrentInfo(String torrentFilePath) {
        // Results can arrive after the activity is gone, and in that case nothing is touched.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // An empty path means the load failed or timed out; the Retry tip lets onRetry start over.
        if (TextUtils.isEmpty(torrentFilePath)) {
            tips.showTip(TipType.Retry);
        } else {
            FixedThreadManager.getInstance().execute(new TorrentInfoLoader(this, torrentFilePath));
        }
    }

    /**
     * Lazily creates the TorrentPlayer and adds every file selected in the adapter as a task.
     * adapter must already be set by showTorrentList. It returns true on every path.
     */
    boolean startSniffer(boolean stopPrevious, TaskListCallback callback) {
        if (sniffer == null) {
            sniffer = new TorrentPlayer();
        }
        sniffer.addTorrentTasks(activity, torrentInfo, adapter.getSelectedFiles(), sourcePath, callback);
        return true;
    }

    /**
     * With zero files selected, both the bottom bar and the count are hidden. The download button
     * is enabled only when a selected file is a video.
     */
    private void updateCounts() {
        if (adapter != null) {
            int checkCount = adapter.getSelectedCount();
            bottomBar.setVisibility(checkCount == 0 ? View.GONE : View.VISIBLE);
            summaryText.setText(getString(R.string.a9));
            countText.setVisibility(checkCount == 0 ? View.GONE : View.VISIBLE);
            countText.setText(checkCount + "");
            downloadButton.setEnabled(hasPlayableSelection());
        }
    }

    /**
     * Returns true as soon as one selected path counts as video for FileTypeUtil, and false when
     * there is no info or no selection.
     */
    private boolean hasPlayableSelection() {
        if (torrentInfo == null) {
            return false;
        }
        List<TorrentFile> selected = adapter.getSelectedFiles();
        if (selected == null || selected.isEmpty()) {
            return false;
        }

        int size = selected.size();
        for (int i = 0; i < size; i++) {
            if (FileTypeUtil.isVideoFile(selected.get(i).path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when there is no info or no selection, and an empty list when no selected file
     * is a video.
     */
    private List<TorrentFile> getPlayableItems() {
        if (torrentInfo == null) {
            return null;
        }
        List<TorrentFile> selected = adapter.getSelectedFiles();
        if (selected == null || selected.isEmpty()) {
            return null;
        }

        List<TorrentFile> playable = new ArrayList<TorrentFile>();
        int size = selected.size();
        for (int i = 0; i < size; i++) {
            if (FileTypeUtil.isVideoFile(selected.get(i).path)) {
                playable.add(selected.get(i));
            }
        }
        return playable;
    }

    /**
     * A single playable file plays directly. With several, their paths fill a list dialog with no
     * preselected row (-1), and FileChoiceListener plays the tapped one. For example, if two of
     * three selected files count as video, the dialog lists those two paths.
     */
    private void chooseFiles() {
        List<TorrentFile> items = getPlayableItems();
        if (items == null || items.isEmpty()) {
            return;
        }

        final int size = items.size();
        if (size == 1) {
            sniffTorrent(items.get(0));
            return;
        }

        String[] paths = new String[size];
        for (int i = 0; i < size; i++) {
            paths[i] = items.get(i).path;
        }

        DialogHolder.getDialogHelper().showListDialog(getActivity(), getString(R.string.a8), paths, -1, new FileChoiceListener(this, items));
    }

    private void startLoading() {
        // Local torrent files are parsed right away; a file:// URI by its path
        if (torrentPath.startsWith("/") || torrentPath.startsWith("file://")) {
            FixedThreadManager.getInstance().execute(new TorrentInfoLoader(this, torrentPath.startsWith("/") ? torrentPath : Uri.parse(torrentPath).getPath()));
            tips.showTip(TipType.LoadingTip, activity.getString(R.string.ak));
        } else {
            // Remote links and magnets give up after a 60 second timeout
            Message msg = handler.obtainMessage();
            msg.what = MSG_LOAD_FAILED;
            handler.sendMessageDelayed(msg, 60000);
            tips.showTip(TipType.LoadingTip, activity.getString(R.string.ak));
            // Magnets go through the download manager; other remote URLs are fetched by
            // UrlTorrentLoader on the thread pool.
            if (torrentPath.startsWith("magnet:")) {
                magnetUri = torrentPath;
                startMagnetDownload();
            } else {
                FixedThreadManager.getInstance().execute(new UrlTorrentLoader(this, torrentPath));
            }
        }
    }

    @Override
    public void onRetry() {
        startLoading();
    }

    /**
     * The same listener is reused across retries. Its started flag is cleared here, so a retry
     * registers the result callback again after a timeout or an error removed it.
     */
    private void startMagnetDownload() {
        if (magnetListener == null) {
            magnetListener = new MagnetTaskListener(this);
        }
        magnetListener.started = false;
        BtDownloadManager.getInstance().registerCallback(BtDownloadManager.downloadKey, magnetListener);
        BtDownloadManager.getInstance().notifyPaused();
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        activity = act;
    }

    @Override
    public void onClick(View v) {
        // The download button (fe) plays a video. fd adds all selected files as tasks and opens
        // TorrentActivity, reusing an existing instance.
        if (v.getId() == R.id.fe) {
            chooseFiles();
        } else if (v.getId() == R.id.fd) {
            if (startSniffer(false, null)) {
                Intent intent = new Intent(getActivity(), TorrentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Every inflated item is hidden except m_, which selects all; onPrepareOptionsMenu then
        // toggles m_ and m9 by displayMode.
        menu.clear();
        inflater.inflate(R.menu.c, menu);
        menu.findItem(R.id.m6).setVisible(false);
        menu.findItem(R.id.ma).setVisible(false);

        menu.findItem(R.id.m7).setVisible(false);
        menu.findItem(R.id.m8).setVisible(false);
        menu.findItem(R.id.mb).setVisible(false);
        menu.findItem(R.id.mc).setVisible(false);
        menu.findItem(R.id.m9).setVisible(false);
        menu.findItem(R.id.m_).setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once, so a recreated view reuses rootView and does not restart
        // loading.
        if (rootView == null) {
            // Created here on the UI thread, so every posted message is handled there.
            handler = new WeakFragmentHandler(this);
            rootView = inflater.inflate(R.layout.ay, container, false);
            rootView.findViewById(R.id.g5).setVisibility(View.GONE);
            downloadButton = (TextView) rootView.findViewById(R.id.fe);

            tips = (Tips) rootView.findViewById(R.id.gb);
            fileList = (ListView) rootView.findViewById(R.id.ga);

            bottomBar = rootView.findViewById(R.id.g9);
            summaryText = (TextView) rootView.findViewById(R.id.fc);
            countText = (TextView) rootView.findViewById(R.id.g_);

            tips.setTipCallback(this);
            downloadButton.setOnClickListener(this);
            rootView.findViewById(R.id.fd).setOnClickListener(this);
            fileList.setOnItemClickListener(this);

            if (getArguments() != null) {
                torrentPath = getArguments().getString("torrentPath");
                sourcePath = getArguments().getString("source");
            }
            // With no path, showTorrentList finds no info and shows its text tip at once.
            if (TextUtils.isEmpty(torrentPath)) {
                showTorrentList();
            } else {
                startLoading();
            }
        }
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the magnet callback and the pending timeout so that neither reaches this fragment
        // after it is destroyed.
        BtDownloadManager.getInstance().removeListener("magnet");
        handler.removeMessages(MSG_LOAD_FAILED);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            TorrentFile item = (TorrentFile) adapter.getItem(position);

            adapter.toggleSelection(item);
            updateCounts();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.m_:
                if (adapter != null) {
                    adapter.selectAll();
                }
                updateCounts();
                displayMode = 2;
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.m9:
                if (adapter != null) {
                    adapter.clearSelection();
                }
                updateCounts();
                displayMode = 1;
                getActivity().invalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.m9).setVisible(displayMode == 2);
        menu.findItem(R.id.m_).setVisible(displayMode == 1);
    }

    /**
     * Shows a text tip when parsing gave no info or no files. Otherwise it builds a fresh adapter
     * over the files, shows the download button only if the torrent has video, and refreshes the
     * counts before attaching the adapter.
     */
    private void showTorrentList() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        List<TorrentFile> list = torrentInfo == null ? null : torrentInfo.files;
        if (list == null || list.isEmpty()) {
            String desc = activity.getResources().getString(R.string.aj);
            tips.showTip(TipType.SimpleTextTip, desc);
            return;
        }

        tips.showTip(TipType.HideTip);
        adapter = new FileListAdapter(getActivity(), list);
        downloadButton.setVisibility(torrentInfo.hasVideo() ? View.VISIBLE : View.GONE);
        updateCounts();
        fileList.setAdapter(adapter);
    }
}
