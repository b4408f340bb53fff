/*
 * Lists the two native ad shapes, SQUARE and LONG.
 */
package co.garlara.sdk.ads;

public enum AdNativeType {
	SQUARE, LONG
}
