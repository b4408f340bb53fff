/*
 * Lists the banner kinds a caller asks for when requesting a banner.
 */
package co.garlara.sdk.ads;

public enum AdBannerType {
	SELF, NATIVE
}
