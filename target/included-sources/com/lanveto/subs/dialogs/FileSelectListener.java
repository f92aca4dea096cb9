package com.lanveto.subs.dialogs;

/**
 * onDismissed fires on every dismissal, including right after onPathSelected.
 */
public interface FileSelectListener {
	public void onDismissed();
	public void onPathSelected(String path);
}
