package com.daldevik.simpleplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanveto.utorrent.R;

import java.util.List;

/**
 * Adapter for TrackListPopup rows. The row at selectedPosition is drawn in the highlight colour
 * and cannot be clicked.
 */
class TrackListAdapter extends BaseAdapter {
    Context context;
    List<String> items;
    int selectedPosition;

    final TrackListPopup owner;

    public TrackListAdapter(TrackListPopup trackListPopup, Context context, List items, int selectedIndex) {
        super();
        this.owner = trackListPopup;
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedIndex;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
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
        // Rows are recycled, so the colour is set on every bind; otherwise a reused row would keep
        // a stale highlight.
        if (convertView == null) {
            button = (TextView) LayoutInflater.from(context).inflate(R.layout.cq, parent, false);
        } else {
            button = (TextView) convertView;
        }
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
        // Disabling the current choice means re-picking it never reaches the click handler. With
        // -1, every row stays enabled.
        return selectedPosition != position && super.isEnabled(position);
    }
}
