package com.lanveto.torrent.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the four child views of one file row.
 */
class FileViewHolder {

    CheckBox checkBox;

    ImageView iconView;

    TextView nameView;

    TextView sizeView;

}
