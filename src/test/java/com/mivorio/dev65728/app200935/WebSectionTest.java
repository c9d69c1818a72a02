/*
 * Checks that all six web-section activities behave alike under Robolectric. For each one it
 * checks: the first load of its content string, refresh causing one reload, and the refresh
 * spinner following page start and full progress. It also checks downloads being handed to a VIEW
 * intent, history surviving recreation with back stepping through it, and a NAVIGATION_PAGE extra
 * choosing the asset page after recreation. webView, spinning and back are helpers for the single
 * test, which loops over SCREENS. Each assertion carries the section's simple name so a failure
 * shows which section broke.
 */
package com.mivorio.dev65728.app200935;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The six web sections, each through its own WebViewClient, WebChromeClient and DownloadListener. */
@RunWith(RobolectricTestRunner.class)
public class WebSectionTest {
    /**
     * Each class needs a string resource named after its simple name plus _webview_content, and an
     * asset folder of the same name.
     */
    private static final Class<?>[] SCREENS = {Website89869.class, Website89871.class, Website89872.class,
            Website89873.class, Website89874.class, Website90498.class};

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    private static boolean spinning(Activity activity) {
        // The spinner counts as shown when SectionsTest.find returns a ProgressBar for the view
        // with the refresh id.
        return SectionsTest.find(activity.getWindow().getDecorView().findViewById(R.id.refresh), ProgressBar.class) != null;
    }

    private static void back(Activity activity) {
        // Both down and up are sent, so the activity sees a whole back press whichever event it
        // acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void everyWebSectionLoadsRestoresRefreshesAndGoesBack() throws Exception {
        for (Class<?> screen : SCREENS) {
            Class<? extends Activity> type = screen.asSubclass(Activity.class);
            String name = screen.getSimpleName();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type).setup();
            Activity activity = c.get();
            ShadowWebView web = shadowOf(webView(activity));
            // The resource is looked up by name at run time, so a section without it gets id 0 and
            // getString throws Resources.NotFoundException.
            int content = activity.getResources().getIdentifier(name + "_webview_content", "string", activity.getPackageName());
            assertEquals(name, activity.getString(content), web.getLastLoadedUrl());

            shadowOf(activity).clickMenuItem(R.id.refresh);
            // Exactly one reload: clicking refresh must reload the page, not start a fresh load of
            // the content URL.
            assertEquals(name, 1, web.getReloadInvocations());

            assertFalse(name, spinning(activity));
            // A page start reported through the section's own WebViewClient turns the spinner on;
            // progress 100 through its WebChromeClient turns it off.
            web.getWebViewClient().onPageStarted(webView(activity), "https://www.example.com/a", null);
            assertTrue(name, spinning(activity));
            activity.invalidateOptionsMenu(); // a menu built while the page loads shows the spinner too
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(name, spinning(activity));
            web.getWebChromeClient().onProgressChanged(webView(activity), 100);
            assertFalse(name, spinning(activity));

            // The user agent and content disposition are empty and the length is 10 bytes; only
            // the URL is expected back as the VIEW intent's data.
            web.getDownloadListener().onDownloadStart("https://www.example.com/f.pdf", "", "", "application/pdf", 10);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse("https://www.example.com/f.pdf"), view.getData());

            web.pushEntryToHistory("https://www.example.com/a");
            web.pushEntryToHistory("https://www.example.com/b");
            // recreate() saves and restores the activity, so the two entries pushed just before
            // must come back with b as the current URL.
            activity = c.recreate().get();
            assertEquals(name, "https://www.example.com/b", webView(activity).getUrl());
            back(activity);
            assertEquals(name, "https://www.example.com/a", webView(activity).getUrl());
            // The first back steps to a in history and keeps the activity open; the second, with
            // no earlier entry, finishes it.
            assertFalse(name, activity.isFinishing());
            back(activity);
            assertTrue(name, activity.isFinishing());

            Intent page = new Intent(activity, type).putExtra("com.mivorio.dev65728.app200935.NAVIGATION_PAGE", "/faq.html");
            c = Robolectric.buildActivity(type, page).setup();
            webView(c.get()).loadUrl("https://www.example.com/c");
            activity = c.recreate().get();
            assertEquals(name, "file:///android_asset/" + name + "/faq.html",
                    shadowOf(webView(activity)).getLastLoadedUrl());
        }
    }
}
