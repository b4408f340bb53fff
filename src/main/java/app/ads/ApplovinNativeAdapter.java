/*
 * Native adapter that loads through AppLovinSdk with a key from the manifest metadata;
 * readMetaData gives null if it cannot read the key.
 */
package app.ads;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

public class ApplovinNativeAdapter extends NativeAdapter {
	public ApplovinNativeAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * Applovin's key is the manifest's applovin.sdk.key.
	 */
	@Override
	protected String[] loadAd() {
		return AppLovinSdk.load(AdUtils.readMetaData("applovin.sdk.key"));
	}
}
