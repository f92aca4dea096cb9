/*
 * Shows a title line and a subtitle line in one TextView, with only the subtitle recolored to
 * R.color.ax and shrunk.
 */
package com.daldevik.helper;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.lanveto.util.AppGlobals;
import com.lanveto.utorrent.R;

public class SpannableTextHelper {
    public static void setSpannedText(String title, String sub, TextView textView) {

        StringBuilder sb = new StringBuilder(title);
        sb.append("\n");
        // start is taken after the newline, so for title "Ab" and sub "cd" the spans cover 3 to 5.
        int start = sb.length();
        sb.append(sub);
        int end = sb.length();
        Spannable text = new SpannableStringBuilder(sb);
        ForegroundColorSpan color = new ForegroundColorSpan(AppGlobals.getAppContext().getResources().getColor(R.color.ax));
        // INCLUSIVE_INCLUSIVE extends the span over text inserted later at either edge.
        text.setSpan(color, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The factor 0.875 makes 16sp text show its subtitle at 14sp.
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.875f);
        text.setSpan(sizeSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(text);
    }
}
