/*
 * AdNetwork implementation that never supplies an ad: every call reports failure or not ready, and
 * both resource getters return 0.
 */
package com.mivorio.dev65728.app200935;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyAdProviderB extends AdNetwork {
    @Override
    public boolean initialize(Activity activity) {
        return false;
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected int getLayoutResource() {
        return 0;
    }

    @Override
    public boolean attachAd(Activity activity, ViewGroup container, AdCallback callback) {
        return false;
    }

    @Override
    protected boolean bindAdView(View v) {
        return false;
    }

    /**
     * Returns null, so a caller that wants a view must check for it.
     */
    @Override
    public View createAdView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected int getViewResource() {
        return 0;
    }
}
