/*
 * Shows a folder browser in a dialog and reports the chosen file or folder path to a
 * FileSelectListener. The view is built once in onCreateView, which splits the initial path into
 * segments, pushes them onto the FileBrowserStackView and lists that folder. Tapping a folder
 * pushes its name and relists it, while the stack's listener reports other path changes through
 * navigateTo. loadFiles filters entries with FileBrowserFilter, sorts them with FileItemComparator
 * and hands them to showFiles, which refills the shared files list that FileListAdapter reads.
 * fileType, set before showing, picks the title, the filter rule and the row icons.
 */
package com.lanveto.subs.dialogs;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveto.download.dialog.FileUtil;
import com.lanveto.player.model.FileItemModel;
import com.lanveto.torrent.widget.FileBrowserStackView;
import com.lanveto.util.ScreenSize;
import com.lanveto.utorrent.R;
import com.daldevik.helper.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileBrowserDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private View rootView;
	private FileBrowserStackView browser;
	private ListView fileList;
	private FileListAdapter adapter;
	private FileBrowserFilter fileFilter;
	private FileItemComparator sorter;	
	/**
	 * Backing list that FileListAdapter reads directly. It is created in onCreateView, so
	 * showFiles and the adapter need the view built first.
	 */
	List<FileItemModel> files;
	
	private FileSelectListener listener;
	private String initialPath;
	/**
	 * Selects the mode: 2 lists subtitle files, 3 video files, 4 folders only, and anything else
	 * all files. The filter and the adapter read it too, so set it before the view is created.
	 */
	int fileType = 1;
	
	
	/**
	 * Refills the same list instance in place, because the adapter reads the dialog's field rather
	 * than a copy, then tells the list view to redraw.
	 */
	private void showFiles(List<FileItemModel> listFiles) {
		files.clear();
		files.addAll(listFiles);
		adapter.notifyDataSetChanged();
		
	}

	/**
	 * Pushes only the folder name as a new segment, because folder items carry no path; the full
	 * path is then read back from the stack.
	 */
	private void openFolder(String selectedDirectory) {
		browser.pushPath(selectedDirectory);
		loadFiles(browser.getPath());
	}
	
	final void navigateTo(String path){
		loadFiles(path);
	}

	/**
	 * Builds one item per accepted entry: files get a size and an absolute path, folders get only
	 * a child count. File.listFiles returns null when the path is not a readable directory, which
	 * leaves an empty list on screen.
	 */
	private void loadFiles(String path) {
		List<FileItemModel> sortedFiles = new ArrayList<FileItemModel>();
		FileUtil.createDirectory(path);
		File folder = new File(path);
		File[] listFiles = folder.listFiles(fileFilter);
		if (listFiles != null) {
			FileItemModel fileItem;
			for (int i = 0; i < listFiles.length; ++i) {
				fileItem = new FileItemModel();
				fileItem.setName(listFiles[i].getName());
	
				if (listFiles[i].isFile()) {
					fileItem.setFileSize(listFiles[i].length());
					fileItem.setFolder(false);
					fileItem.setPath(listFiles[i].getAbsolutePath());
				} else {
					fileItem.setFolder(true);
					String[] subdir = listFiles[i].list();
					// list() can also return null, and that case is counted as zero children.
					fileItem.setSubFileCount(subdir == null ? 0: subdir.length);
				}

				sortedFiles.add(fileItem);
			}
		}
	
		if(!sortedFiles.isEmpty()){
			Collections.sort(sortedFiles, sorter);
		}
		
		showFiles(sortedFiles);
	}

	
	public void setFileType(int type) {
		fileType = type;
	}

	public void setSelectionListener(FileSelectListener listener){
		this.listener = listener;
	}
	
	public void setInitialPath(String path){
		this.initialPath = path;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each branch keys on a view id from the inflated layout: e2 pops the last segment, dy
		// reports the current folder path, and dw just closes.
		case R.id.e2: 
			browser.popPath();				
			break;
		case R.id.dy:
			// With no listener set, dy does nothing and the dialog stays open.
			if(listener != null){
				listener.onPathSelected(browser.getPath());
				dismiss();
			}
			break;
		case R.id.dw: dismiss(); break;
		}		
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Drops the title bar and paints the window transparent so only the layout's own
	    // background shows; fullscreen is requested from KitKat on.
	    this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
		this.getDialog().getWindow().setBackgroundDrawable(color);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			this.getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// The view is built once and reused, so the dialog keeps its folder and list when the view
		// is recreated.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.a9, container, false);
			TextView titleView = (TextView) rootView.findViewById(R.id.e0);
			if(fileType==2){
				titleView.setText(R.string.dh);
			}else if(fileType==3){
				titleView.setText(R.string.dg);
			}else if(fileType == 4){
				titleView.setText(R.string.hs);	
			}else{
				titleView.setText(R.string.cq);	
			}
			
			rootView.findViewById(R.id.e2).setOnClickListener(this);
			browser = (FileBrowserStackView) rootView.findViewById(R.id.e1);
			browser.setListener(new StackListener(this));
			fileList = (ListView) rootView.findViewById(R.id.e3);
			fileList.setOnItemClickListener(this);
			rootView.findViewById(R.id.dv).setVisibility(fileType == 4 ? View.VISIBLE : View.GONE);
			rootView.findViewById(R.id.du).setVisibility(fileType == 4 ? View.VISIBLE : View.GONE);
			rootView.findViewById(R.id.dv).setBackgroundResource(R.color.d5);
			rootView.setBackgroundResource(R.drawable.ag);			
			rootView.findViewById(R.id.dw).setOnClickListener(this);
			rootView.findViewById(R.id.dy).setOnClickListener(this);
			
			files = new ArrayList<FileItemModel>();
			adapter = new FileListAdapter(this);
			fileList.setAdapter(adapter);
			
			sorter = new FileItemComparator(this);
			fileFilter = new FileBrowserFilter(this);
			
			// Falls back to the external storage root when no path was given.
			if(TextUtils.isEmpty(initialPath)) {
				initialPath = Environment.getExternalStorageDirectory().getAbsolutePath();	
			}
		
			// Splitting an absolute path yields an empty first segment, which is skipped; for
			// example /a/b gives "", a and b, and pushes a then b.
			String[] paths = initialPath.split(File.separator);
			for(String path : paths){
				if(!TextUtils.isEmpty(path)){
					browser.pushPath(path);
				}
			}
						
			loadFiles(browser.getPath());			
		}
		
		return rootView;
	}
	

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(listener != null){
			listener.onDismissed();
		}
		
		// Cleared after notifying, so onDismissed is sent once per listener.
		listener = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // Folders open in place. Files report their absolute path and close the dialog, but only
	    // when a listener is set.
	    FileItemModel file = files.get(position);
		if(file.isFolder()) {
			openFolder(file.getName());
		} else if(listener != null) {
			listener.onPathSelected(file.getPath());
			dismiss();
		}
	}
	
    @Override
	public void onResume() {
    	super.onResume();
    	
    	// The window size is recomputed on each resume. On a 1080 by 1920 phone the width is
    	// 1080*38/45 = 912 and the height is 1920*17/32 = 1020.
    	if (ScreenUtils.isTablet(getActivity())) {
			getDialog().getWindow().setLayout(ScreenSize.getScreenHeight() * 2/3, ScreenSize.getScreenWidth() * 4/5);
		} else {
			getDialog().getWindow().setLayout(ScreenSize.getScreenWidth() * 38 / 45, ScreenSize.getScreenHeight() * 17 / 32);
		}
    }
}
