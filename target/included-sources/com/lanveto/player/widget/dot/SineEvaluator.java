package com.lanveto.player.widget.dot;

import android.animation.TypeEvaluator;

public class SineEvaluator implements TypeEvaluator {
    public Number evaluateSine(float fraction, Number startValue, Number endValue) {
        // One sine period over fraction 0..1, negatives clamped to 0: start 0, end 10 gives 10 at
        // 0.25, 0 from 0.5 on.
        final double result = Math.sin(fraction * 2 * Math.PI);
        return Math.max(0.0, result) * (endValue.floatValue() - startValue.floatValue());
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return evaluateSine(fraction, (Number) startValue, (Number) endValue);
    }
}
