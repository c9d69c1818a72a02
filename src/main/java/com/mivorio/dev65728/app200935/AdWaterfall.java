/*
 * Chooses a fallback ad network and inflates its layout into a host view. loadNextNetwork is the
 * entry point: it advances a shared position through getNextFallbackNetwork and passes the
 * resulting adapter to setupAdNetwork. setupAdNetwork links the adapter back to this loader,
 * inflates the adapter's layout into the host and lets the adapter set up the inflated view. All
 * state is static, so the position and any created adapters are shared by every AdWaterfall in the
 * process rather than kept per object.
 */
package com.mivorio.dev65728.app200935;

import android.view.View;

public final class AdWaterfall implements AdLoader {
   /**
    * Adapter slots are static and filled lazily; getNextFallbackNetwork creates its adapter on
    * first use and hands back the same instance afterwards.
    */
   private static AdAdapter mainAdapter = null;
   private static EmptyAdProviderA emptyAdapter = null;
   private static EmptyAdProviderB nullAdapter = null;
   private static PrimaryAdNetwork primaryAdapter = null;
   private static LeadBoltNetwork leadBoltAdapter = null;
   private static SecondaryAdNetwork secondaryAdapter = null;
   private static TertiaryAdNetwork tertiaryAdapter = null;
   private static BackupAdNetwork backupAdapter = null;
   private static AppLovinNetwork appLovinAdapter = null;
   private static ExtraAdNetwork extraAdapter = null;
   private static SpareAdNetwork spareAdapter = null;
   /**
    * A compile-time constant; with false, the adapter branch in getNextFallbackNetwork is skipped
    * and the static block picks 0 for the extra slot.
    */
   private static final boolean leadBoltEnabled = false;
   private static final boolean sandboxMode = false;
   /**
    * Inclusive upper bound for the scan in getNextFallbackNetwork, fixed once when the class
    * loads.
    */
   private static final int maxNetworkIndex;
   /**
    * Starts at 0, is incremented before each scan and is never reset here. The first call scans
    * 1..7, the seventh scans 7..7, and from the eighth on the loop body no longer runs.
    */
   private static int fallbackIndex;
   private static int networkSlotC;
   private static int networkSlotD;
   private static int networkSlotE;
   private static int networkSlotF;
   private static int networkSlotG;
   private static int networkSlotH;
   private static int networkSlotI;
   private static int networkSlotJ;
   private static int networkSlotK;
   private static int networkSlotL;
   private static int networkSlotM;
   private static int networkSlotN;
   private static int networkSlotO;
   private static int networkSlotP;
   private static int networkSlotQ;
   private static int networkSlotR;
   private static int networkSlotS;
   private static int networkSlotT;
   private static int networkSlotU;
   private static int networkSlotV;
   private static int networkSlotW;
   private static int networkSlotX;
   private static boolean initialized;

   static {
      networkSlotC = -1;
      networkSlotD = -1;
      networkSlotE = -1;
      networkSlotF = -1;
      networkSlotG = 0;
      networkSlotH = -1;
      networkSlotI = -1;
      networkSlotJ = -1;
      networkSlotK = -1;
      networkSlotL = -1;
      networkSlotM = -1;
      networkSlotN = -1;
      networkSlotO = -1;
      networkSlotP = -1;
      networkSlotQ = -1;
      networkSlotR = -1;
      networkSlotS = -1;
      networkSlotT = -1;
      networkSlotU = -1;
      networkSlotV = -1;
      networkSlotW = -1;
      networkSlotX = -1;
      initialized = false;
      // Either choice is below 7, so maxNetworkIndex is 7 whether the flag is on (max(1, 7)) or
      // off (max(0, 7)).
      byte leadBoltSlot;
      if(leadBoltEnabled) {
         leadBoltSlot = 1;
      } else {
         leadBoltSlot = 0;
      }
      maxNetworkIndex = Math.max(leadBoltSlot, 7);
   }

   /**
    * A null host view returns at once without advancing fallbackIndex, because the network lookup
    * sits inside the check.
    */
   @Override
   public final void loadNextNetwork(View view) {
      if(view != null) {
         AdNetwork network = getNextFallbackNetwork();
         this.setupAdNetwork(network, view);
      }

   }

   /**
    * Each call advances fallbackIndex even when nothing is found, so a position passed over is not
    * scanned again.
    */
   private AdNetwork getNextFallbackNetwork() {
      ++fallbackIndex;

      // An adapter is returned only when leadBoltEnabled holds and the index equals -1; otherwise
      // the loop runs out and null is returned.
      for(int index = fallbackIndex; index <= maxNetworkIndex; ++index) {
         if(leadBoltEnabled && index == -1) {
            if(leadBoltAdapter == null) {
               leadBoltAdapter = new LeadBoltNetwork();
            }

            return leadBoltAdapter;
         }
      }

      // Null makes setupAdNetwork do nothing.
      return null;
   }

   /**
    * Wiring comes before inflation, so the adapter already has its loader and its isFallback flag
    * when initializeAdView runs.
    */
   private void setupAdNetwork(AdNetwork network, View view) {
      if(network != null) {
         network.adLoader = this;
         network.isFallback = true;
      }

      if(network != null) {
         // If ViewUtils.inflateLayout returns null, initializeAdView is skipped but the adapter
         // stays wired with adLoader and isFallback set.
         View adView = ViewUtils.inflateLayout(view, network.getLayoutResId());
         if(adView != null) {
            // The boolean returned by initializeAdView is not used here.
            network.initializeAdView(adView);
         }

      }
   }

