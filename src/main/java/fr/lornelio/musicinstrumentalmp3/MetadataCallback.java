package fr.lornelio.musicinstrumentalmp3;

/**
 * Receives the tags read from a track, bundled or remote.
 */
interface MetadataCallback {
	void onMetadataLoaded(MetadataResult tags);
}
