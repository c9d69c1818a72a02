/*
 * Sends the user to the Adobe Reader listing in the app store the build targets when a dialog
 * button is clicked. StoreUtils decides which store applies and opens the link, given an app deep
 * link plus a web URL as the second option.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.content.DialogInterface;

final class AdobeReaderStoreListener implements DialogInterface.OnClickListener{
    final Pdf4601 activity;
    final Context context;

    AdobeReaderStoreListener(Pdf4601 activity, Context context){
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Amazon is tested before Samsung, and the Play Store links are used when neither store
        // matches.
        if (StoreUtils.isAmazonStore()){ // Amazon
            StoreUtils.openStoreLink(context, "amzn://apps/android?p=com.adobe.reader",
                    "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
        }else if (StoreUtils.isSamsungStore()){ // Samsung
            String deeplink = StoreUtils.getSamsungStoreLink("com.adobe.reader");
            StoreUtils.openStoreLink(context, deeplink, "http://www.samsungapps.com/topApps/search.as?q=PDF");
        }else{ // Other
            StoreUtils.openStoreLink(context, "market://details?id=com.adobe.reader",
                    "https://play.google.com/store/apps/details?id=com.adobe.reader");
        }
    }
}
