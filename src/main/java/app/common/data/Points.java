/*
 * Turns an accumulated points total into the user's level.
 */
package app.common.data;

public class Points {

	// One level per 50 points, starting at level 1.
	public static int computeLevel(int totalPoints) {
		// Integer division floors, so 149 points give 1 + 2 = 3, and 0 to 49 stay at level 1.
		return 1 + totalPoints / 50;
	}
}
