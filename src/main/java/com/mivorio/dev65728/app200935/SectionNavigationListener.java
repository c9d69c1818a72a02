/*
 * Maps an action bar list position to a class name from R.array.activity_classes, prefixed with
 * the package name, and starts it; ownIndex is the current screen's position.
 */
package com.mivorio.dev65728.app200935;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Starts the section chosen in the action bar's list. The screen's own row starts nothing.
 */
final class SectionNavigationListener implements ActionBar.OnNavigationListener {
    private final Context context;
    private final int ownIndex;

    SectionNavigationListener(Context context, int ownIndex) {
        this.context = context;
        this.ownIndex = ownIndex;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        if (itemPosition != ownIndex) {
            String[] activityClasses = context.getResources().getStringArray(R.array.activity_classes);
            Intent intent = new Intent();
            // Example: package p and entry "Foo" give class p.Foo, so entries are names of classes
            // inside the app's package.
            intent.setClassName(context, context.getPackageName() + "." + activityClasses[itemPosition]);
            context.startActivity(intent);
        }
        // Returns true for every position, including ownIndex, so the selection counts as handled.
        return true;
    }
}
