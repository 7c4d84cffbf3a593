package fr.lornelio.musicinstrumentalmp3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {

    /**
     * The dialog is returned without being shown, so the caller decides when to display it. The
     * title fills the app name into the about_dialog_title format string.
     */
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The same themed context inflates the view and feeds the builder, so the AboutDialog
        // style reaches both the content and the dialog frame.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View aboutView = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView versionView = (TextView) aboutView.findViewById(R.id.app_version);
        if (versionView != null) {
            // The version text goes through Html.fromHtml, so any markup in the format string is
            // rendered rather than shown as tags.
            versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        TextView developerView = (TextView) aboutView.findViewById(R.id.app_developer);
        if (developerView != null) {
            developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
            // The developer line and the separator are forced shown.
            developerView.setVisibility(View.VISIBLE);
        }
        TextView buildVersionView = (TextView) aboutView.findViewById(R.id.build_version);
        if (buildVersionView != null) {
            buildVersionView.setText(context.getString(R.string.about_dialog_build_version, "4.5.2/331"));
        }
        TextView copyrightView = (TextView) aboutView.findViewById(R.id.copyright);
        if (copyrightView != null) {
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2015"));
        }
        View separator = aboutView.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        // The remaining lookups all end in GONE, so these views take no space whatever the
        // layout's default visibility is.
        View andromoText = aboutView.findViewById(R.id.about_andromo);
        if (andromoText != null) {
            // GONE also frees the space, unlike INVISIBLE.
            andromoText.setVisibility(View.GONE);
        }
        View andromoLogo = aboutView.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }
        View andromoBanner = aboutView.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(View.GONE);
        }
        TextView customText = (TextView) aboutView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }
        // AnalyticsHelper.initialize() is called on every dialog build, and only after that is the
        // notice view hidden.
        AnalyticsHelper.initialize();
        View analyticsNotice = aboutView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }
        // A null listener on the OK button means a tap only dismisses the dialog.
        return new AlertDialog.Builder(themedContext).setTitle(title).setView(aboutView).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Reads versionName from the package info for this app's own package name.
     */
    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string if the package lookup throws, so the version line is built
            // without a number instead of the dialog failing.
            return "";
        }
    }
}
