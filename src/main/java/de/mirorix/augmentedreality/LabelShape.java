package de.mirorix.augmentedreality;

import android.graphics.Canvas;

/**
 * A circular marker
 */
public class LabelShape extends ArShape {
    /** The size of the shape */
    private float size = 0;
    /** The offset of the shape */
    private float offset = 0;
    /** Indicates whether the shape is selected */
    private boolean highlighted = false;
    /** The color of the shape */
    private int color = 0;

    /**
     * Constructor
     * 
     * @param size The size of the shape
     * @param offset The offset for the shape
     * @param highlighted Indicates whether the shape is selected
     * @param color The color of the shape
     */
    public LabelShape(float size, float offset, boolean highlighted, int color) {
        // size is the circle radius and highlighted selects a filled circle instead of an outline.
        super();
        setAppearance(size, offset, highlighted, color);
    }

    /**
     * Returns the width of the shape
     * 
     * @return The width of the shape
     */
    @Override
    public float getWidth() {
        // Diameter plus 15, so size 10 reports 35. Layout therefore reserves more space than the
        // circle draws.
        return size * 2 + 15;
    }

    /**
     * Returns the height of the shape
     * 
     * @return The height of the shape
     */
    @Override
    public float getHeight() {
        return size * 2 + 15;
    }

    /**
     * Sets attributes of the shape
     * 
     * @param size The new size of the shape
     * @param offset the offset for the shape
     * @param highlighted The new selection state of the shape
     * @param color the color of the shape
     */
    public void setAppearance(float size, float offset, boolean highlighted, int color) {
        this.size = size;
        this.offset = offset;
        this.highlighted = highlighted;
        this.color = color;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.mirorix.augmentedreality.ArShape#draw(android.graphics. Canvas)
     * @throws NullPointerException when the specified canvas is null
     */
    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            throw new NullPointerException();
        }
        // The offset is applied before drawing, so the circle is shifted by it rather than drawn
        // at the plain origin.
        setOffset(offset);
        // A highlighted label is drawn filled; otherwise only its outline is drawn.
        setFilled(highlighted);
        setColor(color);
        drawCircle(canvas, 0, 0, size);
    }
}
