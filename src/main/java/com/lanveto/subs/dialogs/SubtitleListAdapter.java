/*
 * Feeds a dialog's subtitle search results into a list view. It reads the dialog's results list on
 * every call rather than keeping a copy, so rows follow whatever the dialog holds at the next
 * redraw. Each row shows the title, the language with or without a rating, and a marker on the
 * first row.
 */
package com.lanveto.subs.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.subs.search.SubtitleItem;
import com.lanveto.utorrent.R;

class SubtitleListAdapter extends BaseAdapter {

    final SubtitleListDialog dialog;

    SubtitleListAdapter(SubtitleListDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        int i;
        // A null results list counts as empty, so no rows appear before any search has set it.
        if (this.dialog.results == null) {
            i = 0;
        } else {
            i = this.dialog.results.size();
        }
        return i;
    }

    @Override
    public Object getItem(int position) {
        return this.dialog.results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.dialog.getActivity()).inflate(R.layout.cc, parent, false);
        }
        SubtitleViewHolder holder;
        // A recycled row carries its holder in its tag, so the three child lookups run once per
        // inflated row.
        if (convertView.getTag() instanceof SubtitleViewHolder) {
            holder = (SubtitleViewHolder) convertView.getTag();
        } else {
            holder = new SubtitleViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.j5);
            holder.infoView = (TextView) convertView.findViewById(R.id.j6);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.j4);
            convertView.setTag(holder);
        }
        SubtitleItem item = this.dialog.results.get(position);
        double rating = item.getRating();
        holder.titleView.setText(item.getTitle());
        // Only ratings above 1.0 are shown next to the language: 7.5 shows both values, while
        // exactly 1.0 or below shows the language alone.
        if (rating > 1.0d) {
            holder.infoView.setText(this.dialog.getResources().getString(R.string.e_, new Object[]{item.getLanguage(), String.valueOf(rating)}));
        } else {
            holder.infoView.setText(this.dialog.getResources().getString(R.string.e9, new Object[]{item.getLanguage()}));
        }
        // Only position 0 is marked; every other row is reset, which matters because rows are
        // recycled.
        holder.indicatorView.setSelected(position == 0);
        return convertView;
    }
}
