package com.almetix.kinggridsign;

import java.io.Serializable;

/**
 * One sampled point of a handwritten stroke: where, how wide the pen was, and whether it starts
 * a new stroke.
 */
public class Point implements Serializable {
    public float x;
    public float y;
    public float width;
    public boolean strokeStart;

    public Point(float x, float y, float width, boolean strokeStart) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.strokeStart = strokeStart;
    }
}
