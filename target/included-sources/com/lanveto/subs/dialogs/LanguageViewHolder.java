package com.lanveto.subs.dialogs;

import android.widget.TextView;

/**
 * Holds the TextView that forms the whole row.
 */
class LanguageViewHolder {
    TextView nameView;
}
