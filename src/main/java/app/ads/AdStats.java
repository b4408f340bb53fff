/*
 * Static counters of shown, clicked and closed ads; each record call adds one and logs the new
 * total.
 */
package app.ads;

/**
 * Counts the ads shown, clicked and closed.
 */
public class AdStats {
	public static int shows = 0;
	public static int clicks = 0;
	public static int closes = 0;

	public static void recordShow() {
		shows++;
		AdLogger.log("show " + shows, "AdStats");
	}

	public static void recordClick() {
		clicks++;
		AdLogger.log("click " + clicks, "AdStats");
	}

	public static void recordClose() {
		closes++;
		AdLogger.log("close " + closes, "AdStats");
	}
}
