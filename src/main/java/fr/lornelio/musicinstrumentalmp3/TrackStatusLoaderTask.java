/*
 * Walks the activity's playlist in the background and brings each item's audio cache entry into
 * line with storage and the player: it clears stale cached marks, restarts downloads and sets
 * playing, streaming, paused or stopped statuses. doInBackground reports whether any entry
 * changed, and onPostExecute then has the list adapter redraw. With no audio service only cached
 * marks are checked; with no playlist or no cache service nothing changes.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Synchronizes the cache states of the playlist items with the player and
 * refreshes the list when anything changed.
 */
final class TrackStatusLoaderTask extends AsyncTask {
    /**
     * Not set by a constructor; it must be assigned before execute(), since doInBackground
     * dereferences it immediately.
     */
    PlayerActivity activity;

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        AudioItem currentItem;
        boolean checkDupes;
        boolean stateChanged = false;
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Storage state is read once, so the whole pass judges every item against the same
            // readable and writable values.
            final boolean readable = StorageState.isReadable();
            final boolean writable = StorageState.isWritable();
            if (activity.audioService != null) {
                // True only when the activity and the service hold the same playlist; only then
                // can an item be the service's current one.
                checkDupes = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                if (checkDupes) {
                    currentItem = activity.audioService.getCurrentItem();
                } else {
                    // Otherwise a placeholder item is used, and every later use of
                    // isCurrentPlayingItem is also guarded by checkDupes.
                    currentItem = AudioItem.empty();
                }
                int count = activity.playlist.size();
                // The cancellation check lets the loop stop part way; a cancelled task's result
                // never reaches the refresh in onPostExecute.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem playlistItem = activity.playlist.getItem(i);
                    if (playlistItem != null) {
                        final String itemFilename = playlistItem.getUri();
                        final boolean isCurrentPlayingItem = playlistItem.isSameAs(currentItem);
                        if (activity.audioCacheService.contains(itemFilename)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(itemFilename);
                            // A mark is kept only while storage is readable and the item is playing.
                            if (cacheItem.isCached() && (!readable || !PlayerActivity.isItemPlaying(activity, itemFilename))) {
                                activity.audioCacheService.setCached(itemFilename, false);
                                stateChanged = true;
                            }
                            final CacheState cacheState = cacheItem.getStatus();
                            // With writable storage, a queued remote item whose file is not saved
                            // is downloaded again.
                            if (writable && cacheState == CacheState.QUEUED) {
                                if (playlistItem.isRemote() && !activity.audioCacheService.hasFile(playlistItem.getUri())) {
                                    activity.audioCacheService.download(playlistItem.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A playing or streaming status on any item other than the
                                // service's current one is reset to STOPPED.
                                if (!checkDupes || !isCurrentPlayingItem) {
                                    activity.audioCacheService.setStatus(itemFilename, CacheState.STOPPED);
                                    stateChanged = true;
                                }
                            }
                        }
                        // The current item's status is rewritten on every pass while playing or
                        // paused, and stateChanged is set even when the status was already right,
                        // so the list redraws on each run; when neither, the status is left
                        // unchanged.
                        if (checkDupes && isCurrentPlayingItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(itemFilename, CacheState.STREAMING);
                                    stateChanged = true;
                                } else {
                                    activity.audioCacheService.setStatus(itemFilename, CacheState.PLAYING);
                                    stateChanged = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(itemFilename, CacheState.PAUSED);
                                stateChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, statuses are untouched and only cached marks are
                // cleared, under the same readable and isItemPlaying test as the main loop.
                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem playlistItem = activity.playlist.getItem(i);
                    if (playlistItem != null) {
                        final String filename = playlistItem.getUri();
                        if (activity.audioCacheService.contains(filename)
                                && activity.audioCacheService.getItem(filename).isCached()
                                && (!readable || !PlayerActivity.isItemPlaying(activity, filename))) {
                            activity.audioCacheService.setCached(filename, false);
                            stateChanged = true;
                        }
                    }
                }
            }
        } else {
            if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
        }
        return new Boolean(stateChanged);
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object result) {
        Boolean bool = (Boolean) result;
        // Redraws only when the task was not cancelled and at least one entry changed; a missing
        // adapter is skipped.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
