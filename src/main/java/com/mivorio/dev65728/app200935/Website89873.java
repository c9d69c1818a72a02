/*
 * Hosts a WebView screen under an ActionBarSherlock action bar. onCreate sets up the WebView's
 * chrome, page and download handlers, then picks the first page from a navigation extra, saved
 * state or a string resource, in that order. The lifecycle callbacks notify LifecycleHelper, pause
 * and resume the WebView and cookie syncing, and save WebView history. The refresh menu item
 * reloads the page and also serves as the spot where showProgress and hideProgress swap in a
 * spinner.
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

public class Website89873 extends SherlockActivity {

	/**
	 * The only dialog id onCreateDialog builds itself; any other id is passed to the superclass.
	 */
	private final static int DIALOG_ABOUT = 0;
	/**
	 * Intent extra that holds a path inside this screen's asset folder; onCreate appends it to the
	 * asset prefix.
	 */
	private final static String NAVIGATION_URL_EXTRA = "com.mivorio.dev65728.app200935.NAVIGATION_PAGE";
	
	private MenuItem refreshItem;

	WebView webView;
	/**
	 * -1 means no mode has been chosen yet; onCreate fills it from ActionBarHelper and onStart
	 * reapplies it on every start.
	 */
	int displayOption = -1;
	private int pageNumber = -1;
	boolean currentPage = false;
	boolean loading = false;
	boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	// Calls a no-argument WebView method by name, if the platform has it
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
	        try {
	            // getMethod sees only public methods; a missing method, an access failure or an
	            // exception thrown inside the call is swallowed, so the call does nothing.
	            WebView.class.getMethod(name).invoke(webView);
	        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) { }
		}
	}

	protected final void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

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

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website89873);
		// Check display options if not already set
		if (displayOption == -1) {
			displayOption = ActionBarHelper.getActionBarMode(this);
		}
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			ActionBarHelper.setDisplayHomeAsUpEnabled(actionbar, false);
			ActionBarHelper.applyActionBarMode(actionbar, displayOption);
		}
		
		// Must run before onPause and onResume call CookieSyncManager.getInstance, which throws
		// IllegalStateException when no instance exists.
		CookieSyncManager.createInstance(this);

		webView = ((WebView)findViewById(R.id.webView1));
        webView.setWebChromeClient(new ChromeClient89873(this));
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
	    webView.setWebViewClient(new WebClient89873(this));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		
		webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		webView.setDownloadListener(new DownloadListener89873(this));

		String url = "";
		
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null when the extra is absent, so url can be null as well as
			// empty, and both cases fall through.
			url = intent.getStringExtra(NAVIGATION_URL_EXTRA);
		}
		
		if (url != null  &&  !url.equals("")) {
			url = "file:///android_asset/Website89873" + url;
			webView.loadUrl(url);			
		}
		else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Website89873_webview_content));
		}
		
		AnalyticsTracker.onActivityCreated(this);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
			case DIALOG_ABOUT: {
				return AboutDialogFactory.createAboutDialog(this);
			}
		}
		return super.onCreateDialog(id);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.addCommonMenuItems(inflater, menu, false);
		// Storing the refresh item so we can update it if we need to show a "working" indicator
		refreshItem = menu.findItem(R.id.refresh);
		// Loading may have started before the menu existed, when showProgress had no item to
		// change, so the spinner is applied now.
		if (loading) {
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
        // Back steps through the WebView history first; only when there is none does the key get
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)  &&  webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	       	case R.id.refresh: {
	       		if (webView != null) 
		       		webView.reload();
	       		break;
	       	}
            default: {
        		// Items that ActionBarHelper leaves unhandled go to the superclass, and its result
        		// is returned instead of true.
        		if (!ActionBarHelper.handleOptionsItem(this, item)) {
        			return super.onOptionsItemSelected(item);
        		}
      		break;
        	}
        }
        return true;
    }
    
    @Override
    protected void onPause() {
        // LifecycleHelper is notified before super.onPause and the WebView is paused after it;
        // onResume runs these steps in reverse order.
        LifecycleHelper.onActivityPausing();
        LifecycleHelper.onActivityPaused();
        super.onPause();
		invokeWebViewMethod("onPause");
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
		// The WebView history goes into the same bundle, and onCreate restores it only when no
		// navigation extra is given.
		super.onSaveInstanceState(outState);
		// Save the state of the WebView
		webView.saveState(outState);
	}
    
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onActivityStarted();
		// Make sure we have our display options
		ActionBarHelper.updateActionBarMode(getSupportActionBar(), displayOption);
    }
       
    @Override
    protected void onStop() {
      super.onStop();
      LifecycleHelper.onActivityStopped();
    }
 }
