package app.ads;

import android.text.TextUtils;

/**
 * One promoted app of the more-games list, the same app as another with its package name.
 */
public class AdItem {
	public String action;
	public String title;
	public String pname;
	public int market = 0;
	public String imageUrl;
	public String description;

	@Override
	public boolean equals(Object o) {
		// Identity is the package name only. Two entries for one app are equal even with different
		// urls, and two null names are equal.
		return o instanceof AdItem && TextUtils.equals(pname, ((AdItem) o).pname);
	}

	@Override
	public int hashCode() {
		return pname == null ? 0 : pname.hashCode();
	}
}
