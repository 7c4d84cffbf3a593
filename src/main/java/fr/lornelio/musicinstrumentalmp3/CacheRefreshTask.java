/*
 * Runs off the UI thread to match each playlist item's cache entry against storage and against the
 * player service, then redraws the list on the UI thread if anything changed. doInBackground
 * returns a Boolean flag, and onPostExecute reads it to decide whether to call
 * notifyDataSetChanged. The caller must set the activity field before execute, and the task reads
 * that activity's playlist, audioService and audioCacheService. Cancelling stops the item loops
 * early and suppresses the redraw.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Assigned by the caller after construction; doInBackground dereferences it without a null
     * check.
     */
    Audio66122 activity;

    CacheRefreshTask() {
    }

    @Override
    protected final Object doInBackground(Object... obj) {
        // Set to true by each cached-flag or status write below; starting a download does not set
        // it.
        boolean didCachingChange = false;
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Storage state is sampled once, so every item in one pass is judged against the same
            // readable and writable values.
            boolean readable = StorageState.isReadable();
            boolean writable = StorageState.isWritable();
            if (this.activity.audioService != null) {
                boolean isPlaylistActive = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When the service plays another playlist, AudioItem.empty() is compared instead,
                // and the current-track branch further down is skipped anyway because it also
                // requires isPlaylistActive.
                AudioItem currentItem = isPlaylistActive ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = this.activity.playlist.size();
                // isCancelled is checked before each item, so a cancelled task stops between items
                // rather than finishing the playlist.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String itemPath = item.getUri();
                        boolean isCurrentTrack = item.isSameAs(currentItem);
                        if (this.activity.audioCacheService.contains(itemPath)) {
                            CacheItem cacheEntry = this.activity.audioCacheService.getItem(itemPath);
                            // An entry marked cached is unmarked when its file can no longer be
                            // found or storage can't be read.
                            if (cacheEntry.isCached()) {
                                // isTrackCached is only consulted when storage is readable
                                if (!readable || !this.activity.isTrackCached(itemPath)) {
                                    this.activity.audioCacheService.setCached(itemPath, false);
                                    didCachingChange = true;
                                }
                            }
                            CacheState currentState = cacheEntry.getStatus();
                            // With writable storage, a QUEUED entry is queued again if its cache is
                            // incomplete. Otherwise a PLAYING or STREAMING entry that is not the
                            // active current track becomes STOPPED.
                            if (!writable || currentState != CacheState.QUEUED) {
                                if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {
                                    if (!isPlaylistActive || !isCurrentTrack) {
                                        this.activity.audioCacheService.setStatus(itemPath, CacheState.STOPPED);
                                        didCachingChange = true;
                                    }
                                }
                            } else if (item.isDownloadable()) {
                                // Only items whose file the cache service doesn't already hold are
                                // downloaded.
                                if (!this.activity.audioCacheService.hasFile(item.getUri())) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                        }
                        // Runs after the stop rule, so the active current track ends as STREAMING,
                        // PLAYING or PAUSED. For example, a current STREAMING entry is skipped by
                        // the stop rule and set to STREAMING again here. A player that is neither
                        // playing nor paused leaves the status unchanged.
                        if (isPlaylistActive && isCurrentTrack) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(itemPath, CacheState.STREAMING);
                                    didCachingChange = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(itemPath, CacheState.PLAYING);
                                    didCachingChange = true;
                                }
                            } else {
                                if (this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setStatus(itemPath, CacheState.PAUSED);
                                    didCachingChange = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a player service only the cached flag is corrected, and no status is
                // touched.
                int playlistSize2 = this.activity.playlist.size();
                for (int i2 = 0; i2 < playlistSize2 && !isCancelled(); i2++) {
                    AudioItem item2 = this.activity.playlist.getItem(i2);
                    if (item2 != null) {
                        String itemPath2 = item2.getUri();
                        if (this.activity.audioCacheService.contains(itemPath2)
                                && this.activity.audioCacheService.getItem(itemPath2).isCached()
                                && !(readable && this.activity.isTrackCached(itemPath2))) {
                            this.activity.audioCacheService.setCached(itemPath2, false);
                            didCachingChange = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
            }
            didCachingChange = false;
        }
        return new Boolean(didCachingChange);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean didCacheChange = (Boolean) result;
        // onPostExecute runs on the UI thread, where the adapter can be notified; nothing is
        // redrawn if no write happened.
        if (!isCancelled() && didCacheChange.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A cancelled task gets onCancelled instead of onPostExecute, so no redraw follows and no
     * cleanup is needed.
     */
    @Override
    protected final void onCancelled() {
    }
}
