// Stand-in for the AppLovin SDK's banner view (com.applovin.adview.AppLovinAdView), which cannot
// be had here.
package com.applovin.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.applovin.sdk.AppLovinAdLoadListener;

/**
 * A banner view that has no ad to show: loadNextAd() answers "no fill" through the
 * listener's failedToReceiveAd.
 */
public class AppLovinAdView extends View {
    /** AppLovin's "no fill" error code. */
    public static final int NO_FILL = 204;

    private AppLovinAdLoadListener listener;

    public AppLovinAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void loadNextAd() {
        // Always reports no fill here, unlike AppLovin's view, which requests an ad and calls
        // adReceived on success.
        if (listener != null) {
            listener.failedToReceiveAd(NO_FILL);
        }
    }

    /** Destroys the view: no more load results are reported. */
    public void destroy() {
        listener = null;
    }
}
