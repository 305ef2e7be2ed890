/*
 * Draws an unfilled circle of radius 30 around the origin in a fixed colour, with a 6 px stroke
 * when thick and 3 px otherwise.
 */
package de.mirorix.augmentedreality;

import android.graphics.Canvas;

/**
 * A ring around a point of the AR view (marks a point specially).
 */
public class RingPaint extends ArShape {

    static final float RADIUS = 30f;

    private final int color;

    private final boolean thick;

    public RingPaint(int color, boolean thick) {
        super();
        this.color = color;
        this.thick = thick;
    }

    @Override
    public float getWidth() {
        return RADIUS * 2;
    }

    @Override
    public float getHeight() {
        return RADIUS * 2;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            throw new NullPointerException();
        }
        // The shared paint is reset on every draw, because the public setters such as setColor may
        // have changed it between draws.
        setFilled(false);
        setColor(color);
        setStrokeWidth(thick ? 6f : 3f);
        drawCircle(canvas, 0, 0, RADIUS);
    }
}
