package fr.lornelio.musicinstrumentalmp3;

/**
 * Why the playlist moves to another track.
 */
enum AdvanceReason {
	MANUAL
}
