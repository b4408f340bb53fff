package app.ads;

import android.app.Activity;

import com.avocarrot.androidsdk.AvocarrotCustom;

public class AvocarrotNativeAdapter extends NativeAdapter {
	public AvocarrotNativeAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * The native placement is the second avocarrot id.
	 */
	@Override
	protected String[] loadAd() {
		// Needs at least two avocarrot ids; the default empty array has none.
		return AvocarrotCustom.load(AdConfig.avocarrotIds[1]);
	}
}
