package fr.lornelio.musicinstrumentalmp3;

/**
 * Receives the details of a live stream: its status, listeners, bitrate and current song.
 */
interface MetadataListener {
	void onMetadataLoaded(StreamInfo details);
}
