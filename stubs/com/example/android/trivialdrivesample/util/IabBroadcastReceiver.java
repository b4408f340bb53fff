package com.example.android.trivialdrivesample.util;

/**
 * Stand-in (see IabHelper): the store's purchases-changed notice.
 */
public class IabBroadcastReceiver {
	public interface IabBroadcastListener {
		void receivedBroadcast();
	}
}
