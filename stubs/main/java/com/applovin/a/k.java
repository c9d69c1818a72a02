// Stand-in for the AppLovin SDK's entry class (obfuscated name com.applovin.a.k).
package com.applovin.a;

import android.content.Context;

/**
 * SDK set-up calls. The stand-in serves no ads, so it has nothing to set up.
 */
public final class k {
    private k() {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
