/*
 * Callback with a single method, run on a cancel event.
 */
package co.garlara.sdk.ads.canvas.listener;

public interface OnNoListener {
	void onCancelEvent();
}
