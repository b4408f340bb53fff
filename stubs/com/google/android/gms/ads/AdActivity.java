package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK: the class the SDK's presence is checked by, serving native ads
 * as standin.NativeAdNetwork says.
 */
public class AdActivity extends standin.NativeAdNetwork {
}
