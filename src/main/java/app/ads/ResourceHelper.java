package app.ads;

import android.content.Context;
import android.text.TextUtils;

/**
 * Finds resource ids by name, in the package set by the game or else the context's own. A null or
 * unknown name gives 0.
 */
public class ResourceHelper {
	/**
	 * When null or empty, lookups use the context's own package name.
	 */
	static String packageName = null;

	private static int getId(Context context, String name, String type) {
		if (TextUtils.isEmpty(name)) {
			return 0;
		}
		String pkg = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
		// getIdentifier gives 0 when no resource of that name exists under the type. The type is
		// drawable, style, layout or id.
		return context.getResources().getIdentifier(name, type, pkg);
	}

	public static int getResourceId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}
}
