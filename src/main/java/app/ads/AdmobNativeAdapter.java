/*
 * Native adapter whose loadAd passes AdConfig.nativeAdmobId to AdActivity.load and returns its
 * result.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdActivity;

public class AdmobNativeAdapter extends NativeAdapter {
	public AdmobNativeAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected String[] loadAd() {
		return AdActivity.load(AdConfig.nativeAdmobId);
	}
}
