package app.ads;

/**
 * A primary (full-screen) ad: its picture, where a click leads, and whom it targets.
 */
public class AdDialogInfo {
	public String id;
	public String packageName;
	public String title;
	public String message;
	public String imageUrl;
	public String imagePath;
	public String clickUrl;
	public String fallbackUrl;
	public int adType = 0;
	public String source;
	/**
	 * Defaults to 8 when nothing sets it. The unit is not fixed by this class.
	 */
	public int duration = 8;
	public String[] keywords;
	public String[] installers;
	public String includeLocales;
	public String excludeLocales;
	public int score;
}
