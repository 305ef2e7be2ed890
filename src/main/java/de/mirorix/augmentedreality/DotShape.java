package de.mirorix.augmentedreality;

import android.graphics.Canvas;

/**
 * A dot shape for augmented reality markers
 */
public class DotShape extends ArShape {

    /** The color of the shape */
    private int alpha = 0;
    /** The size of the shape */
    private float radius = 0;
    /** Indicates whether the shape is filled */
    private boolean filled = false;

    /**
     * Constructor
     * 
     * @param color The color of the shape
     * @param size The size of the shape
     * @param filled Indicates whether the shape will be stroked or filled
     */
    public DotShape(int color, float size, boolean filled) {
        super();
        setAppearance(color, size, filled);
    }

    /**
     * Returns the width of the shape
     * 
     * @return The width of the shape
     */
    @Override
    public float getWidth() {
        // Width and height are the diameter: size 6 gives 12.
        return radius * 2;
    }

    /**
     * Returns the height of the shape
     * 
     * @return The height of the shape
     */
    @Override
    public float getHeight() {
        return radius * 2;
    }

    /**
     * Sets the color and size of the shape
     * 
     * @param color The new color of the shape
     * @param size The new size of the shape
     * @param filled The new fill state of the shape
     */
    public void setAppearance(int color, float size, boolean filled) {
        // alpha stores the whole colour int passed in, not only its alpha component.
        alpha = color;
        radius = size;
        this.filled = filled;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.mirorix.augmentedreality.ArShape#draw(android.graphics.Canvas)* @throws NullPointerException
     * when the specified canvas is null
     */
    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            throw new NullPointerException();
        }
        // The dot is filled or only stroked depending on the flag given to setAppearance.
        setFilled(filled);
        setColor(alpha);
        drawCircle(canvas, 0, 0, radius);
    }
}
