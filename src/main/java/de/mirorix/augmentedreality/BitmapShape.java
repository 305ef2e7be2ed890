package de.mirorix.augmentedreality;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A bitmap shape for augmented reality markers
 */
public class BitmapShape extends ArShape {

    /** The bitmap to be drawn for the shape */
    private Bitmap bitmap = null;

    /**
     * Constructor
     * 
     * @param bitmap The bitmap to use for the shape
     * @param desiredWidth The width to resize the bitmap to
     * @param desiredHeight The height to resize the bitmap to
     */
    public BitmapShape(Bitmap bitmap, int desiredWidth, int desiredHeight) {
        // Scales on construction, so the stored bitmap has the requested size, not the source
        // size.
        super();
        setBitmap(bitmap, desiredWidth, desiredHeight);
    }

    /**
     * Returns the width of the bitmap
     * 
     * @return The width of the bitmap
     */
    @Override
    public float getWidth() {
        // Reports the scaled size, which is the size draw uses.
        return bitmap.getWidth();
    }

    /**
     * Returns the height of the bitmap
     * 
     * @return The height of the bitmap
     */
    @Override
    public float getHeight() {
        return bitmap.getHeight();
    }

    /**
     * Sets the bitmap to be used for this shape
     * 
     * @param bitmap The bitmap to use for the shape
     * @param desiredWidth The width to resize the bitmap to
     * @param desiredHeight The height to resize the bitmap to
     * @throws NullPointerException When the specified bitmap is null
     */
    public void setBitmap(Bitmap bitmap, int desiredWidth, int desiredHeight) {
        // A null source is rejected here. createScaledBitmap also throws if either desired size is
        // zero or negative.
        if (bitmap == null) {
            throw new NullPointerException();
        }
        // Stores a scaled bitmap with filtering enabled.
        this.bitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.mirorix.augmentedreality.ArShape#draw(android.graphics.Canvas)* @throws NullPointerException
     * when the specified canvas is null
     */
    @Override
    public void draw(Canvas canvas) {
        if (canvas == null || bitmap == null) {
            throw new NullPointerException();
        }
        // Centred on the origin, so a 40x30 bitmap is drawn at (-20,-15). Odd sizes round toward
        // zero: width 41 still gives -20.
        drawBitmap(canvas, bitmap, -(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
    }
}
