package com.lanveto.localvideo;

import com.lanveto.player.model.LocalFileItemModel;

import java.util.List;

/**
 * Folder-scan events, delivered on the main thread through ScanHandler.
 */
public interface ScanCallback {
	public void onStarted();
	
	public void onItems(List<LocalFileItemModel> arr);
	
	public void onEndItems(List<LocalFileItemModel> arr);
	
	public void onFolders(List<LocalFileItemModel> arr);
	
	public void onEnded();
}
