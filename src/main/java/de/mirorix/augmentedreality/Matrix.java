package de.mirorix.augmentedreality;

/**
 * A 3-component vector (x, y, z) of the AR view: world vectors of the points (x east, y up, z south, in
 * metres), rotated vectors and projected screen positions.
 */
public class Matrix {

    private volatile float x = 0f, y = 0f, z = 0f;

    public Matrix() {
    }

    public Matrix(float x, float y, float z) {
        set(x, y, z);
    }

    public synchronized void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public synchronized void set(Matrix other) {
        if (other == null) {
            throw new NullPointerException();
        }
        synchronized (other) {
            set(other.x, other.y, other.z);
        }
    }

    /** takes the first three values of the array */
    public synchronized void set(float[] values) {
        if (values == null || values.length < 3) {
            throw new IllegalArgumentException("array must hold 3 values");
        }
        set(values[0], values[1], values[2]);
    }

    /** writes x, y, z into the first three places of the array */
    public synchronized void get(float[] values) {
        if (values == null || values.length < 3) {
            throw new IllegalArgumentException("array must hold 3 values");
        }
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }

    /** same as {@link #get(float[])} */
    public void getValues(float[] values) {
        get(values);
    }

    public synchronized void add(Matrix other) {
        if (other == null) {
            throw new NullPointerException();
        }
        float[] v = new float[3];
        other.get(v);
        set(x + v[0], y + v[1], z + v[2]);
    }

    /**
     * Replaces this vector by m * this (the matrix applied to the vector).
     */
    public synchronized void multiply(Matrix3f m) {
        if (m == null) {
            throw new NullPointerException();
        }
        float[] v = new float[9];
        m.getValues(v);
        float nx = v[0] * x + v[1] * y + v[2] * z;
        float ny = v[3] * x + v[4] * y + v[5] * z;
        float nz = v[6] * x + v[7] * y + v[8] * z;
        set(nx, ny, nz);
    }

    public synchronized float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    @Override
    public synchronized String toString() {
        return "(" + x + "," + y + "," + z + ")";
    }
}
