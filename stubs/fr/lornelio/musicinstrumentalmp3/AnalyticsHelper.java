// Stand-in for the analytics set-up the About dialog makes; it records nothing.
package fr.lornelio.musicinstrumentalmp3;

final class AnalyticsHelper {
	private AnalyticsHelper() {
	}

	static void initialize() {
	}
}
