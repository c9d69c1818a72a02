/*
 * Forwards a click on any view to the activity's openLink with the URL fixed when this listener
 * was built.
 */
package com.mivorio.dev65728.app200935;

import android.view.View;

final class AboutLinkClickListener implements View.OnClickListener{
    final About15163 activity;
    final String url;

    AboutLinkClickListener(About15163 activity, String url){
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        activity.openLink(url);
    }
}
