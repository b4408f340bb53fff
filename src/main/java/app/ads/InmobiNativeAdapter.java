package app.ads;

import android.app.Activity;

import com.inmobi.ads.InMobiBanner;

public class InmobiNativeAdapter extends NativeAdapter {
	public InmobiNativeAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * The native placement is the fourth inmobi id.
	 */
	@Override
	protected String[] loadAd() {
		// AdConfig.inmobiIds needs at least four entries. With fewer, this throws
		// ArrayIndexOutOfBoundsException.
		return InMobiBanner.load(AdConfig.inmobiIds[3]);
	}
}
