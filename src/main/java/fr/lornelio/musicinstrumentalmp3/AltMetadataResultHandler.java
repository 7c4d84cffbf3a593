/*
 * Receives stream metadata for one AudioItem and fills the Audio66148 activity's track-info fields
 * from the item and that metadata. It removes dialog 3, clears loadTask, and then shows dialog 2.
 */
package fr.lornelio.musicinstrumentalmp3;

final class AltMetadataResultHandler implements MetadataListener {
	final Audio66148 activity;
	final AudioItem item;

	AltMetadataResultHandler(final Audio66148 activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final StreamInfo metadata) {
		this.activity.removeDialog(3);
		this.activity.trackInfoItem = null;
		// A null value and the shared empty instance (compared by reference) both count as no
		// metadata, so only the item title is kept and the status text is blank.
		if (metadata == null || metadata == StreamInfo.empty()) {
			this.activity.trackInfoTitle = this.item.getTitle();
			this.activity.trackInfoShoutcast = "";
		} else {
			String separator = System.getProperty("line.separator");
			// A non-empty song title goes after one blank line. An empty one leaves just the item
			// title.
			if (metadata.getSongTitle().length() > 0) {
				this.activity.trackInfoTitle = this.item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				this.activity.trackInfoTitle = this.item.getTitle();
			}
			// Five lines joined by the platform separator: online when the status is non-zero,
			// otherwise offline; then current with unique listeners, peak, maximum and bitrate.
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
		// On both branches artist, album and year are blank and the description comes from the
		// item.
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		// The saved scroll offset is reset so the next dialog starts at the top.
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.loadTask = null;
		// The dialog is shown only after every field and flag above has been set.
		this.activity.showDialog(2);
	}
}
