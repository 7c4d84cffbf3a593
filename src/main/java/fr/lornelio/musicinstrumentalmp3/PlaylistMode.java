package fr.lornelio.musicinstrumentalmp3;

/**
 * The order a playlist plays in.
 */
enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
