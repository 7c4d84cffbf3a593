/*
 * Fills the Audio66147 activity's track-info fields from one AudioItem and its loaded stream
 * metadata. It removes dialog 3 first and shows dialog 2 last. Unlike StreamInfoHandler, artist,
 * album and year stay blank, and the text block carries listener statistics.
 */
package fr.lornelio.musicinstrumentalmp3;

final class MetadataResultHandler implements MetadataListener {
	final Audio66147 activity;
	final AudioItem item;

	MetadataResultHandler(final Audio66147 activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final StreamInfo metadata) {
		this.activity.removeDialog(3);
		// Runs before any field is written, so the values set below replace whatever it leaves.
		Audio66147.clearTrackInfo(this.activity);
		// A null value and the shared empty instance (the same reference) both count as no
		// metadata: the title is just the item title and the status text is blank.
		if (metadata == null || metadata == StreamInfo.empty()) {
			this.activity.trackInfoTitle = this.item.getTitle();
			this.activity.trackInfoShoutcast = "";
		} else {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The song follows the title after one blank line. With separator "\n" this
				// gives "Title\n\nSong".
				this.activity.trackInfoTitle = this.item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				this.activity.trackInfoTitle = this.item.getTitle();
			}
			// Five lines joined by the separator: online when the status is non-zero, then current
			// and unique listeners, peak, maximum and bitrate, each formatted through a string
			// resource.
			this.activity.trackInfoShoutcast = new StringBuilder()
					.append((metadata.getStatus() != 0) ? this.activity.getString(R.string.metadata_status_online)
							: this.activity.getString(R.string.metadata_status_offline))
					.append(separator)
					.append(this.activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
							metadata.getUniqueListeners()))
					.append(separator)
					.append(this.activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(separator)
					.append(this.activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(separator)
					.append(this.activity.getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
		}
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		// The path is taken from the item on both branches.
		this.activity.trackInfoPath = this.item.getPath();
		// Called after every text field is set and before the flag, so it sees the final values.
		Audio66147.prepareTrackInfo(this.activity);
		this.activity.showingTrackInfo = true;
		// Updated after the flag is set, then the dialog is shown last.
		Audio66147.updateTrackInfoDialog(this.activity);
		this.activity.showDialog(2);
	}
}
