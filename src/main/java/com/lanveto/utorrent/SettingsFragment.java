/*
 * Settings screen that shows and edits the boolean under setting_only_download_in_wifi, the
 * download directory, and the download and upload speed limits, reading them from PreferenceStore,
 * plus links to the feedback and about screens. onCreateView binds the rows and calls
 * refreshSettingsView to fill them from stored values. onClick opens the editors, and their
 * results return through onPathSelected and onLimitChosen, which update the label and push the
 * change into TorrentAPI. Both limits share one SpeedLimitDialog, told apart by the tag string
 * placed in its arguments.
 */
package com.lanveto.utorrent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.torrent.TorrentAPI;
import com.lanveto.util.PreferenceStore;
import com.lanveto.download.DownloadManager2;
import com.lanveto.download.controller.VideoDownloadController;
import com.lanveto.download.dialog.DownloadUtil;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.player.widget.SpeedLimitDialog;
import com.lanveto.player.widget.SpeedLimitListener;
import com.lanveto.subs.dialogs.FileBrowserDialog;
import com.lanveto.subs.dialogs.FileSelectListener;
import com.daldevik.helper.SpannableTextHelper;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, SpeedLimitListener, FileSelectListener {
	/**
	 * Inflated only once and reused if the fragment's view is created again.
	 */
	private View rootView;
	private ImageView wifiIcon;
	private TextView downloadDirText, downloadLimitText, uploadLimitText;
	
	/**
	 * Fills every row from PreferenceStore, so it must run only after onCreateView has looked up
	 * the views it writes to.
	 */
	private void refreshSettingsView() {
		wifiIcon.setImageResource((PreferenceStore.getInstance().getBoolean("setting_only_download_in_wifi", false)) ? R.mipmap.a1 : R.mipmap.a0);
		// A missing or empty directory is replaced by DownloadUtil's root directory and saved, so
		// both the label and the file browser's start path read that default.
		if(TextUtils.isEmpty(PreferenceStore.getInstance().getString("setting_download_directory", null))) {
			PreferenceStore.getInstance().setString("setting_download_directory", DownloadUtil.getRootDirectory(getContext()));
		}
		SpannableTextHelper.setSpannedText(getString(R.string.hz), PreferenceStore.getInstance().getString("setting_download_directory", null), downloadDirText);
		
		// Stored values are slider progress with a default of 100, converted by limitFromProgress;
		// a result of 10000000 is shown as MAX instead of a number.
		int speedLimit = SpeedLimitDialog.limitFromProgress(PreferenceStore.getInstance().getInt("tag_download_speed_limit", 100));
		SpannableTextHelper.setSpannedText(getString(R.string.i1), getString(R.string.i4, (speedLimit == 10000000) ? "MAX" : speedLimit), downloadLimitText);
		
		// Same conversion for the upload setting, reusing the variable.
		speedLimit = SpeedLimitDialog.limitFromProgress(PreferenceStore.getInstance().getInt("tag_upload_speed_limit", 100));
		SpannableTextHelper.setSpannedText(getString(R.string.i3), getString(R.string.i4, (speedLimit == 10000000) ? "MAX" : speedLimit), uploadLimitText);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.gh: {
				// Reads the stored flag and inverts it, updating the icon before saving the new
				// value.
				boolean wifiOnly = !PreferenceStore.getInstance().getBoolean("setting_only_download_in_wifi", false);
				wifiIcon.setImageResource(wifiOnly ? R.mipmap.a1 : R.mipmap.a0);
				PreferenceStore.getInstance().setBoolean("setting_only_download_in_wifi", wifiOnly);
				break;
			}
			case R.id.gj: {
				// The browser opens at the saved directory, and the chosen path comes back through
				// onPathSelected.
				FileBrowserDialog browser = new FileBrowserDialog();
				browser.setSelectionListener(this);
				browser.setFileType(4);
				browser.setInitialPath(PreferenceStore.getInstance().getString("setting_download_directory", null));
				browser.show(getActivity().getFragmentManager(), "tag_select_download_dir_code");
				break;
			}
			case R.id.gk: {
				Bundle args = new Bundle();
				// This argument tells the shared dialog which setting it edits, and it returns as
				// the tag in onLimitChosen.
				args.putString("tag_speed_limit", "tag_download_speed_limit");
				SpeedLimitDialog dialog = new SpeedLimitDialog();
				dialog.setListener(this);
				dialog.setArguments(args);
				dialog.show(getActivity().getSupportFragmentManager(), "tag_download_speed_limit_set");
				break;
			}
			case R.id.gl: {
				Bundle args = new Bundle();
				args.putString("tag_speed_limit", "tag_upload_speed_limit");
				SpeedLimitDialog dialog = new SpeedLimitDialog();
				dialog.setListener(this);
				dialog.setArguments(args);
				dialog.show(getActivity().getSupportFragmentManager(), "tag_upload_speed_limit_set");
				break;
			}
			case R.id.gm: {
				startActivity(new Intent(getActivity(), FeedbackActivity.class));
				break;
			}
			case R.id.gn: {
				startActivity(new Intent(getActivity(), AboutActivity.class));
				break;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Later calls reuse the cached view but still look up its children and set the listeners
		// again.
		if(rootView == null)
			rootView = inflater.inflate(R.layout.b3, container, false);
		rootView.findViewById(R.id.gh).setOnClickListener(this);
		rootView.findViewById(R.id.gm).setOnClickListener(this);
		rootView.findViewById(R.id.gn).setOnClickListener(this);
		wifiIcon = (ImageView) rootView.findViewById(R.id.gi);
		downloadDirText = (TextView) rootView.findViewById(R.id.gj);
		downloadLimitText = (TextView) rootView.findViewById(R.id.gk);
		uploadLimitText = (TextView) rootView.findViewById(R.id.gl);
		downloadDirText.setOnClickListener(this);
		downloadLimitText.setOnClickListener(this);
		uploadLimitText.setOnClickListener(this);
		refreshSettingsView();
		return rootView;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onPathSelected(String outputFile) {
		// The label and preference change first, and the engine's save path changes afterwards
		// while running tasks are paused.
		SpannableTextHelper.setSpannedText(getString(R.string.hz), outputFile, downloadDirText);
		PreferenceStore.getInstance().setString("setting_download_directory", outputFile);
		// Running downloads are halted while the save path changes, then resumed; the ones the
		// user paused stay paused
		VideoDownloadController downloads = DownloadManager2.getInstance().getDownloadController();
		// Auto-start stays off while tasks are paused and the path is switched, and is turned back
		// on before the restart loop.
		downloads.setAutoStartNext(false);
		downloads.pauseAbnormallyDownloadTask();
		TorrentAPI.getInstance().SetSavePath(outputFile);
		downloads.setAutoStartNext(true);
		// Only tasks in the reloaded list whose status is 6 are started again.
		for (DownloadTask task : downloads.loadDownloadList()) {
			if (task.getStatus() == 6) {
				downloads.startTask(task);
			}
		}
	}

	@Override
	public void onDismissed() {
	}

	@Override
	public void onLimitChosen(String tag, int limitKb) {
		TorrentAPI api = TorrentAPI.getInstance();
		// A tag matching neither key changes nothing.
		if(tag.equals("tag_download_speed_limit")) {
			// MAX (10000000) goes to the engine as 0; any other choice is multiplied by 1000, so
			// 250 becomes 250000.
			api.setDownloadLimit((limitKb == 10000000) ? 0 : (limitKb * 1000));
			SpannableTextHelper.setSpannedText(getString(R.string.i1), getString(R.string.i4, (limitKb == 10000000) ? "MAX" : limitKb), downloadLimitText);
		} else if(tag.equals("tag_upload_speed_limit")) {
			// Same mapping as the download branch.
			api.setUploadLimit((limitKb == 10000000) ? 0 : (limitKb * 1000));
			SpannableTextHelper.setSpannedText(getString(R.string.i3), getString(R.string.i4, (limitKb == 10000000) ? "MAX" : limitKb), uploadLimitText);
		}
	}
}
