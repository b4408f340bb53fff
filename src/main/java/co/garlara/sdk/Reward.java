/*
 * Callback with one no-argument method, registered through SDK.setRewardListener.
 */
package co.garlara.sdk;

public interface Reward {
	void reward();
}
