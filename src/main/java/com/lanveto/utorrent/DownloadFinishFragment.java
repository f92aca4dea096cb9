/*
 * Shows the finished downloads and lets the user open, sort, select and delete them. Tasks are
 * fetched from the download controller on a background thread and handed to a
 * DownloadFinishAdapter on the UI thread. From onResume to onStop the fragment's
 * DownloadFinishHandler is registered with the controller so refreshes can arrive. Edit mode shows
 * the base class's edit bar and turns row taps into selection toggles, and selectedCount (0
 * normal, 1 partial, 2 all) decides which menu items are visible. onCreateView must run before
 * onViewCreated, which builds the adapter from the activity captured there.
 */
package com.lanveto.utorrent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveto.download.DownloadManager2;
import com.lanveto.download.dialog.ConfirmDialog;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.player.widget.SearchDialog;
import com.lanveto.player.widget.SimpleFragmentActivity;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示已完成的下载。
 */
public class DownloadFinishFragment extends BaseFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

    private View rootView;
    private FragmentActivity activity;
    ListView listView;



    DownloadFinishAdapter adapter;
    TextView statusView;
    /**
     * Created with the fragment and compared against the controller's current handler to decide
     * whether to install it or remove it.
     */
    DownloadFinishHandler handler = new DownloadFinishHandler(this);

    final void startLoading() {
        // The controller query runs off the UI thread; views are touched only inside the
        // runOnUiThread block.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                final List<DownloadTask> items = DownloadManager2.getInstance().getDownloadController().getFinishedTasks();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is treated as a load failure: the status text becomes
                        // tappable and a tap retries the whole load.
                        if (items == null) {
                            statusView.setText(R.string.gc);
                            statusView.setClickable(true);
                            statusView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startLoading();
                                }
                            });
                        } else {
                            // An empty list keeps the status text showing with taps disabled; a
                            // non-empty list hides it.
                            if (items.size() == 0) {
                                statusView.setText(R.string.g9);
                                statusView.setClickable(false);
                            } else {
                                statusView.setVisibility(View.GONE);
                            }
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        thread.start();
    }



    @Override
    protected void onDeleteSelected() {
        if (this.adapter.hasSelection()) {
            ConfirmDialog.showConfirmWithCheckbox(this.activity, this.activity.getResources().getString(R.string.bj), this.activity.getResources().getString(R.string.bg), this.activity.getResources().getString(R.string.am), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A copy is passed because setEditMode(false) below clears the adapter's own
                    // selection list.
                    List<DownloadTask> selected = new ArrayList<>(adapter.getSelectedItems());
                    // Whether local files are deleted too is read from the same preference key the
                    // dialog's checkbox is given, defaulting to true; the list is reloaded
                    // afterwards.
                    DownloadManager2.getInstance().getDownloadController().deleteTasks(selected, null, com.lanveto.util.PreferenceStore.getInstance().getBoolean("downfinish_delete_local", true));
                    setEditMode(false);
                    startLoading();
                }
            }, null, null, new DismissListener(this), "downfinish_delete_local");
        }
    }

    @Override
    protected void onCancelEdit() {
        setEditMode(false);
    }



    /**
     * Receives the index picked in the sort dialog and uses it directly as the adapter's sort type
     * (0, 1 or 2).
     */
    public void onClick(DialogInterface dialog, int which) {
        adapter.sortItems(which);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.b, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and returned again on later calls, so capturing the activity
        // and enabling the options menu happen only the first time.
        if (rootView == null) {
            activity = getActivity();
            rootView = inflater.inflate(R.layout.b5, container, false);
            setHasOptionsMenu(true);
        }
        return rootView;
    }





    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            Object item = adapter.getItem(position);
            if (item != null && item instanceof DownloadTask) {
                // In edit mode a tap toggles the row's selection; otherwise it opens the detail
                // screen and passes the task key under downinfo.
                if (adapter.isEditMode()) {
                    adapter.toggleSelection((DownloadTask) item);
                    adapter.notifyDataSetChanged();
                } else {
                    Bundle args = new Bundle();
                    args.putInt("default", 1);
                   args.putString("downinfo",((DownloadTask) item).getKey());
                    Intent intent = new Intent(getActivity(), SimpleFragmentActivity.class);
                    intent.putExtra("fragmentWho", 9);
                    intent.putExtra("title_activity", getContext().getString(R.string.h8));
                    intent.putExtras(args);
                   startActivity(intent);

                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.m6:
                new SearchDialog().show(getActivity().getSupportFragmentManager(), "browerSearch");
                break;
            case R.id.m7:
                // Edit mode is entered only when the list has something to select.
                if (adapter != null && adapter.getCount() > 0) {
                    setEditMode(true);
                }
                break;
            case R.id.m8:
                showSortDialog(listView, getContext(), "downfinish_sort_list", this, getResources().getStringArray(R.array.b));
                break;
            // After clearing, status 1 shows only the select-all item; after selecting all (m_),
            // status 2 shows only the clear item.
            case R.id.m9:
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                selectedCount = 1;
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.m_:
                adapter.selectAll();
                adapter.notifyDataSetChanged();
                selectedCount = 2;
                getActivity().invalidateOptionsMenu();
                break;

        }
        // Every menu item, handled or not, is reported as consumed.
        return true;
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateMenuVisibility(menu, selectedCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error("DownLoadFinishFragment", " onResume : ");
        registerListener();

    }



    @Override
    public void onStop() {
        super.onStop();
        Logger.error("DownLoadFinishFragment", " onStop : ");
        unregisterListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.initViews(rootView);
        if(presenter != null){
            presenter.setCurrentFragment(this);
        }
        listView = (ListView) rootView.findViewById(R.id.gd);
        listView.setHeaderDividersEnabled(true);
        statusView = (TextView) rootView.findViewById(R.id.go);
        // Uses the activity saved in onCreateView; the load started below fills this adapter.
        adapter = new DownloadFinishAdapter(activity, this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        startLoading();

    }


    // 0: normal mode, 1: edit mode without full selection, 2: all items selected
    private void updateMenuVisibility(Menu menu, int selectStatus) {
        // If findItem returns null for any id, the NullPointerException ends the block and the
        // remaining items keep their previous visibility.
        try {
            MenuItem item = menu.findItem(R.id.m6);
            item.setVisible(selectStatus == 0);
            item = menu.findItem(R.id.m7);
            item.setVisible(selectStatus == 0);
            item = menu.findItem(R.id.m8);
            item.setVisible(selectStatus == 0);
            item = menu.findItem(R.id.m9);
            item.setVisible(selectStatus == 2);
            item = menu.findItem(R.id.m_);
            item.setVisible(selectStatus == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void unregisterListener() {
        // Clears the controller's handler only if it is still this fragment's, so a handler
        // installed by another owner is left in place.
        if (handler.equals(DownloadManager2.getInstance().getDownloadController().getHandler())) {
            DownloadManager2.getInstance().getDownloadController().setHandler(null);
        }
    }

    private void registerListener() {
        // The handler is installed only when it is not already current, and each install queues an
        // immediate refresh.
        if (!handler.equals(DownloadManager2.getInstance().getDownloadController().getHandler())) {
            DownloadManager2.getInstance().getDownloadController().setHandler(handler);
            handler.scheduleRefresh();
        }
    }
    public void setEditMode(boolean isEdit) {
        if (isEdit) {
            // inEditMode from the base class makes a repeated call in the same direction do
            // nothing.
            if(inEditMode){
                return;
            }
            super.showEditBar();

            // Entering starts with an empty selection, so the menu status is 1 (select-all
            // visible); leaving clears the selection inside adapter.setEditMode and returns to
            // status 0.
            adapter.clearSelection();
            adapter.setEditMode(true);
            selectedCount = 1;
        } else {
            if(!inEditMode){
                return;
            }
            super.hideEditBar();
            adapter.setEditMode(false);
            selectedCount = 0;
        }
        // Rows are redrawn to show or hide their checkboxes, and invalidateOptionsMenu leads to
        // onPrepareOptionsMenu applying the new selectedCount.
        adapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
    }

}
