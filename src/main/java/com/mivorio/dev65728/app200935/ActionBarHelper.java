/*
 * Static helpers that the section screens share for their action bars. A screen finds its index in
 * R.array.activity_classes with getActionBarMode, shows all sections as list navigation with
 * applyActionBarMode, and reselects its own row with updateActionBarMode when it starts again, as
 * About15163 does in onCreate and onStart. The options menu comes from addCommonMenuItems, and
 * handleOptionsItem answers its About and home items. getActivityTitle turns an index into a
 * readable label.
 */
package com.mivorio.dev65728.app200935;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar work shared by the section screens. A screen's int is its index in
 * R.array.activity_classes; applying it puts the bar in list navigation over all sections.
 */
final class ActionBarHelper {
    /**
     * No instances; every member is static.
     */
    private ActionBarHelper() {
    }

    /**
     * Returns the activity's index in R.array.activity_classes, or -1 when it is not a section.
     */
    static int getActionBarMode(Activity activity) {
        String[] activityClasses = activity.getResources().getStringArray(R.array.activity_classes);
        // Entries are class names relative to the package: the entry "About15163" matches the
        // class "<package>.About15163".
        String prefix = activity.getPackageName() + ".";
        String className = activity.getClass().getName();
        // The first matching entry wins, so a later duplicate of an entry is never returned.
        for (int i = 0; i < activityClasses.length; i++) {
            if (className.equals(prefix + activityClasses[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the sections as the bar's navigation list with the screen's own row selected.
     */
    static void applyActionBarMode(ActionBar actionBar, int index) {
        // The themed context lets the list rows use the bar's theme rather than the activity's.
        Context context = actionBar.getThemedContext();
        // The title is hidden because the selected list row names the section.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(new SectionListAdapter(context),
                new SectionNavigationListener(context, index));
        actionBar.setSelectedNavigationItem(index);
    }

    /**
     * Selects the screen's own row again, as the list may show another section after a switch.
     */
    static void updateActionBarMode(ActionBar actionBar, int index) {
        actionBar.setSelectedNavigationItem(index);
    }

    static void setDisplayHomeAsUpEnabled(ActionBar actionBar, boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /**
     * Adds the About item, and the preferences item when showPreferences is true.
     */
    static void addCommonMenuItems(MenuInflater inflater, Menu menu, boolean showPreferences) {
        inflater.inflate(R.menu.common_options_menu, menu);
        if (!showPreferences) {
            // The menu resource holds the preferences item, so it is taken out when it is not
            // wanted.
            menu.removeItem(R.id.preferences);
        }
    }

    /**
     * Handles About (shows the about dialog) and home-as-up (leaves the screen).
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.about:
            AboutDialogFactory.createAboutDialog(activity).show();
            return true;
        case android.R.id.home:
            // Home-as-up just closes this activity, returning to the screen beneath it in the back
            // stack.
            activity.finish();
            return true;
        default:
            return false;
        }
    }

    /**
     * Returns the manifest label of the section at index in R.array.activity_classes.
     */
    static String getActivityTitle(Context context, int index) {
        // index must lie within the array, or the lookup throws ArrayIndexOutOfBoundsException
        // before the manifest is asked.
        String className = context.getPackageName() + "."
                + context.getResources().getStringArray(R.array.activity_classes)[index];
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getActivityInfo(new ComponentName(context.getPackageName(), className), 0)
                    .loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // not declared in the manifest: fall back to the class name
            return className.substring(className.lastIndexOf('.') + 1);
        }
    }
}
