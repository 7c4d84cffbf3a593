package fr.lornelio.musicinstrumentalmp3;

/**
 * The state of a track in the audio cache.
 */
enum CacheState {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
