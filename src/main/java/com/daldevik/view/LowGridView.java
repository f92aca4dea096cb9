/*
 * GridView that never scrolls itself and measures to the full height of its content, for use
 * inside another scrolling container.
 */
package com.daldevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class LowGridView extends GridView {

    public LowGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LowGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Move events are consumed without dispatch, so the grid cannot scroll or track drags.
        boolean isMove = ev.getAction() == MotionEvent.ACTION_MOVE;
        if( isMove ) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size it can hold. AT_MOST with that size lets every row be laid out.
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
