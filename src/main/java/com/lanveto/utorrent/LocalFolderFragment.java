/*
 * Lists the files inside one folder, given as the "local_file_mode" argument, using a FileScanner
 * for the category from "file_scan_category". onCreateView sets this fragment as the scanner's
 * list callback and starts scanDirectory, and onFilesListed then refills videos, the list the
 * adapter shows. Edit mode is entered from the options menu and left through the bottom bar.
 * Deletion runs confirmDelete, deleteSelected, scanner.deleteFiles and then onFilesDeleted.
 * Changes for the calling folder list build up in one resultIntent as flag_select_file and
 * flag_update_folder_count, the extras that LocalFileScanFragment.onActivityResult reads.
 */
package com.lanveto.utorrent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;

import com.lanveto.config.PlaybackHelper;
import com.lanveto.download.dialog.ConfirmDialog;
import com.lanveto.dialog.DialogHolder;
import com.lanveto.localvideo.FileScanFactory;
import com.lanveto.localvideo.FileScanner;
import com.lanveto.localvideo.LocalVideoLoader;
import com.lanveto.localvideo.MusicFileScanner;
import com.lanveto.localvideo.ScanListener;
import com.lanveto.localvideo.TorrentFileScanner;
import com.lanveto.player.adapter.LocalFileAdapter;
import com.lanveto.player.model.LocalFileItemModel;
import com.lanveto.player.model.VideoModel;
import com.lanveto.player.model.VideoType;
import com.daldevik.model.FileItem;
import com.daldevik.view.TipType;
import com.daldevik.view.Tips;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalFolderFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ScanListener {
    private View rootView;
    private String category;
    private Tips tipView;
    private Dialog progressDialog;
    private Intent resultIntent;

    private FileScanner scanner;

    private LocalFileAdapter adapter;
    private ListView listView;
    /**
     * The adapter receives this list in onCreateView. onFilesListed refills it in place and only
     * calls notifyDataSetChanged, so the adapter must still hold this same list.
     */
    private List<FileItem> videos = Collections.synchronizedList(new ArrayList<FileItem>(16));
    private List<FileItem> selectedVideos = Collections.synchronizedList(new ArrayList<FileItem>(16));

    private LocalFileItemModel folder;
    private LinearLayout bottomBar;

    /**
     * Uses the same selectedCount values as the folder list, but has no refresh item. Exceptions
     * are swallowed silently.
     */
    private void updateMenu(Menu menu, int selectedCount) {
        try {
            menu.findItem(R.id.m7).setVisible(selectedCount == 0 && !category.equals("torrent_category"));
            menu.findItem(R.id.m9).setVisible(selectedCount == 2);
            menu.findItem(R.id.m_).setVisible(selectedCount == 1);
        } catch (Exception ex) {

        }
    }

    /**
     * The adapter and bottomBar exist only after onCreateView; before that, this returns early.
     */
    private void showEditMode() {
        if (adapter == null) {
            return;
        }

        adapter.setSelectionMode(true);
        bottomBar.setVisibility(View.VISIBLE);
        if (adapter.getCount() > 0) {
            adapter.clearSelection();
        }
    }

    private void hideEditMode() {
        if (adapter == null) {
            return;
        }

        adapter.setSelectionMode(false);
        bottomBar.setVisibility(View.GONE);
        if (adapter.getCount() > 0) {
            adapter.clearSelection();
        }
    }

    /**
     * An empty selection shows no dialog.
     */
    private void confirmDelete() {
        SparseArray<Object> selected = adapter.getSelectedItems();
        if (selected == null || selected.size() == 0) {
            return;
        }

        ConfirmDialog.showConfirm(getContext(),getContext().getResources().getString(R.string.bj), getContext().getResources().getString(R.string.bg), getContext().getResources().getString(R.string.am),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
            }
        }, null, null, null);
    }

    /**
     * Only selected items still present in the adapter's list are removed and counted. Example: a
     * folder count of 10 with 3 such items becomes 7, which is stored in the folder and set as the
     * activity result. The progress dialog is closed by onFilesDeleted.
     */
    final void deleteSelected() {
        progressDialog = DialogHolder.getDialogHelper().showMessageDialog(getActivity(), getContext().getString(R.string.bk), false);
        SparseArray<Object> selected = adapter.getSelectedItems();
        videos = adapter.getItems();
        final int len = selected.size();
        selectedVideos.clear();
        for (int i=0; i<len; i++) {
            FileItem item = (FileItem) selected.valueAt(i);
            if (videos.contains(item)) {
                videos.remove(item);
                selectedVideos.add(item);
            }
        }

        selected.clear();
        adapter.setItems(videos);
        if (selectedVideos != null && !selectedVideos.isEmpty()) {
            scanner.deleteFiles(selectedVideos);
        }

        // report the new file count back to the folder list
        int count = folder.getVideoCount() - selectedVideos.size();
        folder.setVideoCount(count);

        resultIntent.putExtra("flag_update_folder_count", count);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    public void onFilesDeleted() {
        // Closes the dialog opened by deleteSelected once the scanner reports the deletion.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onFilesListed(List<FileItem> files) {
        // Each listing replaces the earlier one, so a rescan or a recreated view shows no file
        // twice.
        videos.clear();
        if (files != null && !files.isEmpty()) {
            videos.addAll(files);
        }
        adapter.notifyDataSetChanged();

        if (videos.isEmpty()) {
            String msg = "";
            if (scanner instanceof LocalVideoLoader) {
                msg = getString(R.string.i7);
            } else if (scanner instanceof MusicFileScanner) {
                msg = getString(R.string.i5);
            } else if (scanner instanceof TorrentFileScanner) {
                msg = getString(R.string.i6);
            }
            tipView.showTip(TipType.SimpleTextTip, msg);
        } else {
            tipView.showTip(TipType.HideTip);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gf:
                hideEditMode();
                selectedCount = 0;
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.gg:
                confirmDelete();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            folder = (LocalFileItemModel) getArguments().getSerializable("local_file_mode");
            category = getArguments().getString("file_scan_category");
        }

        if (folder == null) {
            throw new IllegalArgumentException("PARAMS_LOCAL_FILE_MODE params not given");
        }

        scanner = FileScanFactory.create(getContext(), category);

        resultIntent = new Intent();
    }

    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
        optionsMenu.clear();
        inflater.inflate(R.menu.d, optionsMenu);
        optionsMenu.findItem(R.id.me).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation, but listeners, the adapter and the scan
        // are set up again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.b2, container, false);
        }

        bottomBar = (LinearLayout) rootView.findViewById(R.id.ge);
        TextView tv = (TextView) rootView.findViewById(R.id.gf);
        tv.setOnClickListener(this);
        tv = (TextView) rootView.findViewById(R.id.gg);
        tv.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.gd);

        tipView = (Tips) rootView.findViewById(R.id.gb);
        // The loading tip stays until onFilesListed replaces it.
        tipView.showTip(TipType.LoadingTip);
        adapter = new LocalFileAdapter(getActivity(), category);
        listView.setAdapter(adapter);
        adapter.setItems(videos);
        listView.setOnItemClickListener(this);

        if (scanner != null) {
            scanner.setListCallback(this);
            scanner.scanDirectory(folder.getFolderPath());
        }
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        if (adapter == null || videos == null) {
            return;
        }

        FileItem item = videos.get(pos);
        if (adapter.isSelectionMode()) {
            adapter.toggleSelection(pos, item);
        } else  if (!category.equals("torrent_category")){
            List<VideoModel> videoList = new ArrayList<>();
            VideoModel videoModel;
            for (FileItem fileItem : videos) {
                videoModel = new VideoModel(VideoType.LocalVideo);
                videoModel.setVideoName(fileItem.getName());
                videoModel.setVideoPath(fileItem.getPath());
                videoList.add(videoModel);
            }
            PlaybackHelper.playVideoList(getActivity(), videoList, pos);
            resultIntent.putExtra("flag_select_file", true);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
        } else {
            Intent intent = new Intent(getActivity(), DownloadTorrentActivity.class);
            intent.putExtra("title_activity", getContext().getString(R.string.ab));
            intent.putExtra("fragmentWho", 8);
            intent.putExtra("torrent_path", item.getPath());
            intent.putExtra("DIE_AFTER_PARSE", true);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.m7:
                showEditMode();
                selectedCount = 1;
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.m_:
                adapter.selectAll();
                selectedCount = 2;
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.m9:
                adapter.clearSelection();
                selectedCount = 1;
                getActivity().invalidateOptionsMenu();
                break;
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu != null)
            updateMenu(menu, selectedCount);
    }
}
