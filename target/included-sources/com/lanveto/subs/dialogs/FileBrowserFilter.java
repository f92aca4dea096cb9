package com.lanveto.subs.dialogs;

import com.daldevik.helper.FileTypeUtil;

import java.io.File;
import java.io.FileFilter;

class FileBrowserFilter implements FileFilter{
	final FileBrowserDialog dialog;
	FileBrowserFilter(FileBrowserDialog dialog){
		this.dialog = dialog;
	}
	
	/**
	 * Directories always pass, so navigation works in every mode. Entries that are neither files
	 * nor directories are rejected.
	 */
	@Override
	public boolean accept(File file) {		
		if(file.isDirectory()) {
			return true;
		} else if(file.isFile()) {
			if(dialog.fileType == 2){//subtitle file
				return FileTypeUtil.isSubtitleFile(file.getName());
			}
			else if(dialog.fileType == 3){//video file
				return FileTypeUtil.isVideoFile(file.getName());
			}
			else if(dialog.fileType == 4){
				return false;
			}
			// Any other fileType, including the default 1, shows every file.
			return true;
		}
		
		return false;
	}
}
