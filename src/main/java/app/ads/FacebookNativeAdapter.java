/*
 * A native ad view that takes its ad from AdSettings.load with the AdConfig.fbNative id; the
 * five-argument show hands placement to the four-edge show.
 */
package app.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.AdSettings;

public class FacebookNativeAdapter extends NativeAdapter {
	public FacebookNativeAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected String[] loadAd() {
		return AdSettings.load(AdConfig.fbNative);
	}

	public void show(int top, int left, int right, int bottom, ViewGroup container) {
		show(top, left, right, bottom);
	}
}
