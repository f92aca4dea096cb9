/*
 * Receives FileScanner's folder-level results on the main thread; both folder-list callbacks may
 * be passed null.
 */
package com.lanveto.localvideo;

import com.lanveto.player.model.LocalFileItemModel;

import java.util.List;

public interface ScanCallback {
	public void onDiskScanDone();
	
	public void onSavedFolders(List<LocalFileItemModel> folders);
	
	public void onMediaFolders(List<LocalFileItemModel> folders);
	
	public void onFoldersUpdated(List<LocalFileItemModel> folders);
	
	public void onFoldersDeleted();
}
