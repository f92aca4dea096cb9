package com.lanveto.subs.dialogs;

import com.lanveto.torrent.widget.BrowserListener;

/**
 * Reloads the listing whenever the path stack reports a new path.
 */
class StackListener implements BrowserListener{
	final FileBrowserDialog dialog;
	StackListener(FileBrowserDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void onPathChanged(String path) {
		dialog.navigateTo(path);
	}
}
