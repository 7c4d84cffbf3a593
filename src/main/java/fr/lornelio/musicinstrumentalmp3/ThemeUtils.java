package fr.lornelio.musicinstrumentalmp3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' theme and menu utility: the theme they run under, their action bar, the app title
 * and the options items every screen shares (About and Home).
 */
final class ThemeUtils {
	/** Dialog id of the About dialog in every screen's onCreateDialog. */
	private static final int DIALOG_ABOUT = 0;

	private ThemeUtils() {
	}

	/**
	 * The theme resource the screen runs under: its own manifest theme, else the application's.
	 */
	static int getThemeId(Context context) {
		Integer override = context instanceof Activity ? getThemeOverride((Activity) context) : null;
		return override != null ? override.intValue() : context.getApplicationInfo().theme;
	}

	/**
	 * The theme the manifest gives this activity itself, or null when it takes the application's.
	 */
	static Integer getThemeOverride(Activity activity) {
		try {
			int theme = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).theme;
			return theme != 0 ? Integer.valueOf(theme) : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
		actionBar.setDisplayUseLogoEnabled(useLogo);
		actionBar.setHomeButtonEnabled(homeAsUp);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/**
	 * Shows the app title of the theme on the action bar.
	 */
	static void updateActionBar(ActionBar actionBar, int themeId) {
		actionBar.setTitle(getAppTitle(actionBar.getThemedContext(), themeId));
	}

	/**
	 * The app has one title, whatever the theme.
	 */
	static String getAppTitle(Context context, int themeId) {
		return context.getString(R.string.app_name);
	}

	/**
	 * Handles the items every screen shares: About shows dialog 0, Home goes up to the start
	 * screen. Returns false for any other item.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.about) {
			activity.showDialog(DIALOG_ABOUT);
			return true;
		}
		if (id == android.R.id.home) {
			Intent intent = new Intent(activity, Dashboard.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			return true;
		}
		return false;
	}
}
