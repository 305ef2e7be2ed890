/*
 * Projects a 3-D eye-space point onto screen pixels with a pinhole model for a view of the given
 * width and height. setFov derives the focal length from the horizontal field of view and the
 * current width, so it must run after setSize; until then the focal length is 0. project divides
 * by depth, scales by the focal length and shifts to the screen centre. The scratch arrays are
 * static, so all instances share them.
 */
package de.mirorix.augmentedreality;

public class CameraProjection
{
    private static final float[]    tmpEye  = new float[3];
    private static final float[]    tmpProj = new float[3];

    public static final float       FOV     = (float) Math.toRadians(45.0);

    private int                     width   = 0;
    private int                     height  = 0;

    private float                   fovRadians   = 0;

    private float                   focalLength  = 0;

    public CameraProjection(int width, int height, boolean horizontalFov)
    {
        setSize(width, height, horizontalFov);
    }

    public int getWidth()
    {
        return width;
    }

    public void setFov(float fovRadians)
    {
        this.fovRadians = fovRadians;
        // width / 2 is integer division. For example, width 1000 and a 45° field of view give 500
        // / tan(22.5°), which is 500 / 0.414, about 1207 px.
        this.focalLength = (float) (width / 2) / (float) Math.tan(fovRadians / 2.0f);
    }

    /**
     * The focal length is not recomputed here, so setFov must be called again after any size
     * change.
     */
    public void setSize(int width, int height, boolean horizontalFov)
    {
        this.width = width;
        this.height = height;
    }

    public void project(Matrix eye, Matrix proj, float offX, float offY)
    {
        eye.get(tmpEye);

        // Perspective divide by -z, so a point with negative z keeps the sign of x. For example, x
        // = 2 and z = -10 with focal length 1207 give about 241 px right of centre.
        tmpProj[0] = (focalLength * tmpEye[0]) / -tmpEye[2];
        tmpProj[1] = (focalLength * tmpEye[1]) / -tmpEye[2];
        // Depth is passed through unchanged as the third component.
        tmpProj[2] = tmpEye[2];

        // move to the screen centre and apply the offset
        tmpProj[0] = tmpProj[0] + offX + (width / 2);
        // y is negated because screen y grows downward.
        tmpProj[1] = -tmpProj[1] + offY + (height / 2);

        proj.set(tmpProj);
    }

    public int getHeight()
    {
        return height;
    }

    @Override
    public String toString()
    {
        return "CAM(" + width + "," + height + "," + fovRadians + ","
                + focalLength + ")";
    }
}
