package fr.lornelio.musicinstrumentalmp3;

import java.util.Locale;

/**
 * Formats a playback position or duration in milliseconds as the screens show it: m:ss under an
 * hour, h:mm:ss from an hour on.
 */
final class TimeFormatter {
	private TimeFormatter() {
	}

	static String format(int millis) {
		int seconds = millis / 1000;
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		seconds %= 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
}
