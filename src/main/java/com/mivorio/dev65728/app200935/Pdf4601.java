/*
 * Activity that shows the pdf4601 layout, sets up the action bar and opens the document through an
 * ACTION_VIEW intent typed application/pdf. openPdf() first checks that some app resolves the
 * intent. When none does, it shows a managed dialog built by onCreateDialog(), whose buttons are
 * handled by AdobeReaderStoreListener and DialogCancelListener. Menu creation and item selection
 * go through ActionBarHelper.
 */
package com.mivorio.dev65728.app200935;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The PDF section: opens its document (Pdf4601_pdf_url) in a PDF viewer app, on start and from its
 * button. When no app views PDFs, a dialog offers the reader from the store.
 */
public class Pdf4601 extends SherlockActivity {
    /**
     * Managed dialog id; onCreateDialog() builds a dialog only for this id.
     */
    private static final int DIALOG_NO_PDF_READER = 1;

    /**
     * -1 means the mode has not been read yet. onCreate() fills it from ActionBarHelper, and
     * onStart() applies it again.
     */
    int actionBarMode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf4601);
        StoreUtils.init(this);

        if (actionBarMode == -1) {
            actionBarMode = ActionBarHelper.getActionBarMode(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Home-as-up is switched off on this screen.
            ActionBarHelper.setDisplayHomeAsUpEnabled(actionBar, false);
            ActionBarHelper.applyActionBarMode(actionBar, actionBarMode);
        }

        // A recreated screen does not open the document again.
        if (savedInstanceState == null) {
            // The view argument is not used, so null is passed when no button triggered the call.
            openPdf(null);
        }
    }

    /**
     * Opens the document in a viewer, or asks to install one when none is there (the layout's
     * button calls this too).
     */
    public void openPdf(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(getString(R.string.Pdf4601_pdf_url)), "application/pdf");
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when no app handles the intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            showDialog(DIALOG_NO_PDF_READER);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_NO_PDF_READER) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.pdf_reader_needed_title)
                    .setMessage(R.string.pdf_reader_needed_message)
                    .setPositiveButton(R.string.get_pdf_reader, new AdobeReaderStoreListener(this, this))
                    .setNegativeButton(android.R.string.cancel, new DialogCancelListener(this))
                    .create();
        }
        // Any other id is left to the superclass.
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarHelper.addCommonMenuItems(getSupportMenuInflater(), menu, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The helper gets the item first; only when it returns false does the superclass handle
        // it.
        return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the PDF viewer, so the bar's mode is set
        // again each time.
        ActionBarHelper.updateActionBarMode(getSupportActionBar(), actionBarMode);
    }
}
