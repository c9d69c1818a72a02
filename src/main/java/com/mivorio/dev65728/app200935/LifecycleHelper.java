/*
 * attach and onActivityDestroyed form a pair keyed by the Activity. A screen that attaches must
 * also report its destruction, or its entry stays in the static map. The other hooks may be called
 * at any time.
 */
package com.mivorio.dev65728.app200935;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.applovin.adview.AppLovinAdView;

import java.util.HashMap;

/**
 * Lifecycle hooks of the screens. attach puts the AppLovin banner into a screen's container and
 * onActivityDestroyed releases it; the other hooks served only the analytics service, which is not
 * part of this build, so they do nothing.
 */
final class LifecycleHelper {
    /** The ad view each attached screen holds, until that screen is destroyed. */
    private static final HashMap<Activity, AppLovinAdView> adViews = new HashMap<Activity, AppLovinAdView>();

    private LifecycleHelper() {
    }

    /**
     * Inflates the AppLovin banner into container and starts its load, with AdWaterfall as the
     * loader that takes over when no ad comes.
     */
    static void attach(Activity activity, LinearLayout container) {
        // The AppLovin app key is read from resources; adLoader is set before initializeAdView so
        // the waterfall is in place when the load begins.
        AppLovinNetwork network = new AppLovinNetwork(activity.getString(R.string.applovin_app_key));
        network.adLoader = new AdWaterfall();
        View banner = ViewUtils.inflateLayout(container, network.getLayoutResId());
        network.initializeAdView(banner);
        // The stored view is the one with id adview inside the inflated banner.
        adViews.put(activity, banner.findViewById(R.id.adview));
    }

    static void onActivityStarted() {
    }

    static void restart() {
    }

    static void onActivityResumed(Activity activity) {
    }

    static void onActivityPausing() {
    }

    static void onActivityPaused() {
    }

    static void onActivityStopped() {
    }

    static void onActivityBackPressed(Activity activity) {
    }

    /**
     * Releases the banner that attach gave this activity, if any.
     */
    static void onActivityDestroyed(Activity activity) {
        // remove also drops the map's hold on the activity; a screen that never attached finds
        // null and nothing happens.
        AppLovinAdView adView = adViews.remove(activity);
        if (adView != null) {
            adView.destroy();
        }
    }
}
