package app.ads;

/**
 * One app listed in config.json: the file that describes its ad and how often it is picked.
 */
public class AppEntry {
	public String configFile;
	/**
	 * Defaults to 1, the value AppListParser passes as the default for a missing "weight".
	 */
	public int weight = 1;
	public int prevWeight;
	public int score;
	public String includeLocales;
	public String excludeLocales;
	public String packageName;
	public String[] keywords;
	public boolean skip = false;
}
