package com.velderia.mod.utility;

import android.view.animation.Interpolator;

// A damped bounce: amplitude sets how far it swings, frequency how often.
public class MyBounceInterpolator implements Interpolator {
    private final double mAmplitude;
    private final double mFrequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // 1 - e^(-t/a)·cos(f·t): 0 at t = 0, settling toward 1. With a = 0.2 and f = 20, t = 1
        // gives 1 - 0.0067·0.408 ≈ 0.997. An amplitude of 0 divides by zero.
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
