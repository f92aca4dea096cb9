package com.lanveto.subs.dialogs;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the name, icon and size views of one file row.
 */
class FileViewHolder{
	/** text view to show filename */
	TextView nameView;
	
	/** icon view */
	ImageView iconView;
	TextView sizeView;
}
