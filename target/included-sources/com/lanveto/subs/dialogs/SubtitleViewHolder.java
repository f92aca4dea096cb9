package com.lanveto.subs.dialogs;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the three child views of one subtitle row, stored in the row's tag.
 */
class SubtitleViewHolder {
    TextView infoView;
    ImageView indicatorView;
    TextView titleView;

    SubtitleViewHolder() {
    }
}
