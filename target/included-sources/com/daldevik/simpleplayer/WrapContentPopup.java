package com.daldevik.simpleplayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanveto.utorrent.R;

/**
 * wraps its content
 */
public class WrapContentPopup extends PopupWindow {
    /**
     * Sized to its content with no background drawable; outside touches are not dispatched to the
     * popup.
     */
    public WrapContentPopup(Context context) {
        super(context, null);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = View.inflate(context, R.layout.ca, null);
        this.setContentView(contentView);
        setOutsideTouchable(false);
        this.setBackgroundDrawable(null);
    }

}
