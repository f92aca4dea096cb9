/*
 * Lists the folders of one media category (video, music or torrent) found by a FileScanner that
 * FileScanFactory builds, and lets the user open, select and delete them. onCreateView starts a
 * scan; the scanner's callbacks onSavedFolders, onMediaFolders and onDiskScanDone then replace
 * items and the adapter's folders, each one requesting the next scanner action. scanDone blocks
 * refreshes and rescans while a scan runs. selectedCount (0 not editing, 1 editing, 2 all
 * selected) chooses the visible menu items in onPrepareOptionsMenu. Deletion runs confirmClear,
 * deleteSelected, scanner.deleteFolders and then onFoldersDeleted. A folder opened with request
 * 272 reports its new file count back through onActivityResult.
 */
package com.lanveto.utorrent;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanveto.download.dialog.ConfirmDialog;
import com.lanveto.dialog.DialogHolder;
import com.lanveto.eventbus.DownloadEvent;
import com.lanveto.localvideo.ChangeListener;
import com.lanveto.localvideo.FileScanFactory;
import com.lanveto.localvideo.FileScanner;
import com.lanveto.localvideo.LocalVideoLoader;
import com.lanveto.localvideo.MusicFileScanner;
import com.lanveto.localvideo.ScanCallback;
import com.lanveto.player.adapter.LocalFolderAdapter;
import com.lanveto.player.model.LocalFileItemModel;
import com.lanveto.player.widget.SimpleFragmentActivity;
import com.lanveto.subs.dialogs.FileBrowserDialog;
import com.lanveto.subs.dialogs.FileSelectListener;
import com.lanveto.util.PreferenceStore;
import com.daldevik.view.LoadingMenuItem;
import com.daldevik.view.TipType;
import com.daldevik.view.Tips;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalFileScanFragment extends BaseFragment implements AdapterView.OnItemClickListener, ScanCallback, ChangeListener, FileSelectListener, SelectionCountListener {
    private final String tag = "LocalFileScanFragment";

    private View rootView;
    private LinearLayout headerView;

    private String category;

    private FileScanner scanner;
    private LocalFolderAdapter adapter;
    private ListView listView;

    /**
     * The scanner callbacks and deleteSelected assign other lists to this field, so the
     * synchronized wrapper only covers the initial empty list.
     */
    private List<LocalFileItemModel> items = Collections.synchronizedList(new ArrayList<LocalFileItemModel>(16));
    private List<LocalFileItemModel> selectedItems = Collections.synchronizedList(new ArrayList<LocalFileItemModel>(16));

    private Tips tipView;
    private LoadingMenuItem menuHelper;
    /**
     * Set by onDiskScanDone or onSavedFolders. It also decides whether the refresh item shows a
     * spinner when the menu is created or the fragment is shown again.
     */
    private boolean scanDone;
    private Dialog progressDialog;

    /**
     * R.id.me and R.id.m7 show only outside edit mode, and m7 never shows for torrents. m_ shows
     * while editing with no full selection, and m9 shows after select all. Any exception, for
     * example a null item from findItem, is printed and the remaining items keep their old
     * visibility.
     */
    private void updateMenuVisibility(Menu menu, int selectedCount) {
        try {
            menu.findItem(R.id.me).setVisible(selectedCount == 0);
            menu.findItem(R.id.m7).setVisible(selectedCount == 0 && !category.equals("torrent_category"));
            menu.findItem(R.id.m9).setVisible(selectedCount == 2);
            menu.findItem(R.id.m_).setVisible(selectedCount == 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The category is read back in onCreate; an empty one makes onCreate pop the back stack.
     */
    public static LocalFileScanFragment newInstance(String category) {
        LocalFileScanFragment fragment = new LocalFileScanFragment();

        Bundle bundle = new Bundle();
        bundle.putString("file_scan_category", category);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * scanDone stays false until onDiskScanDone or onSavedFolders sets it. Until then the refresh
     * item shows a toast, and rescanIfNeeded does nothing.
     */
    private void startScan(int mode) {
        scanDone = false;
        // Clears the old list before the scanner runs, so results from the new scan never mix with
        // stale folders.
        clearItems();
        scanner.runAction(mode);
    }

    private void clearItems() {
        // The tip is hidden even when the list is already empty.
        tipView.showTip(TipType.HideTip);
        if (items == null || items.isEmpty()) {
            return;
        }

        items.clear();
        adapter.notifyDataSetChanged();
    }

    private void confirmClear() {
        // When nothing is selected, no dialog appears and nothing is deleted.
        SparseArray<Object> selected = adapter.getSelectedItems();
        if (selected == null || selected.size() == 0) {
            return;
        }

        ConfirmDialog.showConfirm(getContext(), getContext().getResources().getString(R.string.h4),  getContext().getResources().getString(R.string.bg), getContext().getResources().getString(R.string.am),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
            }
        }, null, null, null);
    }

    /**
     * The loading dialog opened here is dismissed in onFoldersDeleted. Only the folders that were
     * actually removed are passed to deleteFolders.
     */
    final void deleteSelected() {
        progressDialog = DialogHolder.getDialogHelper().showMessageDialog(getActivity(), getContext().getString(R.string.bk), false);
        SparseArray<Object> selected = adapter.getSelectedItems();
        // Works on the adapter's current folder list. A selected folder is moved to selectedItems
        // only if that list still contains it.
        items = adapter.getFolders();
        final int len = selected.size();
        selectedItems.clear();
        for (int i=0; i<len; i++) {
            LocalFileItemModel item = (LocalFileItemModel) selected.valueAt(i);
            if (items.contains(item)) {
                items.remove(item);
                selectedItems.add(item);
            }
        }

        selected.clear();
        // The remaining folders go back to the adapter before deletion starts, so removed rows
        // disappear at once.
        adapter.setFolders(items);
        // With nothing to delete, no onFoldersDeleted follows: close the dialog and edit mode here.
        if (selectedItems == null || selectedItems.isEmpty()) {
            onFoldersDeleted();
            return;
        }

        scanner.deleteFolders(selectedItems);
    }

    /**
     * Rescans are ignored while a scan is still running. Both content changes and download events
     * pass through here.
     */
    private void rescanIfNeeded() {
        if (scanDone) {
            startScan(1);
        }
    }

    @Override
    public void onDiskScanDone() {
        // Requests action 3 before updating the UI for the finished scan.
        scanner.runAction(3);

        // && binds before ||, so the torrent category hides the tip even when it has no folders.
        // Video and music show their own empty message.
        if (items != null && !items.isEmpty() || category.equals("torrent_category")) {
            tipView.showTip(TipType.HideTip);
        } else {
            String msg = "";
            if (category.equals("video_category")) {
                msg = getString(R.string.i7);
            } else if (category.equals("music_category")) {
                msg = getString(R.string.i5);
            } else if (category.equals("torrent_category")) {
                msg = getString(R.string.i6);
            }
            tipView.showTip(TipType.SimpleTextTip, msg);
        }

        scanDone = true;
        if (menuHelper != null) {
            menuHelper.resetLoading();
        }
        // onCreateView compares this timestamp with the clock to choose between a full and a quick
        // scan.
        PreferenceStore.getInstance().setLong("lastScanLocalVideoTime",
                System.currentTimeMillis());
    }

    @Override
    public void onPathSelected(final String filePath) {
        Intent intent = new Intent(getActivity(), DownloadTorrentActivity.class);
        intent.putExtra("title_activity", getContext().getString(R.string.ab));
        intent.putExtra("fragmentWho", 8);
        intent.putExtra("torrent_path", filePath);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onSavedFolders(List<LocalFileItemModel> folders) {
        // An empty saved list falls back to action 1 and leaves scanDone false, so the scan is
        // still treated as running.
        if (folders == null || folders.isEmpty()) {
            scanner.runAction(1);
            return;
        }

        items = folders;
        adapter.setFolders(folders);
        scanDone = true;
        tipView.showTip(TipType.HideTip);
        if (menuHelper != null) {
            menuHelper.resetLoading();
        }
    }

    /**
     * Requests that would not change inEditMode return early. Entering edit mode clears any old
     * selection and sets selectedCount to 1, so select all is offered. Leaving it sets
     * selectedCount to 0. invalidateOptionsMenu then reruns onPrepareOptionsMenu with the new
     * count.
     */
    public void setEditMode(boolean editing) {
        if (editing) {
            if (inEditMode) {
                return;
            }

            super.showEditBar();
            adapter.clearSelection();
            adapter.setSelectionMode(true);
            this.selectedCount = 1;
        } else {
            if (!inEditMode) {
                return;
            }

            super.hideEditBar();
            adapter.setSelectionMode(false);
            this.selectedCount = 0;
        }

        adapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onFoldersDeleted() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        setEditMode(false);
    }

    @Override
    public void onMediaFolders(List<LocalFileItemModel> folders) {
        // Requests action 2 before showing these folders. The tip is hidden only if it is showing
        // and the adapter now has rows.
        scanner.runAction(2);
        items = folders;
        adapter.setFolders(folders);
        if (tipView.getCurrentTipType() != TipType.HideTip && adapter.getCount() > 0) {
            tipView.showTip(TipType.HideTip);
        }
    }

    @Override
    public void onChanged() {
        rescanIfNeeded();
    }

    @Override
    public void onFoldersUpdated(List<LocalFileItemModel> folders) {
        items = folders;
        adapter.setFolders(folders);
        if (tipView.getCurrentTipType() != TipType.HideTip && adapter.getCount() > 0) {
            tipView.showTip(TipType.HideTip);
        }
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onSelectionCountChanged(int count) {
        setBadgeCount(count);
    }

    @Override
    protected void onDeleteSelected() {
        confirmClear();
    }

    @Override
    protected void onCancelEdit() {
        setEditMode(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            case 272:
                adapter.setHighlighted(data.getBooleanExtra("flag_select_file", false));
                int count = data.getIntExtra("flag_update_folder_count", -1);
                if (count < 0) {
                    return;
                }

                int pos = adapter.getHighlightPosition();
                LocalFileItemModel folder = items.get(pos);
                folder.setVideoCount(count);
                if (count == 0) {
                    items.remove(pos);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getString("file_scan_category");
        }

        if (TextUtils.isEmpty(category)) {
            getFragmentManager().popBackStack();
        }

        scanner = FileScanFactory.create(getActivity(), category);
        scanner.register(getContext().getApplicationContext(), this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
        super.onCreateOptionsMenu(optionsMenu, inflater);

        optionsMenu.clear();
        inflater.inflate(R.menu.d, optionsMenu);

        MenuItem item = optionsMenu.findItem(R.id.me);
        // menuHelper is created only here, which is why the scan callbacks check it for null.
        menuHelper = new LoadingMenuItem(getContext(), item);
        if (!scanDone) {
            menuHelper.showLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.b1, container, false);

        super.initViews(rootView);
        tipView = (Tips) rootView.findViewById(R.id.gb);
        tipView.setStyle(true);
        listView = (ListView) rootView.findViewById(R.id.gd);
        if (category.equals("torrent_category")) {
            headerView = (LinearLayout) inflater.inflate(R.layout.b_, null);
            listView.addHeaderView(headerView);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileBrowserDialog dialog = new FileBrowserDialog();
                    dialog.setSelectionListener(LocalFileScanFragment.this);
                    dialog.setFileType(1);
                    dialog.show(getActivity().getFragmentManager(), "Dialog_browser_sdcard");
                }
            });
        }

        adapter = new LocalFolderAdapter(getActivity(), category, this);
        listView.setAdapter(adapter);
        adapter.setFolders(items);
        listView.setOnItemClickListener(this);

        setHasOptionsMenu(true);

        if (scanner != null) {
            scanner.setScanListener(this);
            long current = System.currentTimeMillis();
            long last = PreferenceStore.getInstance().getLong(
                                        "lastScanLocalVideoTime", 0l);
            // full rescan at most once a day
            if (current - last > 86400000L) {
                // Example: a last scan 25 hours ago gives 90,000,000 ms, which is more than
                // 86,400,000, so a full scan runs; on first launch last is 0, so one always runs.
                startScan(1);
            }else{
                startScan(0);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        scanner.unregister(getContext().getApplicationContext());
        EventBus.getDefault().unregister(this);
        if (scanner != null) {
            scanner.setScanListener(null);
            scanner.cancel();
            scanner = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDownloadFinished(DownloadEvent downloadEvent) {
        if ((downloadEvent == DownloadEvent.DOWNLOAD_VIDEO_COMPLETE && scanner instanceof LocalVideoLoader) ||
                (downloadEvent == DownloadEvent.DOWNLOAD_MUSIC_COMPLETE && scanner instanceof MusicFileScanner)) {
            rescanIfNeeded();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setMenuVisibility(!hidden);
        if (menuHelper != null) {
            if (hidden) {
                menuHelper.hideLoading();
                setEditMode(false);
            } else if (!scanDone) {
                menuHelper.showLoading();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (adapter == null || listView == null) {
            return;
        }

        LocalFileItemModel model = (LocalFileItemModel) listView.getItemAtPosition(pos);
        if (adapter.isSelectionMode()) {
            adapter.toggleSelection(pos, model);
        } else {
            adapter.setHighlightPosition(pos);
            Intent intent = new Intent(getActivity(), SimpleFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("fragmentWho", 6);
            bundle.putString("title_activity", model.getFolderName());
            bundle.putSerializable("local_file_mode", model);
            bundle.putString("file_scan_category", category);
            intent.putExtras(bundle);
            startActivityForResult(intent, category.equals("torrent_category")
                                        ? 273
                                        : 272);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.me:
                if (scanDone) {
                    menuHelper.showLoading();
                    startScan(1);
                } else {
                    Toast.makeText(getContext(), R.string.e0,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.m7:
                if (adapter != null && !adapter.isEmpty()) {
                    if (menuHelper != null) {
                        menuHelper.hideLoading();
                    }
                    setEditMode(true);
                }
                break;
            case R.id.m_:
                adapter.selectAll();
                adapter.notifyDataSetChanged();
                // 2 means all items are selected, so onPrepareOptionsMenu swaps select all for
                // clear selection.
                selectedCount = 2;
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.m9:
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                selectedCount = 1;
                getActivity().invalidateOptionsMenu();
                break;
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateMenuVisibility(menu, selectedCount);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
