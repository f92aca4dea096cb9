package com.lanveto.player.widget.dot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class OffsetReplacementSpan extends ReplacementSpan {
    private float offsetX = 0;    // 绘制偏移
    private float offsetY = 0;

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        canvas.drawText(text, start, end, x + offsetX, y + offsetY, paint);
    }

    /**
     * Width is the plain text width; offsets are not added and fm is left as is, so shifted text
     * may draw past its box.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) paint.measureText(text, start, end);
    }
}
