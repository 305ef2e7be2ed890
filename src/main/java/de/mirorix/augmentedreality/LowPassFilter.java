package de.mirorix.augmentedreality;

public class LowPassFilter
{
	/**
	 * Moves prior toward current in place and returns that same array; both must be non-null and
	 * of equal length.
	 */
	public static float[] smooth(float small, float large, float[] current,
			float[] prior)
	{
		if (current == null || prior == null)
			throw new NullPointerException(
					"input and prev float arrays must be non-NULL");
		if (current.length != prior.length)
			throw new IllegalArgumentException(
					"input and prev must be the same length");

		float amplitude = smoothingFactor(small, large, current, prior);

		// e.g. with factor 0.3, prior 10 and current 20 give 13.
		for (int i = 0; i < current.length; i++)
		{
			// low pass filter
			prior[i] = prior[i] + amplitude * (current[i] - prior[i]);
		}
		return prior;
	}

	/**
	 * Weight of the new input, chosen from the Euclidean distance between
	 * the input and the previous values.
	 * 
	 * @param current
	 *            - input values [x][y][z]
	 * @param prior
	 *            - previous values [x][y][z]
	 * @return smoothing factor
	 */
	private static float smoothingFactor(float small, float large, float[] current, float[] prior)
	{
		float factor = .333f;
		// Arrays that are not 3 long skip the distance test and use 0.333.
		if (prior.length == 3 && current.length == 3)
		{
			float x1 = current[0], y1 = current[1], z1 = current[2];
			float x2 = prior[0], y2 = prior[1], z2 = prior[2];
			double difference = Math.sqrt(Math.pow(x2 - x1, 2)
					+ Math.pow(y2 - y1, 2) + Math.pow(z2 - z1, 2));
			// A jump below small moves the value by only 0.1%, e.g. prior 10 and current 11 give
			// 10.001.
			if (difference < small)
				factor = .001f;
			else if (difference >= large)
				factor = .600f;
			else
				factor = .3f;
		}
		return factor;
	}
}
