/*
 * Updates Audio66205's seek bar and elapsed-time text from the service position, reposting
 * progressUpdater after 1000 ms while playing. A position of -1 still reaches the seek bar, but
 * the text reads 0:00. With no seek bar it only calls updatePlaybackState. With no service nothing
 * happens and the repost stops.
 */
package fr.lornelio.musicinstrumentalmp3;

final class PlaybackProgressTask implements Runnable {
    final Audio66205 owner;

    PlaybackProgressTask(Audio66205 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.audioService != null) {
            if (this.owner.seekBar != null) {
                int position = this.owner.audioService.getPosition();
                if (position != -1) {
                    this.owner.seekBar.setProgress(position);
                    Audio66205.setCurrentTimeText(this.owner, Audio66205.formatTime(position));
                } else {
                    this.owner.seekBar.setProgress(position);
                    Audio66205.setCurrentTimeText(this.owner, "0:00");
                }
                if (this.owner.audioService.isPlaying()) {
                    this.owner.seekBar.postDelayed(this.owner.progressUpdater, 1000L);
                }
            } else {
                Audio66205 activity = this.owner;
                Audio66205.updatePlaybackState();
            }
        }
    }
}
