/*
 * A background task that walks the Audio66126 activity's playlist and updates the cache service so
 * each entry's cached flag and play status match the storage state and the audio service. It
 * clears the cached flag of any entry whose file no longer checks out, and starts downloads for
 * queued entries when storage is writable. It marks as STOPPED any entry left PLAYING or STREAMING
 * that is not the current track, and sets the current track's status from the player. The loop
 * stops early on cancel. The task returns whether anything changed, and on the UI thread the list
 * adapter is then told to redraw.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask: the result is a Boolean carried as an Object, and the caller must set activity
 * before execute, because doInBackground reads it at once.
 */
final class CacheRefreshTask2 extends AsyncTask {
    /**
     * The activity whose playlist, cacheService and audioService fields this task reads from a
     * background thread.
     */
    Audio66126 activity;

    // Brings the cache flags and play states of the playlist items in line with the storage and the player.
    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object... params) {
        boolean changed;
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            // Storage state is sampled once per run, so every item in this pass is judged against
            // the same readable and writable values.
            boolean readable = StorageState.isReadable();
            boolean writable = StorageState.isWritable();
            if (this.activity.audioService != null) {
                boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When the service plays a different playlist, currentItem is the empty item;
                // isCurrentItem is then only used together with isCurrentPlaylist, so no entry
                // counts as current.
                AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // The cancel check is part of the loop condition, so a cancelled task stops
                // between items and returns whatever changed up to that point.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        if (this.activity.cacheService.contains(url)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(url);
                            // The cached flag is cleared when storage is unreadable or isTrackCached
                            // rejects the url. It is never set to true here.
                            if (cacheItem.isCached() && !(readable && Audio66126.isTrackCached(this.activity, url))) {
                                this.activity.cacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState status = cacheItem.getStatus();
                            // A queued item is downloaded only with writable storage, if downloadable and with
                            // no saved file. Otherwise a queued entry is left as is.
                            if (writable && status == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !this.activity.cacheService.hasFile(audioItem.getUri())) {
                                    this.activity.cacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                this.activity.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not the cache service already held the url, so the
                        // current track always gets a status written. It is STREAMING or PLAYING
                        // while playing and PAUSED when paused, and is left alone in any other
                        // player state.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service no play status can be judged, so this pass only clears
                // stale cached flags.
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        if (this.activity.cacheService.contains(url) && this.activity.cacheService.getItem(url).isCached() && !(readable && Audio66126.isTrackCached(this.activity, url))) {
                            this.activity.cacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }
            changed = false;
        }
        // true only if at least one setCached or setStatus call ran; starting a download alone
        // does not count as a change.
        return new Boolean(changed);
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }
}
