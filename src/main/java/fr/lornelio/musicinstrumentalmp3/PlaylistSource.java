package fr.lornelio.musicinstrumentalmp3;

/**
 * Where a playlist's tracks come from.
 */
enum PlaylistSource {
	AUTOMATIC
}
