package app.ads;

/**
 * The operator push of the online parameters.
 */
public class PushMessage {
	/**
	 * PushNotifier uses id twice: as the notification id and as the value written to the history.
	 */
	public String id = "0";
	public String type = "op";
	public String pname;
	public String action;
	public String icon;
	public String img;
	public String title;
	public String message;
}
