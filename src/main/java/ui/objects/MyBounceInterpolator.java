package ui.objects;

import android.view.animation.Interpolator;

/**
 * A bounce that overshoots and settles: amplitude sets how long the bounces last, frequency how
 * many there are.
 */
public class MyBounceInterpolator implements Interpolator {

    private final double amplitude;

    private final double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
