package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK: the class the SDK's presence is checked by, serving native ads
 * as standin.NativeAdNetwork says.
 */
public class AppLovinSdk extends standin.NativeAdNetwork {
}
