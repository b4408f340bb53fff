/*
 * Callback with a single method, run when more is clicked.
 */
package co.garlara.sdk.ads.canvas.listener;

public interface OnMoreListener {
	void onMoreClick();
}
