/*
 * Ad event callbacks whose methods all default to doing nothing, so subclasses override only what
 * they need.
 */
package app.ads;

public abstract class AdCloseListener {
	public void onAdReceive() {
	}

	public void onAdFailed(AdError error) {
	}

	public void onAdClosed() {
	}

	public void onAdModeChanged() {
	}

	public void onAdClick() {
	}
}
