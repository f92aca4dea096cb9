/*
 * Shows the unfinished download tasks from DownloadManager2's controller in a DownloadListAdapter.
 * eventHandler keeps them current: onResume installs it as the controller's handler and onStop
 * removes it. In edit mode, setEditMode toggles the adapter's selecting state and sets
 * selectedCount, and invalidateOptionsMenu makes onPrepareOptionsMenu show the matching menu
 * items. Opening a torrent takes two steps: requestTaskInfo starts a DownloadSegmentLoader, and
 * onTaskInfoReceived either opens the single file or asks which one to open. selectedCount,
 * inEditMode, presenter and the edit bar all come from BaseFragment.
 */
package com.lanveto.utorrent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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

import com.lanveto.config.PlaybackHelper;
import com.lanveto.dialog.DialogHolder;
import com.lanveto.download.DownloadManager2;
import com.lanveto.download.controller.SimpleListener;
import com.lanveto.download.item.TaskState;
import com.lanveto.download.dialog.ConfirmDialog;
import com.lanveto.download.dialog.NetworkType;
import com.lanveto.download.dialog.NetworkUtil;
import com.lanveto.download.storage.DownloadRecordOperator;
import com.lanveto.download.storage.SelectionStoreHolder;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.download.task.TorrentInfo;
import com.lanveto.player.widget.SearchDialog;
import com.lanveto.player.widget.SimpleFragmentActivity;
import com.lanveto.sniffer.TorrentPlayer;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.PreferenceStore;
import com.lanveto.util.executor.FixedThreadManager;
import com.daldevik.helper.Logger;

import java.util.List;

/**
 * Fragment that lists download tasks, offers an edit mode for selecting and deleting several
 * tasks, and reacts to download events from DownloadManager2. It is its own listener for the sort
 * dialog and for list item clicks.
 */
