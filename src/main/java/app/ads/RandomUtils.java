/*
 * Draws random ints from one Random shared by all callers.
 */
package app.ads;

import java.util.Random;

public class RandomUtils {
	private static final Random random = new Random();

	/**
	 * Returns 0..n-1.
	 */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}
}
