package fr.lornelio.musicinstrumentalmp3;

/**
 * What a playlist repeats when a track ends.
 */
enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
