/*
 * Callback with a single method, run on an exit event.
 */
package co.garlara.sdk.ads.canvas.listener;

public interface OnExitListener {
	void onExitEvent();
}
