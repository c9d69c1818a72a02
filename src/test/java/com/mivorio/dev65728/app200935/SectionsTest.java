/*
 * Checks the app's screens under Robolectric. It covers the nine sections' action-bar list
 * navigation, the About dialog, the About section's links and the PDF section's viewer and reader
 * offer. It also covers the list screen's ad banner and the custom views the screens inflate. Some
 * tests create a Host first, which registers the audio and cache service binders before any screen
 * is set up. Started activities and dialogs are read through Robolectric's shadows, and the main
 * looper is idled wherever work is posted.
 */
package com.mivorio.dev65728.app200935;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {
    private static final String PKG = "com.mivorio.dev65728.app200935.";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search in child order that returns the view itself if it matches, otherwise the
     * first match among its descendants, or null when none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test is part of the loop condition, so a leaf view ends the loop before
        // any cast to ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Every section lists the nine sections (title, icon), its own row selected; another row
     * starts that section, and coming back selects the own row again.
     */
    @Test
    public void everySectionNavigatesBetweenAllSections() throws Exception {
        new Host();
        // Each entry is a class name relative to PKG, and its index is that section's row in the
        // navigation list.
        String[] classes = app.getResources().getStringArray(R.array.activity_classes);
        assertEquals(9, classes.length);
        for (int i = 0; i < classes.length; i++) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(PKG + classes[i]).asSubclass(Activity.class)).setup();
            // Clears whatever setup started, so getNextStartedActivity below returns only the
            // activity the navigation starts.
            shadowOf(app).clearNextStartedActivities();
            ActionBar bar = c.get().getActionBar();
            assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
            // Each section must select its own row, the index of its class in the array.
            assertEquals(i, bar.getSelectedNavigationIndex());
            Spinner spinner = find(c.get().getWindow().getDecorView(), Spinner.class);
            SpinnerAdapter rows = spinner.getAdapter();
            assertEquals(9, rows.getCount());
            for (int slot = 0; slot <= 9; slot++) { // slot 9 asks for row 0 again: from the cache
                // slot % 9 maps slot 9 back to row 0.
                int row = slot % 9;
                View view = rows.getDropDownView(row, null, spinner);
                // The expected title is the string resource named after the class plus "_title".
                int title = app.getResources().getIdentifier(classes[row] + "_title", "string", app.getPackageName());
                assertEquals(app.getString(title), ((TextView) view.findViewById(R.id.section_title)).getText());
                ImageView icon = view.findViewById(R.id.section_icon);
                // The icon may only be set later through the main looper, so the test polls up to
                // 200 times with 10 ms sleeps, about two seconds, idling between tries.
                for (int wait = 0; wait < 200 && icon.getDrawable() == null; wait++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertNotNull(classes[row], icon.getDrawable());
            }
            // Adding 4 modulo 9 always picks a different row, because 4 is not a multiple of 9;
            // for example, i = 7 gives 2.
            int other = (i + 4) % 9;
            bar.setSelectedNavigationItem(other);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PKG + classes[other], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // After a full stop and restart cycle, the bar must be back on the section's own row
            // even though another row was selected.
            c.pause().stop().restart().start().resume();
            assertEquals(i, bar.getSelectedNavigationIndex());
            shadowOf(c.get()).clickMenuItem(R.id.about); // the shared About item on every screen
            // The About dialog opened from the menu must carry the app's title.
            assertEquals("About Podcast 4086", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        // The episode screen is not in the list; it shows the podcast title with home-as-up, and
        // pressing home finishes it.
        Activity episode = Robolectric.buildActivity(Podcast4086_Episode.class).setup().get();
        assertEquals(app.getString(R.string.Podcast4086_title), episode.getActionBar().getTitle());
        // Masking with DISPLAY_HOME_AS_UP checks only that bit and ignores the other display
        // options.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, episode.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(episode).clickMenuItem(android.R.id.home);
        assertTrue(episode.isFinishing());
    }

    /** The About dialog's fields; its logo and banner open the developer page. */
    @Test
    public void aboutItemShowsTheAboutDialog() {
        Activity activity = Robolectric.buildActivity(Website89872.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 4.0.9", text(dialog, R.id.app_version));
        assertEquals("Developed by sampledev", text(dialog, R.id.app_developer));
        TextView developer = dialog.findViewById(R.id.app_developer);
        // The span range 0 to 22 is the whole of "Developed by sampledev", which is 22 characters
        // long.
        assertEquals("http://developer.example/profile",
                ((Spanned) developer.getText()).getSpans(0, 22, URLSpan.class)[0].getURL());
        assertEquals("Build 4.0.9/299", text(dialog, R.id.build_version));
        assertEquals("Copyright © 2014", text(dialog, R.id.copyright));
        // The logo and the banner open the same page; each click's started activity is taken off
        // the queue, so the next check reads its own.
        for (int id : new int[] {R.id.mivorio_logo, R.id.mivorio_banner}) {
            dialog.findViewById(id).performClick();
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(Uri.parse("http://developer.example/profile"), page.getData());
        }
    }

    private static String text(Dialog dialog, int id) {
        // Reads a dialog TextView's text as a plain String for comparison.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The About section shows its text; each link opens in a browser. */
    @Test
    public void aboutSectionOpensItsLinks() {
        Activity activity = Robolectric.buildActivity(About15163.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.about_content);
        // Child 0 holds the section text and each link follows as its own child, so there are
        // links.length + 1 children.
        assertEquals(app.getString(R.string.About15163_text), ((TextView) content.getChildAt(0)).getText().toString());
        String[] links = app.getResources().getStringArray(R.array.About15163_links);
        assertEquals(links.length + 1, content.getChildCount());
        for (int i = 0; i < links.length; i++) {
            TextView link = (TextView) content.getChildAt(i + 1);
            assertEquals(links[i], link.getText().toString());
            // Each click must start exactly one VIEW activity for its link, which is taken off the
            // queue here.
            link.performClick();
            Intent browser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(Uri.parse(links[i]), browser.getData());
        }
    }

    /** The PDF opens in a viewer; without one, the dialog offers the reader from the store, or cancel. */
    @Test
    public void pdfSectionOpensThePdfOrOffersTheReader() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // A registered activity that handles https links with type application/pdf acts as a PDF
        // viewer.
        ComponentName viewer = handle(pm, "viewer", "https", "application/pdf");
        // With a viewer present, setting up the screen opens the PDF at once and shows no dialog.
        Activity activity = Robolectric.buildActivity(Pdf4601.class).setup().get();
        Intent pdf = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(Uri.parse(app.getString(R.string.Pdf4601_pdf_url)), pdf.getData());
        assertEquals("application/pdf", pdf.getType());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once the viewer is removed, the open button starts nothing and shows the reader dialog
        // instead.
        pm.removeActivity(viewer);
        find(activity.getWindow().getDecorView(), Button.class).performClick(); // the layout's "open" button
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.pdf_reader_needed_title), shadowOf(dialog).getTitle().toString());
        // The negative button only dismisses the dialog and starts no activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // the store's web page while no app takes the store's link, then the store's link
        offerReader(activity, "https://play.google.com/store/apps/details?id=com.adobe.reader");
        // With a handler registered for the market scheme, the offer switches from the web page to
        // the market link.
        handle(pm, "store", "market", null);
        offerReader(activity, "market://details?id=com.adobe.reader");
        // installed from Amazon's store: Amazon's links
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        // A new PDF screen is built after the installer name is changed.
        offerReader(Robolectric.buildActivity(Pdf4601.class).setup().get(),
                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
    }

    /**
     * Presses open, accepts the reader dialog and checks the link that gets started; it relies on
     * no PDF viewer being registered, or the open button would start a viewer instead.
     */
    private void offerReader(Activity pdfScreen, String expectedLink) {
        find(pdfScreen.getWindow().getDecorView(), Button.class).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse(expectedLink), shadowOf(app).getNextStartedActivity().getData());
    }

    /**
     * Registers an activity under com.example.<name> with a VIEW filter for the DEFAULT category
     * and the given scheme; a null type leaves a scheme-only filter, as used for the market link.
     */
    private ComponentName handle(ShadowPackageManager pm, String name, String scheme, String type) throws Exception {
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        if (type != null) {
            filter.addDataType(type);
        }
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Test stand-in's spy: counts how often an ad view is released. */
    @Implements(AppLovinAdView.class)
    public static class ReleaseCounter extends ShadowView {
        /**
         * Static, so its count carries over between uses; the banner test resets it to 0 before
         * counting.
         */
        static int released;

        @Implementation
        protected void destroy() {
            // Counts each destroy on any ad view; the test's instrumentedPackages setting is what
            // lets this shadow apply to classes in com.applovin.
            released++;
        }
    }

    /** The list screen's banner answers "no ad", is hidden, has no next network, and is released on leaving. */
    @Test
    @Config(shadows = ReleaseCounter.class, instrumentedPackages = "com.applovin")
    public void listScreenBannerFallsBackAndIsReleased() {
        ReleaseCounter.released = 0;
        new Host();
        ActivityController<Podcast4086> c = Robolectric.buildActivity(Podcast4086.class).setup();
        ViewGroup content = (ViewGroup) c.get().findViewById(R.id.contentLayout);
        // The banner is the last child of contentLayout.
        ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        View adView = banner.findViewById(R.id.adview);
        assertTrue(adView instanceof AppLovinAdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals(1, banner.getChildCount()); // the waterfall put no other network there
        // One release is counted by the end of setup and a second after the screen is destroyed.
        assertEquals(1, ReleaseCounter.released);
        c.pause().stop().destroy();
        assertEquals(2, ReleaseCounter.released);
    }

    /** The list screen's transport panel is a SlidingPanel; the episode title is a marquee ScrollingTextView. */
    @Test
    public void screensInflateTheCustomViews() {
        new Host();
        Activity list = Robolectric.buildActivity(Podcast4086.class).setup().get();
        // The panel is found by type anywhere in the decor tree, wherever the layout places it.
        SlidingPanel panel = find(list.getWindow().getDecorView(), SlidingPanel.class);
        assertNotNull(panel.findViewById(R.id.play));
        Activity episode = Robolectric.buildActivity(Podcast4086_Episode.class).setup().get();
        TextView title = (TextView) episode.findViewById(R.id.title_text);
        // The title view is inflated as ScrollingTextView, with the marquee ellipsize set on it.
        assertTrue(title instanceof ScrollingTextView);
        assertEquals(TextUtils.TruncateAt.MARQUEE, title.getEllipsize());
        assertTrue(title.isFocused()); // keeps the marquee running without focus
    }
}
