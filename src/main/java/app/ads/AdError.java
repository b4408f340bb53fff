/*
 * Pairs a failure message with a numeric code for AdCloseListener.onAdFailed.
 */
package app.ads;

public class AdError {
	public String message;
	public int code;

	public AdError(String message, int code) {
		this.message = message;
		this.code = code;
	}
}
