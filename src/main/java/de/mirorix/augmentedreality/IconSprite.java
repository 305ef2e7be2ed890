/*
 * Holds where one ArShape is drawn and applies that placement to a canvas. update replaces the
 * shape and its placement together. draw and the size getters read them under the same lock, so a
 * draw never mixes old and new values.
 */
package de.mirorix.augmentedreality;

import android.graphics.Canvas;

/**
 * Places an {@link ArShape} on the screen: at (x, y), turned by rotation degrees and scaled.
 */
public class IconSprite {

    private ArShape shape;

    private float x;

    private float y;

    private float rotation;

    private float scale;

    public IconSprite(ArShape shape, float x, float y, float rotation, float scale) {
        update(shape, x, y, rotation, scale);
    }

    public synchronized void update(ArShape shape, float x, float y, float rotation, float scale) {
        if (shape == null) {
            throw new NullPointerException();
        }
        this.shape = shape;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.scale = scale;
    }

    public synchronized void draw(Canvas canvas) {
        if (canvas == null) {
            throw new NullPointerException();
        }
        // Translate, then rotate, then scale, so the shape turns and scales about (x, y); restore
        // undoes all three for whatever is drawn later.
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(rotation);
        canvas.scale(scale, scale);
        shape.draw(canvas);
        canvas.restore();
    }

    public synchronized float getWidth() {
        return shape.getWidth() * scale;
    }

    public synchronized float getHeight() {
        return shape.getHeight() * scale;
    }
}
