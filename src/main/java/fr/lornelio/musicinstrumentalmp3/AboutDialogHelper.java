package fr.lornelio.musicinstrumentalmp3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Builds the about dialog. Every view lookup is optional, so a layout lacking one of these ids
 * still produces a dialog.
 */
final class AboutDialogHelper {

    static AlertDialog createAboutDialog(Context context) {
        String format = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // Inflation and the builder use the themed context so the AboutDialog style applies.
        // Strings come from the plain context.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View inflate = View.inflate(contextThemeWrapper, R.layout.about_dialog, null);
        TextView textView = (TextView) inflate.findViewById(R.id.app_version);
        if (textView != null) {
            // The version text is parsed as HTML, so markup in the format string renders.
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        TextView textView2 = (TextView) inflate.findViewById(R.id.app_developer);
        if (textView2 != null) {
            textView2.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
            // The developer line and the separator are forced shown.
            textView2.setVisibility(View.VISIBLE);
        }
        TextView textView3 = (TextView) inflate.findViewById(R.id.build_version);
        if (textView3 != null) {
            textView3.setText(context.getString(R.string.about_dialog_build_version, "4.5.2/331"));
        }
        TextView textView4 = (TextView) inflate.findViewById(R.id.copyright);
        if (textView4 != null) {
            textView4.setText(context.getString(R.string.about_dialog_copyright, "2015"));
        }
        View findViewById = inflate.findViewById(R.id.about_separator);
        if (findViewById != null) {
            findViewById.setVisibility(View.VISIBLE);
        }
        View findViewById2 = inflate.findViewById(R.id.about_andromo);
        if (findViewById2 != null) {
            // GONE also frees the space, unlike INVISIBLE.
            findViewById2.setVisibility(View.GONE);
        }
        View findViewById3 = inflate.findViewById(R.id.andromo_logo);
        if (findViewById3 != null) {
            findViewById3.setVisibility(View.GONE);
        }
        View findViewById4 = inflate.findViewById(R.id.andromo_banner);
        if (findViewById4 != null) {
            findViewById4.setVisibility(View.GONE);
        }
        TextView textView5 = (TextView) inflate.findViewById(R.id.custom_text);
        if (textView5 != null) {
            textView5.setVisibility(View.GONE);
        }
        // The analytics notice below is hidden whatever initialize does.
        AnalyticsHelper.initialize();
        View findViewById5 = inflate.findViewById(R.id.analytics_notice);
        if (findViewById5 != null) {
            findViewById5.setVisibility(View.GONE);
        }
        // The OK button has no listener and only dismisses the dialog.
        return new AlertDialog.Builder(contextThemeWrapper).setTitle(format).setView(inflate).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Returns an empty string when the package lookup fails, so the version line still formats
     * without a number.
     */
    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
