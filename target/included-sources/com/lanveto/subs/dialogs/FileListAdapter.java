package com.lanveto.subs.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.player.model.FileItemModel;
import com.lanveto.utorrent.R;

/**
 * Rows read dialog.files directly, so that list must be changed in place and followed by
 * notifyDataSetChanged.
 */
class FileListAdapter extends BaseAdapter{
	final FileBrowserDialog dialog;
	FileListAdapter(FileBrowserDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public int getCount() {
		return dialog.files.size();
	}

	@Override
	public Object getItem(int pos) {		
		return dialog.files.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are positions and change whenever the folder is reloaded.
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(dialog.getActivity()).inflate(R.layout.at, parent, false);
			
		}
		
		FileViewHolder holder;
		if(convertView.getTag() instanceof FileViewHolder){
			holder = (FileViewHolder) convertView.getTag();			
		} else {
			holder = new FileViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.fi);
			holder.iconView = (ImageView) convertView.findViewById(R.id.fh);
			holder.sizeView = (TextView) convertView.findViewById(R.id.fj);
		}
		 
		FileItemModel item = dialog.files.get(position);
		if(item.isFolder()){
			holder.iconView.setImageResource(R.mipmap.aj);
			// Folder-only mode hides the size text. Other modes show the folder's total size in
			// parentheses.
			if(dialog.fileType == 4){
				holder.sizeView.setVisibility(View.GONE);
			}else{
				holder.sizeView.setVisibility(View.VISIBLE);
				holder.sizeView.setText("("+item.getFileTotalSize()+")");
			}
		} else {
			if(dialog.fileType == 3){
				holder.iconView.setImageResource(R.mipmap.f);
			}else{
				holder.iconView.setImageResource(R.mipmap.h);
			}
			
			holder.sizeView.setText(item.getFormatFileSize());
		}

		holder.nameView.setText(item.getName());
		return convertView;
	}


}
