/*
 * Lists the ad formats, one constant per format.
 */
package co.garlara.sdk.ads;

public enum AdType {
	Ngs, Video, Native, Banner, Icon, Push
}
