/*
 * Lets a failed ad network ask for the next one in line.
 */
package com.mivorio.dev65728.app200935;

import android.view.View;

/**
 * Loads the next ad network under a host view after the current one failed.
 */
interface AdLoader {
    void loadNextNetwork(View hostView);
}
