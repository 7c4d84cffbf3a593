/*
 * Shows the track-info dialog for one item using only its title and path. Artist, album, year and
 * stream text are blank, and dialog 3 is removed first.
 */
package fr.lornelio.musicinstrumentalmp3;

final class ShowInfoDialogRunnable implements Runnable {
	final Audio66147 activity;
	final AudioItem item;

	ShowInfoDialogRunnable(final Audio66147 activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Audio66147.clearTrackInfo(this.activity);
		// Here the dialog update runs before the fields are set, whereas the metadata handlers run
		// it afterwards.
		Audio66147.updateTrackInfoDialog(this.activity);
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoPath = this.item.getPath();
		// Called once all fields are set and before the showing flag is raised.
		Audio66147.prepareTrackInfo(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
