package com.mivorio.dev65728.app200935;

import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

/**
 * Shows an AppLovin ad view. failedToReceiveAd is the load-failure callback and hides the view.
 */
public final class AppLovinNetwork extends AdNetwork implements AppLovinAdLoadListener {
   private String appKey = null;
   private AppLovinAdView adView = null;

   public AppLovinNetwork(String appKey) {
      this.appKey = appKey;
   }

   @Override
   public final void adReceived(AppLovinAd ad) {
   }

   /**
    * On failure, the view is reported to the base class, set to GONE, and then destroyed.
    */
   @Override
   public final void failedToReceiveAd(int errorCode) {
      if(this.adView != null) {
         AppLovinAdView failedView = this.adView;
         this.onAdViewFailed(failedView);
         failedView.setVisibility(View.GONE);
         failedView.destroy();
      }
   }

   @Override
   protected final boolean shouldShowAd() {
      return true;
   }

   @Override
   protected final boolean initializeAdView(View view) {
      boolean initialized;
      if(view != null) {
         // Both SDK calls receive the view's context and run before the ad view is looked up.
         com.applovin.a.k.a(view.getContext());
         com.applovin.a.k.b(view.getContext());
         this.adView = view.findViewById(R.id.adview);
         // If the layout has no R.id.adview, no load starts, but the container is still made
         // VISIBLE and true is returned.
         if(this.adView != null) {
            this.adView.setAdLoadListener(this);
            this.adView.loadNextAd();
         }

         view.setVisibility(View.VISIBLE);
         initialized = true;
      } else {
         initialized = false;
      }

      return initialized;
   }

   @Override
   protected final int getLayoutResId() {
      return R.layout.applovin;
   }

   @Override
   protected final int getStubViewId() {
      return R.id.ad_stub;
   }
}
