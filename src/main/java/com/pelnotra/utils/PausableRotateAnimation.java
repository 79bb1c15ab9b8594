package com.pelnotra.utils;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

/**
 * An implementation of {@link RotateAnimation} that allows pausing and resuming.
 */
public class PausableRotateAnimation extends RotateAnimation {

    private long elapsedOffset = 0;
    private boolean running = false;

    public PausableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    /**
     * A zero offset makes the next running frame measure it again.
     */
    public void resumeRotation() {
        elapsedOffset = 0;
        running = true;
    }

    public void pauseRotation() {
        running = false;
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        // On the first running frame, the offset is the time since start. Start 1000 ms and now
        // 1600 ms gives 600.
        if (running && elapsedOffset == 0) {
            // First time we ran after unpause (or start), set offset.
            elapsedOffset = currentTime - getStartTime();
        }

        if (running) {
            // While running, the start time is moved so that currentTime minus start equals
            // elapsedOffset.
            setStartTime(currentTime - elapsedOffset);
        }

        // do normal processing of rotation
        return super.getTransformation(currentTime, outTransformation);
    }
}