   static void initAdapters() {
   }

   // only reads the adapter slots, has no effect
   static void verifyAdapters() {
      if(mainAdapter != null) {
         AdAdapter adAdapter = mainAdapter;
      }

      if(emptyAdapter != null) {
         EmptyAdProviderA emptyProvider = emptyAdapter;
      }

      if(nullAdapter != null) {
         EmptyAdProviderB nullProvider = nullAdapter;
      }

      if(primaryAdapter != null) {
         PrimaryAdNetwork primary = primaryAdapter;
      }

      if(leadBoltAdapter != null) {
         LeadBoltNetwork leadBolt = leadBoltAdapter;
      }

      if(secondaryAdapter != null) {
         SecondaryAdNetwork secondary = secondaryAdapter;
      }

      if(tertiaryAdapter != null) {
         TertiaryAdNetwork tertiary = tertiaryAdapter;
      }

      if(backupAdapter != null) {
         BackupAdNetwork backup = backupAdapter;
      }

      if(appLovinAdapter != null) {
         AppLovinNetwork appLovin = appLovinAdapter;
      }

      if(extraAdapter != null) {
         ExtraAdNetwork extra = extraAdapter;
      }

      if(spareAdapter != null) {
         SpareAdNetwork spare = spareAdapter;
      }

   }

   // only reads the adapter slots, has no effect
   static void validateAdapters() {
      if(mainAdapter != null) {
         AdAdapter adAdapter = mainAdapter;
      }

      if(emptyAdapter != null) {
         EmptyAdProviderA emptyProvider = emptyAdapter;
      }

      if(nullAdapter != null) {
         EmptyAdProviderB nullProvider = nullAdapter;
      }

      if(primaryAdapter != null) {
         PrimaryAdNetwork primary = primaryAdapter;
      }

      if(leadBoltAdapter != null) {
         LeadBoltNetwork leadBolt = leadBoltAdapter;
      }

      if(secondaryAdapter != null) {
         SecondaryAdNetwork secondary = secondaryAdapter;
      }

      if(tertiaryAdapter != null) {
         TertiaryAdNetwork tertiary = tertiaryAdapter;
      }

      if(backupAdapter != null) {
         BackupAdNetwork backup = backupAdapter;
      }

      if(appLovinAdapter != null) {
         AppLovinNetwork appLovin = appLovinAdapter;
      }

      if(extraAdapter != null) {
         ExtraAdNetwork extra = extraAdapter;
      }

      if(spareAdapter != null) {
         SpareAdNetwork spare = spareAdapter;
      }

   }

   // only reads the adapter slots, has no effect
   static void checkAdapters() {
      if(mainAdapter != null) {
         AdAdapter adAdapter = mainAdapter;
      }

      if(emptyAdapter != null) {
         EmptyAdProviderA emptyProvider = emptyAdapter;
      }

      if(nullAdapter != null) {
         EmptyAdProviderB nullProvider = nullAdapter;
      }

      if(primaryAdapter != null) {
         PrimaryAdNetwork primary = primaryAdapter;
      }

      if(leadBoltAdapter != null) {
         LeadBoltNetwork leadBolt = leadBoltAdapter;
      }

      if(secondaryAdapter != null) {
         SecondaryAdNetwork secondary = secondaryAdapter;
      }

      if(tertiaryAdapter != null) {
         TertiaryAdNetwork tertiary = tertiaryAdapter;
      }

      if(backupAdapter != null) {
         BackupAdNetwork backup = backupAdapter;
      }

      if(appLovinAdapter != null) {
         AppLovinNetwork appLovin = appLovinAdapter;
      }

      if(extraAdapter != null) {
         ExtraAdNetwork extra = extraAdapter;
      }

      if(spareAdapter != null) {
         SpareAdNetwork spare = spareAdapter;
      }

   }

   // only reads the adapter slots, has no effect
   static void inspectAdapters() {
      if(mainAdapter != null) {
         AdAdapter adAdapter = mainAdapter;
      }

      if(emptyAdapter != null) {
         EmptyAdProviderA emptyProvider = emptyAdapter;
      }

      if(nullAdapter != null) {
         EmptyAdProviderB nullProvider = nullAdapter;
      }

      if(primaryAdapter != null) {
         PrimaryAdNetwork primary = primaryAdapter;
      }

      if(leadBoltAdapter != null) {
         LeadBoltNetwork leadBolt = leadBoltAdapter;
      }

      if(secondaryAdapter != null) {
         SecondaryAdNetwork secondary = secondaryAdapter;
      }

      if(tertiaryAdapter != null) {
         TertiaryAdNetwork tertiary = tertiaryAdapter;
      }

      if(backupAdapter != null) {
         BackupAdNetwork backup = backupAdapter;
      }

      if(appLovinAdapter != null) {
         AppLovinNetwork appLovin = appLovinAdapter;
      }

      if(extraAdapter != null) {
         ExtraAdNetwork extra = extraAdapter;
      }

      if(spareAdapter != null) {
         SpareAdNetwork spare = spareAdapter;
      }

   }
}
