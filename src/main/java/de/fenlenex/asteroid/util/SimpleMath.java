/*
 * Builds lookup tables once, at class load, in which a full turn is 256 steps and unit length is
 * 127. Sine and cosine are computed for the first quadrant and mirrored into the other three.
 * astAlpha holds each entry's actual angle in radians, from 0 up to 2π. Two private methods check
 * and print the tables, and normalize wraps an integer into a range.
 */
package de.fenlenex.asteroid.util;

public class SimpleMath {

	public static final double PI_180 = Math.PI / 180;
	public static final double PI_2 = Math.PI / 2;
	public static final double PI2 = 2 * Math.PI;

	/**
	 * Indexed by angle from 0 to 255; values run from -127 to 127.
	 */
	public static final int[] astCos = new int[256];
	public static final int[] astSin = new int[256];
	public static final double[] astAlpha = new double[256];

	static {
		System.out.print("Building trigonometric tables... ");

		// The axis points are set directly because the loop below fills only the entries between
		// them.
		astCos[0] = 127;
		astSin[0] = 0;
		astCos[64] = 0;
		astSin[64] = 127;
		astCos[128] = -127;
		astSin[128] = 0;
		astCos[192] = 0;
		astSin[192] = -127;


		// For example, a = 32 (45 degrees) gives round(127 * cos(π/4)) = round(89.8) = 90. That
		// value is copied to index 224, and -90 goes to indices 160 and 96.
		for (int a = 1; a < 64; ++a) {
			astCos[a] = (int) Math.round(127 * Math.cos((a / 128.0) * Math.PI));
			astCos[256 - a] = astCos[a];
			astCos[128 + a] = -astCos[a];
			astCos[128 - a] = -astCos[a];

			astSin[a] = (int) Math.round(127 * Math.sin((a / 128.0) * Math.PI));
			astSin[128 - a] = astSin[a];
			astSin[256 - a] = -astSin[a];
			astSin[128 + a] = -astSin[a];
		}

		for (int a = 0; a < 256; ++a) {
			// Uses the angle of the rounded vector rather than the exact a * π / 128, and moves
			// atan2's range of -π to π into 0 to 2π.
			astAlpha[a] = Math.atan2(astSin[a], astCos[a]);
			if (astAlpha[a] < 0)
				astAlpha[a] += PI2;
		}
		System.out.println("done.");
	}

	/**
	 * Prints one line for each asymmetric entry, each angle that does not increase, and each sine
	 * or cosine whose relative error exceeds 4%. It then prints the largest deviations it found.
	 */
	private static void plausiCheck() {
		double maxAllowedErrorSquared = 0.04 * 0.04;
		for (int a = 1; a < 128; a++) {
			if (astCos[a] != astCos[256 - a])
				System.out.printf("astCos is asymmetric a=+/-%d\n", a);

			if (astSin[64 + a] != astSin[(64 - a) & 0xFF])
				System.out.printf("astSin is asymmetric a=64+/-%d\n", a);
		}

		double maxDeltaAlpha = 0;
		double maxDeltaSin = 0;
		double maxDeltaCos = 0;
		double lastAlpha = 0;
		for (int a = 1; a < 256; a++) {
			if (astAlpha[a] <= lastAlpha)
				System.out.printf("astAlpha is not monotonous: alpha[%d]=%f, alpha[%d]=%f\n", a, astAlpha[a], a - 1, lastAlpha);
			lastAlpha = astAlpha[a];

			double realAlpha = a / 128d * Math.PI;
			double deltaAlpha = realAlpha - lastAlpha;
			if (deltaAlpha * deltaAlpha > maxDeltaAlpha * maxDeltaAlpha)
				maxDeltaAlpha = deltaAlpha;

			// Relative error of the table entry; zero entries count as 0 so there is no division
			// by zero.
			double deltaSin = astSin[a] == 0 ? 0 : (1 - 127 * Math.sin(realAlpha) / astSin[a]);
			double deltaCos = astCos[a] == 0 ? 0 : (1 - 127 * Math.cos(realAlpha) / astCos[a]);
			if (deltaSin * deltaSin > maxDeltaSin * maxDeltaSin)
				maxDeltaSin = deltaSin;
			if (deltaCos * deltaCos > maxDeltaCos * maxDeltaCos)
				maxDeltaCos = deltaCos;

			if (deltaSin * deltaSin > maxAllowedErrorSquared)
				System.out.printf("astSin exceeds allowed error at a=%d, delta=%f\n", a, deltaSin);
			if (deltaCos * deltaCos > maxAllowedErrorSquared)
				System.out.printf("astCos exceeds allowed error at a=%d, delta=%f\n", a, deltaCos);
		}

		System.out.printf("Max. alpha deviation is %f deg\n", maxDeltaAlpha / PI_180);
		System.out.printf("Max. sin() deviation is %.2f %%\n", maxDeltaSin * 100);
		System.out.printf("Max. cos() deviation is %.2f %%\n", maxDeltaCos * 100);
	}

	private static void dumpTables() {
		System.out.println("Angle astSin astCos astAlpha realAlpha");
		for (int a = 0; a < 256; a++)
			System.out.printf("%3d:   %4d   %4d   %6.2f    %6.2f\n", a, astSin[a], astCos[a], astAlpha[a] / PI_180, a / 32.0 * 45);
	}

	/**
	 * Wraps a into [min, max) by adding or subtracting the span one step at a time, which needs
	 * max > min. For example, with range 0 to 256, -3 gives 253 and 260 gives 4.
	 */
	public static int normalize(int a, int min, int max) {
		while (a < min)
			a += max - min;
		while (a >= max)
			a -= max - min;
		return a;
	}
}
