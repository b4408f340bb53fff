package com.inmobi.ads;

/**
 * Stand-in for the InMobi SDK: the class the SDK's presence is checked by, serving native ads
 * as standin.NativeAdNetwork says.
 */
public class InMobiBanner extends standin.NativeAdNetwork {
}