public class DownloadingFragment extends BaseFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created once in onViewCreated and kept when the view is recreated; package-private, so
     * classes in this package can reach it.
     */
    DownloadListAdapter adapter;
    private View rootView;
    private ListView listView;
    private TextView emptyView;
    /**
     * Host activity, set in onAttach and cleared in onDestroy; reloadTasks and requestTaskInfo do
     * nothing while it is null or finishing.
     */
    private FragmentActivity activity;
    /**
     * Holds the running DownloadSegmentLoader; while it is non-null, requestTaskInfo ignores new
     * requests.
     */
    private Runnable pendingTask;
    /**
     * Taken from SelectionStoreHolder.instance in onViewCreated and null before that.
     */
    public DownloadRecordOperator recordOperator;

    /**
     * Passed to DownloadSegmentLoader; its handleMessage does nothing beyond the base class.
     */
    private Handler callbackHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that creates this fragment.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = getActivity();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The sort dialog's index is used directly as the adapter's sort type: 0 active time, 1
        // name, 2 size. Any other index keeps the current order.
        adapter.sortTasks(which);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared first so items added elsewhere for this menu are not shown next to this screen's
        // items.
        menu.clear();
        inflater.inflate(R.menu.c, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused when the view is recreated, so options-menu
        // registration also happens only once.
        if (this.rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            this.rootView = inflater.inflate(R.layout.b5, container, false);
            setHasOptionsMenu(true);
        }

        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        activity = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (adapter != null) {
            Object obj = adapter.getItem(position);
            if (obj != null && obj instanceof DownloadTask) {
                // In edit mode a tap toggles the row's selection. Otherwise it opens the detail
                // screen (fragmentWho 9), keyed by the task's name.
                if (adapter.isSelecting()) {
                    adapter.toggleTask((DownloadTask) obj);
                    adapter.notifyDataSetChanged();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("default", 0);
                    bundle.putString("downinfo", ((DownloadTask) obj).getKey());
                    Intent intent = new Intent(getActivity(), SimpleFragmentActivity.class);
                    intent.putExtra("fragmentWho", 9);
                    intent.putExtra("title_activity",
                            getContext().getString(R.string.h8));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // selectedCount drives updateMenuVisibility: 0 shows the normal items, 1 shows select all,
        // 2 shows clear selection. The two selection items therefore replace each other. Every
        // item, known or not, is reported as consumed.
        switch (item.getItemId()) {
            case R.id.m6: {
                SearchDialog searchDialog = new SearchDialog();
                searchDialog.show(getActivity().getSupportFragmentManager(), "browerSearch");
                break;
            }
            case R.id.m7: {
                // Edit mode is entered only when there is at least one task.
                if (adapter != null && adapter.getCount() > 0)
                    setEditMode(true);
                break;
            }
            case R.id.m8: {
                // The sort dialog reports its choice to this fragment's onClick, which passes the
                // index to adapter.sortTasks. download_sort_list and the R.array.c labels go to
                // BaseFragment's showSortDialog.
                showSortDialog(listView, getContext(), "download_sort_list",
                        this, getResources().getStringArray(R.array.c));
                break;
            }
            case R.id.m9: {
                adapter.clearSelection();
                adapter.notifyDataSetChanged();

                selectedCount = 1;
                getActivity().invalidateOptionsMenu();
                break;
            }
            case R.id.m_: {
                adapter.selectAll();
                adapter.notifyDataSetChanged();

                selectedCount = 2;
                getActivity().invalidateOptionsMenu();
                break;
            }
            case R.id.ma: {

                // Opens the add-torrent page in DownloadTorrentActivity, where fragmentWho 8
                // selects the page.
                Intent intent = new Intent(getActivity(), DownloadTorrentActivity.class);
                intent.putExtra("title_activity",
                        getContext().getString(R.string.ab));
                intent.putExtra("fragmentWho", 8);
                startActivity(intent);
                break;
            }
            case R.id.mb: {
                DownloadManager2.getInstance().getDownloadController().startAllDownloadTasks();
                break;
            }
            case R.id.mc: {
                DownloadManager2.getInstance().getDownloadController().pauseAll();
                break;
            }
        }

        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs after each invalidateOptionsMenu call, so changing selectedCount and then
        // invalidating the menu is how item visibility switches.
        updateMenuVisibility(menu, selectedCount);
    }

    private void updateMenuVisibility(Menu menu, int mode) {
        // findItem returns null for an item missing from the menu. The catch stops that from
        // crashing, but items after the failing one keep their previous visibility.
        try {
            menu.findItem(R.id.m6).setVisible(mode == 0);
            menu.findItem(R.id.ma).setVisible(mode == 0);
            menu.findItem(R.id.m7).setVisible(mode == 0);
            menu.findItem(R.id.m8).setVisible(mode == 0);
            menu.findItem(R.id.mb).setVisible(mode == 0);
            menu.findItem(R.id.mc).setVisible(mode == 0);
            menu.findItem(R.id.m9).setVisible(mode == 2);
            menu.findItem(R.id.m_).setVisible(mode == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle traces are written at error level under the DownloadMgrFragment tag.
        Logger.error("DownloadMgrFragment", " onResume : ");
        // Registering also posts message 6, which reloads the list with anything that changed
        // while the screen was away.
        registerEventHandler();
        // Set while this screen is in front and cleared again in onStop.
        DownloadManager2.debug = true;
        // Rows are redrawn even when the registration above skipped sending the refresh message.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.error("DownloadMgrFragment", " onStop : ");
        DownloadManager2.debug = false;
        // Unregistering in onStop rather than onPause keeps updates flowing while the screen is
        // only partly covered.
        unregisterEventHandler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // rootView is passed instead of the view argument; both are the same object because
        // onCreateView returns rootView.
        super.initViews(rootView);
        // Set before the adapter is used, because row holders read torrent file lists through it
        // when binding.
        recordOperator = SelectionStoreHolder.instance;
        if (presenter != null) {
            presenter.setCurrentFragment(this);
        }
        this.listView = (ListView) rootView.findViewById(R.id.gd);
        this.emptyView = (TextView) rootView.findViewById(R.id.go);

        // The adapter survives view recreation; its task list is refilled from the manager each
        // time.
        if(adapter == null) {
            adapter = new DownloadListAdapter(this.activity, this);
        }
        // Only unfinished tasks are listed; finished ones are counted through updateCounts but
        // never shown here.
        adapter.setTasks(DownloadManager2.getInstance().getDownloadController().getUnfinishedTasks());
        // Taps are handled by this fragment's own onItemClick.
        listView.setOnItemClickListener(this);
        listView.setAdapter(this.adapter);

        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private View findItemView(String downTaskKey) {
        View taskView = null;

        if (listView != null) {
            // Only on-screen rows exist as children, so child indexes run from 0 to last minus
            // first visible position. Returns null when the row is scrolled out of view; getView
            // rebinds it when it reappears.
            int lastChild = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
            for (int i = 0; i <= lastChild; i++) {
                View view = listView.getChildAt(i);
                if (view != null && view.getTag() != null
                        && TextUtils.equals(downTaskKey, ((DownloadItemHolder) view.getTag()).task.getKey())) {
                    taskView = view;
                    break;
                }
            }
        }

        return taskView;
    }

    /**
     * Toggles a task between running and stopped. Always returns "0 B/s", which the caller shows
     * as speed text. A null state is only logged; FINISHED and any unlisted state do nothing.
     */
    public static String handleStatusClick(Context context, DownloadTask task) {
        String netSpeed = "0 B/s";
        if (task.state == null) {
            Logger.error("DownloadMgrFragment", " clickStateImg STATUS NULL ERROR");
        } else {
            switch (task.state) {

                case DOWNLOADING:
                case STARTING:
                case DEFAULT:
                    // Active or not yet started tasks are paused.
                    DownloadManager2.getInstance().getDownloadController().pauseTask(task);
                    break;
                // Failed, waiting or paused tasks are started once the checks below pass.
                case FAILED:
                case WAITING:
                case PAUSING:
                    // The network type is read through the manager's context, not the caller's.
                    NetworkType networkType = NetworkUtil.getNetworkType(DownloadManager2.getInstance().getContext());
                    // The wifi-only setting counts as false when it was never set.
                    boolean wifiOnly = PreferenceStore.getInstance().getBoolean("setting_only_download_in_wifi", false);
                    // Starting needs a network connection and an unfinished task; each failed
                    // check shows a toast instead.
                    if (NetworkType.OFF == networkType) {
                        Toast.makeText(context, R.string.bv, Toast.LENGTH_SHORT).show();
                    } else {
                        if (task.isLowStorage()) {
                            Toast.makeText(context, R.string.bw, Toast.LENGTH_SHORT).show();
                        } else {
                            // 检测网络，如果不是wifi网络，弹窗提示
                            if ((NetworkType.WIFI != networkType)
                                    && (wifiOnly || (!wifiOnly && AppGlobals.isDebug()))) {
                                // The condition reduces to: not on wifi, and either the wifi-only
                                // setting or the AppGlobals debug flag is on. Clearing the flag
                                // means a prompt caused by the flag shows once, while one caused
                                // by the setting shows every time. The task starts from the
                                // dialog's click listener.
                                AppGlobals.setDebug(false);
                                ConfirmDialog.showConfirm(context,
                                        context.getResources().getString(R.string.bu),
                                        context.getResources().getString(R.string.gk),
                                        context.getResources().getString(R.string.dc),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The task is captured by the anonymous listener, so
                                                // confirming the dialog later starts that same task.
                                                DownloadManager2.getInstance().getDownloadController().startTask(task);
                                            }

                                        }, null, null, null);
                            } else
                                DownloadManager2.getInstance().getDownloadController().startTask(task);
                        }
                    }
                    break;
            }
        }
        return netSpeed;
    }

    /*
     * UI 监听回调事件 更新UI
     */
    private Handler eventHandler = new Handler(Looper.getMainLooper()) {

        // Message codes: 5 means one task changed (obj is the task, arg1 its status), 6 refreshes
        // the list, 8 reloads it and leaves edit mode. 9, 10 and 12 are network changes that only
        // need the rows redrawn.
        @Override
        public void handleMessage(Message msg) {
            // Every message is logged before dispatch; codes not listed below are ignored.
            Logger.error("DownloadMgrFragment", " handleMessage : " + msg.what);
            switch (msg.what) {
                case 5:
                    handleTaskMessage(msg);
                    break;

                case 6:
                    refreshTaskList();
                    break;

                case 8:
                    reloadTasks();
                    break;
                case 12:
                    Logger.info("DownloadMgrFragment", "handler no net");
                    adapter.notifyDataSetChanged();
                    break;
                case 9:
                    Logger.info("DownloadMgrFragment", "handler wifi net");
                    adapter.notifyDataSetChanged();
                    break;
                case 10:
                    Logger.info("DownloadMgrFragment", "handler mobile net");
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    final void openDownloadItem(Activity context, DownloadTask downloadTask,
                                TorrentInfo torrentInfo, TorrentFile item) {
        // Progress at or above 1000 plays the downloaded file locally; anything lower goes through
        // TorrentPlayer.
        if (item.progress >= 1000L) {
            PlaybackHelper.playDownloadedItem(context, item, downloadTask);
        } else {
            TorrentPlayer.removeOtherTasksAndPlay(context, downloadTask, torrentInfo, item);
        }
    }

    /**
     * 消息回调: task更新
     *
     * @param msg
     */
    private void handleTaskMessage(Message msg) {

        // msg.obj must be the DownloadTask; a null obj throws at the state check.
        DownloadTask task = (DownloadTask) msg.obj;
        // A finished task rebuilds the whole list and both counts, not just its own row.
        if (task.state == TaskState.FINISHED) {
            List<DownloadTask> tasks = DownloadManager2.getInstance().getDownloadController().getUnfinishedTasks();
            List<DownloadTask> otherTasks = DownloadManager2.getInstance().getDownloadController().getFinishedTasks();

            adapter.setTasks(tasks);
            adapter.notifyDataSetChanged();
            if (tasks.isEmpty())
                setEditMode(false);

            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            // updateCounts, from BaseFragment, receives the unfinished and finished totals.
            updateCounts(tasks.size(), otherTasks.size());
        } else {
            // Other updates rebind only the task's visible row, and only when arg1 is 0.
            // Off-screen rows pick up the change from getView.
            int status = msg.arg1;

            View item = findItemView(task.key);
            // The adapter's current selection and selecting flag are passed, so the rebound row
            // keeps its selection display.
            if (item != null && status == 0)
                ((DownloadItemHolder) item.getTag()).bindTask(task, adapter.getSelectedTasks(),
                        adapter.isSelecting());
        }
    }

    /**
     * Handler for message 8; it reads both task lists fresh from the controller.
     */
    final void reloadTasks() {
        // Skipped once the activity is gone or finishing, because it touches views.
        if (adapter != null && activity != null && !activity.isFinishing()) {
            List<DownloadTask> tasks = DownloadManager2
                    .getInstance().getDownloadController().getUnfinishedTasks();

            List<DownloadTask> otherTasks = DownloadManager2
                    .getInstance().getDownloadController().getFinishedTasks();

            adapter.setTasks(tasks);
            // The selection is cleared before leaving edit mode. Unlike refreshTaskList, this
            // always exits edit mode.
            adapter.setSelecting(false);
            adapter.notifyDataSetChanged();

            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            // setEditMode returns at once if edit mode was already off.
            setEditMode(false);

            updateCounts(tasks.size(), otherTasks.size());
        }
    }

    /**
     * Handler for message 6, which registerEventHandler also sends on resume.
     */
    final void refreshTaskList() {
        if (adapter != null) {
            List<DownloadTask> tasks = DownloadManager2
                    .getInstance().getDownloadController().getUnfinishedTasks();

            List<DownloadTask> otherTasks = DownloadManager2
                    .getInstance().getDownloadController().getFinishedTasks();

            adapter.setTasks(tasks);
            adapter.notifyDataSetChanged();

            // Edit mode is kept while tasks remain; only an empty list forces it off.
            if (tasks.isEmpty())
                setEditMode(false);

            if (emptyView != null)
                emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);

            updateCounts(tasks.size(), otherTasks.size());
        }
    }

    public void requestTaskInfo(DownloadTask downloadTask) {
        // Only tasks with isSpecialWay are loaded, and only one at a time: pendingTask stays set
        // until onTaskInfoReceived clears it.
        if (activity != null && !activity.isFinishing() && downloadTask != null
                && downloadTask.isSpecialWay()
                && pendingTask == null) {
            // The loader runs on the FixedThreadManager pool and is given this fragment, the task
            // and callbackHandler.
            pendingTask = new DownloadSegmentLoader(this, downloadTask, callbackHandler);
            FixedThreadManager.getInstance().execute(pendingTask);
        }
    }

    public void onTaskInfoReceived(DownloadTask downloadTask, TorrentInfo torrentInfo) {
        // Cleared first, so a null or empty result still allows the next request.
        pendingTask = null;

        // When the info or its file list is null or empty, nothing is opened and nothing is shown.
        if (torrentInfo != null && torrentInfo.files != null && !torrentInfo.files.isEmpty()) {

            List<TorrentFile> items = torrentInfo.files;
            int fileCount = items.size();

            // A single file opens directly. Several files show a chooser of paths with nothing
            // preselected (-1), and the chosen index picks the file.
            if (fileCount == 1) {
                openDownloadItem(getActivity(), downloadTask, torrentInfo, items.get(0));
            } else {
                String[] array = new String[fileCount];
                for (int i = 0; i < fileCount; i++) {
                    // The chooser lists each file's path in file-list order, so the chosen index
                    // maps straight back into items.
                    array[i] = items.get(i).path;
                }

                DialogHolder.getDialogHelper().showListDialog(getActivity(),
                        getString(R.string.a8), array, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                openDownloadItem(getActivity(), downloadTask, torrentInfo,
                                        items.get(whichButton));
                            }
                        });
            }
        }
    }

    private void registerEventHandler() {
        // The equals check stops repeated onResume calls from resending the refresh message.
        if (!eventHandler.equals(DownloadManager2.getInstance().getDownloadController().getHandler())) {
            DownloadManager2.getInstance().getDownloadController().setHandler(eventHandler);
            // Message 6 reaches this handler and runs refreshTaskList now that registration is in
            // place.
            eventHandler.sendEmptyMessage(6);
        }
    }

    private void unregisterEventHandler() {
        // Clears the manager's handler only if it is still this one, so a handler set by another
        // screen is left alone.
        if (eventHandler.equals(DownloadManager2.getInstance().getDownloadController().getHandler())) {
            DownloadManager2.getInstance().getDownloadController().setHandler(null);
        }
    }

    /**
     * Does nothing when already in the requested mode. Entering clears any old selection and shows
     * select all (selectedCount 1). Leaving drops the selection and restores the normal menu (0).
     */
    public void setEditMode(boolean newMode) {
        if (newMode) {
            // inEditMode comes from BaseFragment and is not assigned in this class.
            if (inEditMode)
                return;

            super.showEditBar();
            adapter.clearSelection();
            adapter.setSelecting(true);
            selectedCount = 1;
        } else {
            if (!inEditMode)
                return;

            super.hideEditBar();
            adapter.setSelecting(false);
            selectedCount = 0;
        }

        // Rows redraw to show or hide the selection state, and the menu then follows the new
        // selectedCount.
        adapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    protected void onDeleteSelected() {
        // Acts only in edit mode with at least one task selected.
        if (adapter.hasSelection()) {
            // Strings come from the attached activity's resources; the dismiss listener does
            // nothing.
            ConfirmDialog.showConfirmWithCheckbox(activity,
                    activity.getResources().getString(R.string.h6),
                    activity.getResources().getString(R.string.bg),
                    activity.getResources().getString(R.string.am),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Reads "download_delete_local", the key also passed to the dialog, to
                            // decide whether local files are deleted too. It is then reset to
                            // true, so the next dialog starts from true.
                            boolean selected = PreferenceStore
                                    .getInstance().getBoolean("download_delete_local", true);
                            // The selected tasks are removed, together with their local files when
                            // the preference read above is true; setEditMode runs only from the
                            // ready callback.
                            DownloadManager2.getInstance().getDownloadController().deleteTasks(adapter.getSelectedTasks(),
                                    new SimpleListener() {
                                        @Override
                                        public void onReady() {
                                            // Edit mode ends only once the deletion reports ready.
                                            setEditMode(false);
                                        }
                                    }, selected);

                            PreferenceStore.getInstance().setBoolean("download_delete_local", true);
                        }
                    }, null, null, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    }, "download_delete_local");
        }
    }

    @Override
    protected void onCancelEdit() {
        // Base-class hook for cancelling edit mode; it hides the edit bar and restores the normal
        // menu through setEditMode.
        setEditMode(false);
    }

}
