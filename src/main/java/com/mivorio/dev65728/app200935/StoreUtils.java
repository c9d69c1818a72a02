/*
 * Keeps the installing package's name in a static field and compares it with two fixed installer
 * names, and opens store pages with a web fallback. init must run first: until then the name is
 * null and both checks return false. A null name from the package manager also gives false,
 * because equals on the constant rejects null.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells which store installed the app (by installer package name, read once by init) and opens
 * store links.
 */
final class StoreUtils {
    private static final String AMAZON_INSTALLER = "com.amazon.venezia";
    private static final String SAMSUNG_INSTALLER = "com.sec.android.app.samsungapps";

    private static String installerPackageName = null;

    private StoreUtils() {
    }

    static void init(Context context) {
        installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    static boolean isAmazonStore() {
        return AMAZON_INSTALLER.equals(installerPackageName);
    }

    static boolean isSamsungStore() {
        return SAMSUNG_INSTALLER.equals(installerPackageName);
    }

    static String getSamsungStoreLink(String packageName) {
        return "samsungapps://ProductDetail/" + packageName;
    }

    /**
     * Opens storeLink, or webFallback when no installed app handles the store link.
     */
    static void openStoreLink(Context context, String storeLink, String webFallback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
        // resolveActivity returns null when no installed activity handles the store intent, and
        // only then is the fallback used; the fallback intent is started as it is.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webFallback));
        }
        context.startActivity(intent);
    }
}
