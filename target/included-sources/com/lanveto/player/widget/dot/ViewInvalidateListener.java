package com.lanveto.player.widget.dot;

import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds the view weakly so a running animator does not keep it alive; once collected, updates do
 * nothing.
 */
public class ViewInvalidateListener implements ValueAnimator.AnimatorUpdateListener {
    private final WeakReference<View> viewRef;

    public ViewInvalidateListener(View view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        View view = viewRef.get();
        if (view != null) {
            view.invalidate();
        }
    }
}
