package fr.lornelio.musicinstrumentalmp3;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The screens' stored preferences.
 */
final class PodcastPreferences {
	private static final String KEY_PLAYER_TYPE = "player_type";

	private PodcastPreferences() {
	}

	/**
	 * The preferred player type; a stream player unless the preference says otherwise.
	 */
	static PlayerType getPlayerType(Context context) {
		String name = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PLAYER_TYPE, null);
		return name != null ? PlayerType.parse(name) : PlayerType.STREAM;
	}
}
