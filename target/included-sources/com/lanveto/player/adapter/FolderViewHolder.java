package com.lanveto.player.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a folder row's child views. It is stored as the row's tag for reuse.
 */
class FolderViewHolder {

    ImageView thumbnail;
    ImageView checkBox;
    TextView nameText;
    TextView countText;
}
