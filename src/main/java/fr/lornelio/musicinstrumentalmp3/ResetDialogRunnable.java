/*
 * A Runnable holding one Audio66207 activity and one AudioItem; all of its work happens in run.
 */
package fr.lornelio.musicinstrumentalmp3;

 /**
  * Removes dialog 3 and opens dialog 2 with only title and description, clearing every other
  * track-info field.
  */
 final class ResetDialogRunnable implements Runnable {

    final Audio66207 activity;
    final AudioItem item;

    ResetDialogRunnable(Audio66207 audio66207, AudioItem item) {
        activity = audio66207;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Clearing the pending item and infoTask leaves no info request recorded as running.
        activity.pendingTrackInfoItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll starts at the top, and showDialog(2) comes last, after every field above is
        // set.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
