/*
 * An AsyncTask for an Audio66207 activity: doInBackground compares each playlist item with the
 * AudioCacheService and AudioService and returns whether any entry changed, and onPostExecute
 * redraws the list only on true. The caller assigns activity after construction and must do so
 * before execute, since it is dereferenced first thing.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

 /**
  * Off the UI thread, brings each playlist item's cache entry in line with the storage and player
  * state. The list is redrawn only if something changed.
  */
 final class StateRefreshTask extends AsyncTask {

    Audio66207 activity;

    StateRefreshTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result = false;
        // No playlist or no cache service means false and no redraw.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean readable = StorageState.isReadable();
            boolean writable = StorageState.isWritable();
            if (this.activity.audioService != null) {
                // playing holds only when the service's playlist is this one. Then cur is the
                // service's current item; otherwise it is the empty item.
                boolean playing = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem cur = playing ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                // The loop checks isCancelled on every item, so changes made before a cancel stay.
                for (int j = 0; j < count && !this.isCancelled(); ++j) {
                    AudioItem curItem = this.activity.playlist.getItem(j);
                    if (curItem == null) continue;
                    String key = curItem.getUri();
                    boolean same = curItem.isSameAs(cur);
                    if (this.activity.audioCacheService.contains(key)) {
                        CacheItem curCache = this.activity.audioCacheService.getItem(key);
                        // The cached flag survives only while storage is readable and the key
                        // supports caching.
                        if (curCache.isCached() && (!readable || !this.activity.isDownloaded(key))) {
                            this.activity.audioCacheService.setCached(key, false);
                            result = true;
                        }
                        CacheState update = curCache.getStatus();
                        // Queued entries are downloaded only on writable storage, and only for
                        // downloadable items with no file yet. The download call does not set
                        // result.
                        if (writable && update == CacheState.QUEUED) {
                            if (curItem.isDownloadable() && !this.activity.audioCacheService.hasFile(curItem.getUri())) {
                                this.activity.audioCacheService.download(curItem.getUri(), false, false);
                            }
                        } else if ((update == CacheState.PLAYING || update == CacheState.STREAMING) && (!playing || !same)) {
                            // Playing or streaming marks left on items that are not the service's
                            // current one are reset to STOPPED.
                            this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                            result = true;
                        }
                    }
                    // Only the current item of a playing playlist reaches here. It is set to
                    // STREAMING, PLAYING or PAUSED from the service state, and left alone when the
                    // player is in none of these.
                    if (!playing || !same) continue;
                    if (this.activity.audioService.isPlaying()) {
                        if (this.activity.audioService.isStreaming()) {
                            this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                            result = true;
                            continue;
                        }
                        this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                        result = true;
                        continue;
                    }
                    if (!this.activity.audioService.isPaused()) continue;
                    this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                    result = true;
                }
            } else {
                // With no AudioService, only the cached-flag check runs and no statuses change.
                int count = this.activity.playlist.size();
                for (int j = 0; j < count && !this.isCancelled(); ++j) {
                    AudioItem curItem = this.activity.playlist.getItem(j);
                    if (curItem == null) continue;
                    String key = curItem.getUri();
                    if (!this.activity.audioCacheService.contains(key) || !this.activity.audioCacheService.getItem(key).isCached() || readable && this.activity.isDownloaded(key))
                        continue;
                    this.activity.audioCacheService.setCached(key, false);
                    result = true;
                }
            }
        }
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean refresh = (Boolean) result;
        // Results from a cancelled task are dropped.
        if (!isCancelled()) {
            if (refresh.booleanValue()) {
                ListAdapter adapter = activity.getListAdapter();
                if (adapter != null) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
        }
    }
}
