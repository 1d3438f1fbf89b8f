/*
 * Eases an animation along a damped cosine that overshoots and settles at 1.
 */
package com.soldevio.calendar.helper;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
    private double mAmplitude;
    private double mFrequency;

    public BounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        // At time 0 this gives -1*1*1+1 = 0; a larger amplitude slows the decay, a larger
        // frequency adds wobbles.
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
