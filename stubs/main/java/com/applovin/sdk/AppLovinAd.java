// Stand-in for the AppLovin SDK's ad type (com.applovin.sdk.AppLovinAd), which cannot be had here.
package com.applovin.sdk;

/**
 * A loaded ad. The stand-in never loads one.
 */
public interface AppLovinAd {
}
