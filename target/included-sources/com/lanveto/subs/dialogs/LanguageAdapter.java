package com.lanveto.subs.dialogs;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanveto.player.model.LanguageModel;
import com.lanveto.utorrent.R;

/**
 * Reads dialog.languages and selectedLanguageCode when each row is bound.
 */
class LanguageAdapter extends BaseAdapter {
    final LanguageDialog dialog;
    LanguageAdapter(LanguageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        // Zero rows until the worker thread has filled languages.
        return dialog.languages ==  null ? 0 : dialog.languages.size();
    }

    @Override
    public Object getItem(int position) {
        return dialog.languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(dialog.getActivity()).inflate(R.layout.by, parent, false);
        }

        LanguageViewHolder holder;
        if(convertView.getTag() instanceof LanguageViewHolder){
            holder = (LanguageViewHolder) convertView.getTag();
        } else {
            holder = new LanguageViewHolder();
            // The inflated row itself is the TextView.
            holder.nameView = (TextView) convertView;
            convertView.setTag(holder);
        }

        holder.nameView.setText(dialog.languages.get(position).getLanguageName());
        if (TextUtils.equals(dialog.languages.get(position).getIdSubLanguage(), dialog.selectedLanguageCode)) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.a5, 0);
            holder.nameView.setTextColor(dialog.getActivity().getResources().getColor(R.color.aa));
        } else {
            // Both drawable and colour are reset so a recycled row drops an earlier highlight.
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ak, 0);
            holder.nameView.setTextColor(dialog.getActivity().getResources().getColor(R.color.a_));
        }

        return convertView;
    }
}
