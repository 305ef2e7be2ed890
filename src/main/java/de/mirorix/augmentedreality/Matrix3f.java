/*
 * Holds a 3x3 float matrix as nine fields in row-major order. The matrix is changed in place by
 * setting, scaling, multiplying, transposing and taking cofactors. invert combines determinant,
 * cofactors and scale, and takes the determinant before cofactors overwrites the fields. multiply
 * copies the current values into a static scratch matrix, so it reads the old row values while it
 * writes the new ones.
 */
package de.mirorix.augmentedreality;

/*
 * Class: Matrix3f
 *
 * A 3x3 matrix.
 */
public class Matrix3f {

	/** The fixed unit axis Y */
	private static final Matrix UNIT_Y = new Matrix(0.0f, 1.0f, 0.0f);

	/** Temporary variables */
	private static final Matrix tmpVector1 = new Matrix();
	private static final Matrix tmpVector2 = new Matrix();
	private static final Matrix tmpVector3 = new Matrix();
	private static final Matrix3f scratchMatrix = new Matrix3f();
	private static final float[] scratchArray1 = new float[3];
	private static final float[] scratchArray2 = new float[3];
	private static final float[] scratchArray3 = new float[3];

	/*
	 * Matrix components, stored as 9 single elements.
	 */
	private volatile float m00 = 0.0f, m01 = 0.0f, m02 = 0.0f, m10 = 0.0f,
			m11 = 0.0f, m12 = 0.0f, m20 = 0.0f, m21 = 0.0f, m22 = 0.0f;

	/**
	 * Returns the 2x2 determinant a*d - b*c, for example (1, 2, 3, 4) gives 4 - 6 = -2.
	 */
	private float l_vec4(float a, float b, float c, float d) {
		return ((a * d) - (b * c));
	}


	public void setIdentity() {
		set(1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f);
	}

	synchronized public void scale(float scalar) {
		m00 *= scalar;
		m01 *= scalar;
		m02 *= scalar;
		m10 *= scalar;
		m11 *= scalar;
		m12 *= scalar;
		m20 *= scalar;
		m21 *= scalar;
		m22 *= scalar;
	}

	synchronized public void set(float x00, float x01, float x02, float x10,
			float x11, float x12, float x20, float x21, float x22) {
		m00 = x00;
		m01 = x01;
		m02 = x02;
		m10 = x10;
		m11 = x11;
		m12 = x12;
		m20 = x20;
		m21 = x21;
		m22 = x22;
	}

	/**
	 * Rejects null with an explicit NullPointerException, then copies all nine components.
	 */
	public void set(Matrix3f m) {
		if (m == null) {
			throw new NullPointerException();
		}

		set(m.m00, m.m01, m.m02, m.m10, m.m11, m.m12, m.m20, m.m21, m.m22);
	}

	/**
	 * Fills the array in row-major order: index 0..2 is row 0, 3..5 is row 1 and 6..8 is row 2.
	 * Any length other than 9 is rejected.
	 */
	synchronized public void getValues(float[] inValues) {
		if ((inValues == null) || (inValues.length != 9)) {
			throw new IllegalArgumentException(
					"get() array must be non-NULL and size of 9");
		}

		inValues[0] = m00;
		inValues[1] = m01;
		inValues[2] = m02;
		inValues[3] = m10;
		inValues[4] = m11;
		inValues[5] = m12;
		inValues[6] = m20;
		inValues[7] = m21;
		inValues[8] = m22;
	}

	/** Replaces this matrix with its adjugate (transposed cofactors). */
	synchronized public void cofactors() {
		// All nine old values are captured first because each new entry depends on entries that
		// are overwritten earlier in the sequence.
		float a = m00, b = m01, c = m02, d = m10, e = m11, f = m12, g = m20, h = m21, i = m22;

		this.m00 = l_vec4(e, f, h, i);
		this.m01 = l_vec4(c, b, i, h);
		this.m02 = l_vec4(b, c, e, f);
		this.m10 = l_vec4(f, d, i, g);
		this.m11 = l_vec4(a, c, g, i);
		this.m12 = l_vec4(c, a, f, d);
		this.m20 = l_vec4(d, e, g, h);
		this.m21 = l_vec4(b, a, h, g);
		this.m22 = l_vec4(a, b, d, e);
	}

	synchronized public void multiply(Matrix3f m) {
		if (m == null) {
			throw new NullPointerException();
		}

		// The left operand is copied first, because each new row still needs the old values of
		// that row after m00, m01 and so on have been replaced.
		scratchMatrix.set(this);
		m00 = scratchMatrix.m00 * m.m00 + scratchMatrix.m01 * m.m10 + scratchMatrix.m02 * m.m20;
		m01 = scratchMatrix.m00 * m.m01 + scratchMatrix.m01 * m.m11 + scratchMatrix.m02 * m.m21;
		m02 = scratchMatrix.m00 * m.m02 + scratchMatrix.m01 * m.m12 + scratchMatrix.m02 * m.m22;
		m10 = scratchMatrix.m10 * m.m00 + scratchMatrix.m11 * m.m10 + scratchMatrix.m12 * m.m20;
		m11 = scratchMatrix.m10 * m.m01 + scratchMatrix.m11 * m.m11 + scratchMatrix.m12 * m.m21;
		m12 = scratchMatrix.m10 * m.m02 + scratchMatrix.m11 * m.m12 + scratchMatrix.m12 * m.m22;
		m20 = scratchMatrix.m20 * m.m00 + scratchMatrix.m21 * m.m10 + scratchMatrix.m22 * m.m20;
		m21 = scratchMatrix.m20 * m.m01 + scratchMatrix.m21 * m.m11 + scratchMatrix.m22 * m.m21;
		m22 = scratchMatrix.m20 * m.m02 + scratchMatrix.m21 * m.m12 + scratchMatrix.m22 * m.m22;
	}

	/**
	 * Computes the determinant before cofactors replaces the fields, then divides the adjugate by
	 * it. A singular matrix (det 0) throws no exception: 1/0 is Infinity, so the entries become
	 * infinite or NaN.
	 */
	public void invert() {
		float det =  determinant();
		 cofactors() ;
		 scale(1/det);

	}

	synchronized public void transpose() {
	    // Swaps the three off-diagonal pairs (m01/m10, m02/m20, m12/m21). The diagonal entries are
	    // written back unchanged.
	    float a = m00, b = m01, c = m02, d = m10, e = m11, f = m12, g = m20, h = m21, i = m22;

	    m10 = b;
	    m01 = d;
	    m12 = h;
	    m21 = f;
	    m20 = c;
	    m02 = g;
	    m00 = a;
	    m11 = e;
	    m22 = i;
	}

	synchronized public float determinant() {
	    // Expands along the first row, so the identity matrix gives 1 and a matrix with a zero row
	    // gives 0.
	    return m00 * m11 * m22 - 
	    		m00 * m12 * m21 - 
	    		m01 * m10 * m22 + 
	    		m01 * m12 * m20 + 
	    		m02 * m10 * m21 - 
	    		m02 * m11 * m20;
	}

	@Override
	synchronized public String toString() {
		return "[ (" + m00 + "," + m01 + "," + m02 + ") (" + m10 + "," + m11
				+ "," + m12 + ") (" + m20 + "," + m21 + "," + m22 + ") ]";
	}
}
