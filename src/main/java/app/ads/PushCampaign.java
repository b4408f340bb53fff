/*
 * Plain holder for one push campaign as SecondaryParser fills it; urls starts as an empty array
 * rather than null, and the numeric modes and skip start at 0 and false.
 */
package app.ads;

/**
 * A push campaign: the notification for one app.
 */
public class PushCampaign {
	public int id;
	public String name;
	public String packageName;
	public String[] packageNames;
	public String title;
	public String text;
	public String imageUrl;
	public String img;
	public String[] urls = new String[0];
	public int type = 0;
	public int iconType = 0;
	public int linkType = 0;
	public int marketMode = 0;
	public boolean isApk = false;
	public String apkUrl;
	public String[] keywords;
	public String includeLocales;
	public String excludeLocales;
	public boolean skip = false;
}
