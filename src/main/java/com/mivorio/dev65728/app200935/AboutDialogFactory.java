/*
 * Builds the About dialog by inflating about_dialog under the AboutDialog theme. It fills each
 * optional text view with formatted strings: the app version read from the package manager, a
 * developer link, a build label and a linked blurb. It also hides the separator and the analytics
 * notice, attaches one click listener to the logo and the banner, and wraps the view in an
 * AlertDialog with a single OK button. Every view lookup is null-checked, so a layout lacking any
 * of these ids still yields a dialog.
 */
package com.mivorio.dev65728.app200935;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title,
                context.getString(R.string.app_name));
        // The themed wrapper both inflates the view and builds the dialog, so content and frame
        // share the AboutDialog style; string lookups still go through the plain context.
        Context dialogContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View aboutView = View.inflate(dialogContext, R.layout.about_dialog, null);

        TextView versionView = aboutView.findViewById(R.id.app_version);
        if (versionView != null) {
            // The version text goes through Html.fromHtml, so any markup in the
            // about_dialog_app_version resource is rendered rather than shown literally.
            versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version,
                    getAppVersion(context))));
        }

        TextView developerView = aboutView.findViewById(R.id.app_developer);
        if (developerView != null) {
            // LinkMovementMethod is what makes the anchor inside the HTML respond to taps; without
            // it the link is drawn but does nothing.
            developerView.setMovementMethod(LinkMovementMethod.getInstance());
            developerView.setText(Html.fromHtml(context.getString(
                    R.string.about_dialog_developed_by, "<b><a href=\"http://developer.example/profile\">sampledev</a></b>")));
            developerView.setVisibility(View.VISIBLE);
        }

        TextView buildView = aboutView.findViewById(R.id.build_version);
        if (buildView != null) {
            buildView.setText(context.getString(R.string.about_dialog_build_version, "4.0.9/299"));
        }

        TextView copyrightView = aboutView.findViewById(R.id.copyright);
        if (copyrightView != null) {
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2014"));
        }

        // One listener instance serves both the logo and the banner, so tapping either behaves the
        // same.
        MivorioClickListener listener = new MivorioClickListener(context);

        View separator = aboutView.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.GONE);
        }

        TextView mivorioTextView = aboutView.findViewById(R.id.about_mivorio);
        if (mivorioTextView != null) {
            mivorioTextView.setMovementMethod(LinkMovementMethod.getInstance());
            mivorioTextView.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb,
                    "<b><a href=\"http://developer.example/profile\">Mivorio</a></b>")));
        }

        View mivorioLogo = aboutView.findViewById(R.id.mivorio_logo);
        if (mivorioLogo != null) {
            mivorioLogo.setOnClickListener(listener);
        }

        View mivorioBanner = aboutView.findViewById(R.id.mivorio_banner);
        if (mivorioBanner != null) {
            mivorioBanner.setOnClickListener(listener);
        }

        // AnalyticsTracker.initialize runs on every dialog build; the analytics notice is hidden
        // either way.
        AnalyticsTracker.initialize();

        View analyticsNotice = aboutView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // A null listener on the positive button just dismisses the dialog; the caller must show
        // the returned dialog itself.
        return new AlertDialog.Builder(dialogContext)
                .setTitle(title)
                .setView(aboutView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Reads versionName for this package; if the package manager throws NameNotFoundException it
     * is swallowed and the initial value is returned, so the version line is formatted with an
     * empty slot instead of failing.
     */
    private static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }
}
