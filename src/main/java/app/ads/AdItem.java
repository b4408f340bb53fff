package app.ads;

/**
 * One promoted app of the more-games list.
 */
public class AdItem {
	public String action;
	public String title;
	public String pname;
	public int market = 0;
	public String imageUrl;
	public String description;
}
