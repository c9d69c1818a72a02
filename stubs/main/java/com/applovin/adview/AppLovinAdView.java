// Stand-in for the AppLovin SDK's banner view (com.applovin.adview.AppLovinAdView), which cannot
// be had here.
package com.applovin.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner view that has no ad to show: a() answers "no fill" through the listener's a(int).
 */
public class AppLovinAdView extends View {
    /** AppLovin's "no fill" error code. */
    public static final int NO_FILL = 204;

    private com.applovin.a.d listener;

    public AppLovinAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdLoadListener(com.applovin.a.d listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void a() {
        if (listener != null) {
            listener.a(NO_FILL);
        }
    }

    /** Destroys the view: no more load results are reported. */
    public void b() {
        listener = null;
    }
}
