/*
 * Builds the about screen: onCreate fills the layout's about_content list with one clickable row
 * per configured link, and each row opens its link through openLink. The action bar gets the
 * section navigation list chosen by this activity's section index, and onStart selects that row
 * again whenever the screen comes back.
 */
package com.mivorio.dev65728.app200935;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The About section: the about text, followed by one row per link in R.array.About15163_links,
 * each opened in the app that handles it.
 */
public class About15163 extends SherlockActivity {
    /**
     * Section index in R.array.activity_classes; -1 until onCreate looks it up.
     */
    int actionBarMode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about15163);

        if (actionBarMode == -1) {
            actionBarMode = ActionBarHelper.getActionBarMode(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayHomeAsUpEnabled(actionBar, false);
            ActionBarHelper.applyActionBarMode(actionBar, actionBarMode);
        }

        LinearLayout content = (LinearLayout) findViewById(R.id.about_content);
        for (String url : getResources().getStringArray(R.array.About15163_links)) {
            // Inflated against content without attaching, so the row takes content's layout
            // params, and then it is added explicitly below.
            TextView link = (TextView) getLayoutInflater().inflate(R.layout.about15163_link, content,
                    false);
            link.setText(url);
            link.setOnClickListener(new AboutLinkClickListener(this, url));
            content.addView(link);
        }
    }

    void openLink(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // False drops the preferences item, leaving About.
        ActionBarHelper.addCommonMenuItems(getSupportMenuInflater(), menu, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the helper does not handle go on to the default handling.
        return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActionBarHelper.updateActionBarMode(getSupportActionBar(), actionBarMode);
    }
}
