/*
 * Shows one web page area in a full-screen WebView. onCreate configures the view and picks what to
 * load, in this order: an asset page named by the NAVIGATION_PAGE intent extra, then saved
 * history, then a URL from a string resource. The back key walks the WebView history before
 * leaving, and the refresh menu item reloads the page. showProgress and hideProgress act on the
 * refresh item only after onCreateOptionsMenu has stored it. Lifecycle callbacks report to
 * LifecycleHelper and pause or resume the WebView and cookie syncing as a pair.
 */
package com.mivorio.dev65728.app200935;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Website89869 extends SherlockActivity {
    private MenuItem refreshItem;
    private int lastPosition = -1;
    
    boolean pendingReload = false;
    /**
     * Read only when the menu is built, so a freshly inflated refresh item gets the progress view
     * again.
     */
    boolean showProgressOnMenu = false;
    /**
     * Checked only in onCreate, so changing it later does not affect the WebView that already
     * exists.
     */
    boolean geolocationEnabled = false;
    /**
     * A single flag drives four zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
    
    // Calls a no-argument WebView method by name, ignoring it if unavailable
    private void invokeWebViewMethod(String name) {
        // getMethod finds only public no-argument methods; if the platform's WebView lacks the
        // method, the exception is swallowed and the call does nothing, as do exceptions thrown
        // inside the method itself.
        if (webView != null) {
            try {
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }

    }

    /**
     * Swaps the refresh icon for an indeterminate progress layout; does nothing until
     * onCreateOptionsMenu has set refreshItem.
     */
    protected final void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(
                R.layout.actionbar_indeterminate_progress);
        }
    }

    /**
     * A null action view puts the normal refresh icon back.
     */
    protected final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
    }
    
    @Override
    public void onBackPressed() {
        LifecycleHelper.onActivityBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * -1 means not yet resolved; onCreate fills it and onStart applies it again on every start.
     */
    int actionBarMode = -1;
    
    /**
     * Null until onCreate; onKeyDown and onSaveInstanceState use it without a null check.
     */
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website89869);
        
        // Looked up only while still -1, so a value set beforehand is kept.
        if (actionBarMode == -1) {
            actionBarMode = ActionBarHelper.getActionBarMode(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayHomeAsUpEnabled(actionBar, false);
            ActionBarHelper.applyActionBarMode(actionBar, actionBarMode);
        }
        
		// Sync the cookies
		CookieSyncManager.createInstance(this);
		
		// Get the WebView
		webView = (WebView)findViewById(R.id.webView1);
		// Set the chrome client
		webView.setWebChromeClient(new MainChromeClient(this));
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new MainWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Built from the package name, e.g. package "a.b" gives "/data/data/a.b/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Greater than 7 means API level 8 or later.
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new MainDownloadListener(this));
		
		String navPage = "";
		Intent nav = this.getIntent();
		if (nav != null) {
		    navPage = nav.getStringExtra("com.mivorio.dev65728.app200935.NAVIGATION_PAGE");
		}
		if (navPage != null && !navPage.equals("")) {
	        StringBuilder builder = new StringBuilder();
	        builder.append("file:///android_asset/");
	        builder.append("Website");
	        builder.append("89869");
	        builder.append(navPage);
	        webView.loadUrl(builder.toString());
	    }
		else {
	        // A navigation extra wins over saved state, so re-creating the activity with that
	        // intent reloads the asset page and drops the restored history.
	        if (savedInstanceState != null) {
	        	webView.restoreState(savedInstanceState);
	        } else {
				webView.loadUrl(getString(R.string.Website89869_webview_content));
	        }
		}

        AnalyticsTracker.onActivityCreated(this);
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
        // Id 0 is the about dialog; any other id goes to the default handling.
        case 0:
            result = AboutDialogFactory.createAboutDialog(this);
            break;
        default:
            result = super.onCreateDialog(id);
        }
        return result;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        ActionBarHelper.addCommonMenuItems(inflater, menu, false); 
        
        // May be null if the inflated menu has no refresh item, which showProgress and
        // hideProgress tolerate.
        refreshItem = menu.findItem(R.id.refresh);

        if (showProgressOnMenu) {
            showProgress();
        }
        
        return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy() {
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while history exists; otherwise default handling closes the
        // activity through onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;
	    switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			// Reported as handled even when webView is null.
			result = true;
			break;
		default:
		    // The helper is asked first; the superclass runs only if the helper declines, and
		    // false means neither handled the item.
		    if (!ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
		        result = false;
		    } else {
		        result = true;
		    }
		}
		return result;
	}
	
	@Override
	protected void onPause() {
        LifecycleHelper.onActivityPausing();
		LifecycleHelper.onActivityPaused();

		super.onPause();
		
		// Reflective so the call is skipped where WebView has no public onPause.
		invokeWebViewMethod("onPause");
		// getInstance relies on createInstance in onCreate; stopSync here pairs with startSync in
		// onResume.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();

		LifecycleHelper.onActivityResumed(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	// Writes the back/forward history that onCreate passes to restoreState when no navigation
    	// page is given.
    	webView.saveState(outState);
	}

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onActivityStarted();
        ActionBarHelper.updateActionBarMode(getSupportActionBar(), actionBarMode);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleHelper.onActivityStopped();
    }
}
