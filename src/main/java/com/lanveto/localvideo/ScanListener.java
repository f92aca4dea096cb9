/*
 * File-level results from FileScanner, delivered on the main thread.
 */
package com.lanveto.localvideo;

import com.daldevik.model.FileItem;

import java.util.List;

public interface ScanListener {
	public void onFilesDeleted();
	
    public void onFilesListed(List<FileItem> items);
}
