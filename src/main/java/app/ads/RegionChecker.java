/*
 * Judges the region from the default locale or from the SIM's country code.
 */
package app.ads;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import co.garlara.sdk.p.BaseApplication;

import java.util.Locale;

public class RegionChecker {
	private static final RegionChecker instance = new RegionChecker();

	public static RegionChecker getInstance() {
		return instance;
	}

	public boolean isChina() {
		// Compared case-insensitively; a locale without a country has an empty one and gives
		// false.
		return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
	}

	/**
	 * True when the SIM names a country other than China.
	 */
	public boolean isOverseas() {
		try {
			TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String country = tm.getSimCountryIso();
			// No SIM country, a Chinese one, or any failure while reading it gives false.
			return !TextUtils.isEmpty(country) && !"cn".equalsIgnoreCase(country);
		} catch (Exception e) {
			return false;
		}
	}
}
