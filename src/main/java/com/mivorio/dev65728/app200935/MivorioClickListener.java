/*
 * Click listener that starts an ACTION_VIEW intent for the URL in R.string.developer_page_url,
 * using the Context it was given.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's page (the about dialog's logo and banner).
 */
final class MivorioClickListener implements View.OnClickListener {
    private final Context context;

    MivorioClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The intent names no package, so the system chooses which installed app opens the page.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.developer_page_url))));
    }
}
