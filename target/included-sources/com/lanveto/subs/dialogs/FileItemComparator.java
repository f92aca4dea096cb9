package com.lanveto.subs.dialogs;

import com.lanveto.player.model.FileItemModel;

import java.util.Comparator;

// folder comes first and in alphabetical order
class FileItemComparator implements Comparator<FileItemModel>{
	final FileBrowserDialog dialog;
	FileItemComparator(FileBrowserDialog dialog){
		this.dialog = dialog;
	}
	
    /**
     * Folders sort before files. Within each group, names compare case-sensitively, so "Zeta"
     * comes before "alpha".
     */
    public int compareItems(FileItemModel fileItem1, FileItemModel fileItem2){
		if(fileItem1.isFolder() ^ fileItem2.isFolder()){
			return fileItem2.isFolder() ? 1 : -1;
		}
		
		return fileItem1.getName().compareTo(fileItem2.getName());
	}

	@Override
	public int compare(FileItemModel fileItem1, FileItemModel fileItem2) {
		return compareItems(fileItem1, fileItem2);
	}
}
