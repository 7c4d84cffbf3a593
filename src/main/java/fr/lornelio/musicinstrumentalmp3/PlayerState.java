package fr.lornelio.musicinstrumentalmp3;

/**
 * The state of the audio player, sent by name in its STATE_CHANGED broadcast.
 */
enum PlayerState {
	Preparing, Stopped, Playing, Paused
}
