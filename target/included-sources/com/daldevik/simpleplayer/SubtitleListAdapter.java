package com.daldevik.simpleplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanveto.utorrent.R;

import java.util.List;

/**
 * Adapter for the subtitle list in PlayerMenuPopup. It matches TrackListAdapter but left-aligns
 * its rows.
 */
class SubtitleListAdapter extends BaseAdapter {
    Context context;
    List<String> items;
    int selectedPosition;

    final PlayerMenuPopup owner;

    public SubtitleListAdapter(PlayerMenuPopup playerMenuPopup, Context context, List items, int selectedIndex) {
        super();
        this.owner = playerMenuPopup;
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedIndex;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView button;
        if (convertView == null) {
            button = (TextView) LayoutInflater.from(context).inflate(R.layout.cq, parent, false);
            // Gravity is set only on newly inflated rows; recycled rows come from this adapter and
            // already carry it.
            button.setGravity(Gravity.LEFT);
        } else {
            button = (TextView) convertView;
        }
        // The colour is reset on every bind so recycled rows do not keep an old highlight. With
        // -1, as PlayerMenuPopup passes, every row uses the normal colour.
        if (position == selectedPosition) {
            button.setTextColor(button.getContext().getResources().getColor(R.color.aa));
        } else {
            button.setTextColor(button.getContext().getResources().getColor(R.color.df));
        }
        String text = items.get(position);
        button.setText(text);
        return button;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disables the selected row; with -1, every row stays enabled.
        return selectedPosition != position && super.isEnabled(position);
    }
}
