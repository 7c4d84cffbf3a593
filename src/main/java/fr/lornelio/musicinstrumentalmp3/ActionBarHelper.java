/*
 * Decides once per instance whether the action bar should use home-as-up, then returns the stored
 * answer on later calls.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.Activity;

public final class ActionBarHelper {
	private boolean homeUpResolved;
	private boolean useHomeAsUp;

	public final boolean shouldUseHomeAsUp(final Activity activity, final String navigationMode) {
		if (!this.homeUpResolved) {
			new StringBuilder().append("shouldUseHomeAsUp called from ").append(activity).toString();
			// The result is true unless the mode is exactly "none" and there is no theme override;
			// a null mode gives true.
			this.useHomeAsUp = (!"none".equals(navigationMode) || ThemeUtils.getThemeOverride(activity) != null);
			this.homeUpResolved = true;
		}
		return this.useHomeAsUp;
	}
}
