package com.mivorio.dev65728.app200935;

import android.view.View;

/**
 * The url is fixed at construction, so every click opens that same link through the owning screen.
 */
final class AboutLinkClickListener implements View.OnClickListener{
    final About15163 cont;
    final String url;

    AboutLinkClickListener(About15163 cont, String url){
        this.cont = cont;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        cont.openLink(url);
    }
}
