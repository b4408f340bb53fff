package com.avocarrot.androidsdk;

/**
 * Stand-in for the Avocarrot SDK: the class the SDK's presence is checked by, serving native ads
 * as standin.NativeAdNetwork says.
 */
public class AvocarrotCustom extends standin.NativeAdNetwork {
}
