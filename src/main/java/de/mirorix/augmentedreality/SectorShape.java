package de.mirorix.augmentedreality;

import android.graphics.Canvas;

/**
 * An outlined shape for augmented reality markers
 */
public class SectorShape extends ArShape {

    /** The color of the shape */
    private int alpha = 0;
    /** The width of the shape */
    private float width = 0;
    /** The height of the shape */
    private float height = 0;

    /**
     * Constructor
     * 
     * @param color The color of the shape
     * @param width The width of the shape
     * @param height The height of the shape
     */
    public SectorShape(int color, float width, float height) {
        // Despite the class name, draw outputs an outlined rectangle.
        super();
        setAppearance(color, width, height);
    }

    /**
     * Returns the width of the shape
     * 
     * @return The width of the shape
     */
    @Override
    public float getWidth() {
        return width;
    }

    /**
     * Returns the height of the shape
     * 
     * @return The height of the shape
     */
    @Override
    public float getHeight() {
        return height;
    }

    /**
     * Sets the color, width and height of the shape
     * 
     * @param color The new color of the shape
     * @param width The new width of the shape
     * @param height The new height of the shape
     */
    public void setAppearance(int color, float width, float height) {
        // alpha stores the whole colour int, not only its alpha component.
        alpha = color;
        this.width = width;
        this.height = height;
    }

    /*
     * (non-Javadoc)
     * @see de.mirorix.augmentedreality.ArShape#draw(android.graphics.Canvas)
     * @throws NullPointerException when the specified canvas is null
     */
    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            throw new NullPointerException();
        }
        // Always drawn as an outline, never filled.
        setFilled(false);
        setColor(alpha);
        // The rectangle starts at the shape origin, so unlike BitmapShape it is not centred.
        drawRect(canvas, 0, 0, width, height);
    }
}
