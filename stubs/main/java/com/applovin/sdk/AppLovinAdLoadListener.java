// Stand-in for the AppLovin SDK's ad load listener (com.applovin.sdk.AppLovinAdLoadListener).
package com.applovin.sdk;

/**
 * Told the outcome of an ad load: adReceived on success, failedToReceiveAd on failure.
 */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
