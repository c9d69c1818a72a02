// Stand-in for the app's analytics service, which is not part of this build: its hooks record
// nothing.
package com.mivorio.dev65728.app200935;

import android.app.Activity;

/**
 * Analytics hooks: initialize (about dialog build) and onActivityCreated (end of a screen's
 * onCreate). The stand-in has no service to report to.
 */
final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    static void initialize() {
    }

    static void onActivityCreated(Activity activity) {
    }
}
