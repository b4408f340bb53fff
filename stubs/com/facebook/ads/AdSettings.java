package com.facebook.ads;

/**
 * Stand-in for the audience network SDK: the class the SDK's presence is checked by, serving native ads
 * as standin.NativeAdNetwork says.
 */
public class AdSettings extends standin.NativeAdNetwork {
}
