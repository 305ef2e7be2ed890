package de.mirorix.augmentedreality;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * A circle shape for augmented reality markers
 */
public class CircleShape extends ArShape {

    /** The width of the shape */
    private float width = 0;
    /** The height of the shape */
    private float height = 0;
    /** The fill color of the shape */
    private int fillColor = Color.rgb(255, 255, 255);
    /** The stroke color of the shape */
    private int strokeColor = Color.argb(128, 0, 0, 0);

    /**
     * Constructor
     * 
     * @param width The width of the shape
     * @param height The height of the shape
     * @param fillColor The fill color of the shape
     * @param strokeColor The stroke color of the shape
     */
    public CircleShape(float width, float height, int fillColor, int strokeColor) {
        super();
        // The constructor always overwrites the field defaults, so the default colours only matter
        // as fields.
        setDimensions(width, height, fillColor, strokeColor);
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
     * Sets the size of the shape
     * 
     * @param width The new width of the shape
     * @param height The new height of the shape
     */
    public void setSize(float width, float height) {
        // Keeps the current colours and changes only the size.
        setDimensions(width, height, fillColor, strokeColor);
    }

    /**
     * Sets the size and colors of the shape
     * 
     * @param width The new width of the shape
     * @param height The new height of the shape
     * @param fillColor The fill color of the shape
     * @param strokeColor The stroke color of the shape
     */
    public void setDimensions(float width, float height, int fillColor, int strokeColor) {
        this.width = width;
        this.height = height;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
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
        // The filled pass uses strokeColor and the outline drawn over it uses fillColor. For
        // example, a half-transparent black disc gets a white ring.
        setFilled(true);
        setColor(strokeColor);
        // Both ovals use the same bounds, so the outline sits exactly on the disc's edge.
        drawOval(canvas, 0, 0, width, height);
        setFilled(false);
        setColor(fillColor);
        drawOval(canvas, 0, 0, width, height);
    }
}
