/*
 * Base of each ad network: the public hooks and both naming sets default to serving nothing, so a
 * subclass that overrides nothing shows no ad. onAdViewFailed passes the failed view's parent to
 * adLoader, so the next network can fill the same place.
 */
package com.mivorio.dev65728.app200935;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network of the waterfall. Subclasses override one of two naming sets: the called set
 * (shouldShowAd, getLayoutResId, initializeAdView, getStubViewId) falls back on the other
 * (isReady, getLayoutResource, bindAdView, getViewResource), whose defaults serve no ad.
 */
abstract class AdNetwork {
    /** Asked for the next network when this one's ad fails. */
    AdLoader adLoader;
    /** Set when the waterfall chose this network after another failed. */
    boolean isFallback;

    public boolean initialize(Activity activity) {
        return false;
    }

    public boolean attachAd(Activity activity, ViewGroup container, AdCallback callback) {
        return false;
    }

    public View createAdView(LayoutInflater inflater) {
        return null;
    }

    protected boolean isReady() {
        return false;
    }

    /**
     * Each called method simply forwards to its counterpart, so overriding either one of a pair is
     * enough.
     */
    protected boolean shouldShowAd() {
        return isReady();
    }

    protected int getLayoutResource() {
        return 0;
    }

    protected int getLayoutResId() {
        return getLayoutResource();
    }

    protected boolean bindAdView(View view) {
        return false;
    }

    protected boolean initializeAdView(View view) {
        return bindAdView(view);
    }

    protected int getViewResource() {
        return 0;
    }

    protected int getStubViewId() {
        return getViewResource();
    }

    /**
     * Hands the layout that held the failed ad view to the loader, which puts the next network
     * there.
     */
    void onAdViewFailed(View adView) {
        if (adLoader != null) {
            // adView must still be attached, because its parent is the host handed on; with
            // adLoader null the failure goes nowhere.
            adLoader.loadNextNetwork((View) adView.getParent());
        }
    }
}
