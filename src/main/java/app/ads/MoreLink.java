package app.ads;

/**
 * An image of the more-games list to fetch.
 */
public class MoreLink {
	/**
	 * The "icon" value of one list item; null when the item has none.
	 */
	public String url;
}
