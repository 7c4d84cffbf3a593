package fr.lornelio.musicinstrumentalmp3;

import android.graphics.Color;

/**
 * Parses a colour written as #rrggbb, #aarrggbb or a colour name. A bad colour throws
 * IllegalArgumentException.
 */
final class ColorParser {
	private ColorParser() {
	}

	static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
