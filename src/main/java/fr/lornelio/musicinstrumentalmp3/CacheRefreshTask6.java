/*
 * Runs in the background over the owner's playlist and brings each entry's cache record in line
 * with storage and playback state, returning whether any record changed. With an audio service it
 * clears cached flags that storage can't back, starts downloads for queued items, turns stale
 * playing or streaming marks into stopped, and gives the service's current item a playing,
 * streaming or paused status. Without a service, only the cached-flag pass runs. Back on the UI
 * thread, a true result from a run that wasn't cancelled makes the list adapter redraw.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * No constructor sets this field, so it must be assigned before execute; doInBackground
 * dereferences it immediately.
 */
final class CacheRefreshTask6 extends AsyncTask {
    Audio66185 owner;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean result = false;
        if (this.owner.playlist != null && this.owner.cacheService != null) {
            boolean readable = StorageState.isReadable();
            boolean writable = StorageState.isWritable();
            if (this.owner.audioService != null) {
                // When the owner shows a different list than the service plays, currentItem falls
                // back to AudioItem.empty(), and the samePlaylist checks below keep any entry from
                // being marked as current.
                boolean samePlaylist = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = this.owner.playlist.size();
                boolean changed = false;
                int i = 0;
                // Cancellation is checked between entries, so a cancel stops the walk partway
                // through and changes already made stay in place.
                while (i < itemCount && !isCancelled()) {
                    AudioItem item = this.owner.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        // keepCached marks the entry the service is currently on. It only takes
                        // effect together with samePlaylist.
                        boolean keepCached = item.isSameAs(currentItem);
                        if (this.owner.cacheService.contains(key)) {
                            CacheItem cacheItem = this.owner.cacheService.getItem(key);
                            // A cached flag is cleared unless storage is readable and the key is
                            // kept in the playlist.
                            if (cacheItem.isCached() && !(readable && Audio66185.isKeptInPlaylist(this.owner, key))) {
                                this.owner.cacheService.setCached(key, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getStatus();
                            // Queued items download only with writable storage, the item is
                            // downloadable and not yet saved. Any other item goes to the
                            // stop check.
                            if (writable && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !this.owner.cacheService.hasFile(item.getUri())) {
                                    this.owner.cacheService.download(item.getUri(), false, false);
                                }
                            } else {
                                // Example: with a different playlist loaded, an entry marked
                                // PLAYING becomes STOPPED even if it matches the current item,
                                // because samePlaylist is false.
                                if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !keepCached)) {
                                    AudioCacheService service = this.owner.cacheService;
                                    service.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This block runs after the stop check and regardless of whether the cache
                        // contains the key, so the current entry's status is set afresh. If the
                        // service is neither playing nor paused, nothing is set and the entry
                        // keeps whatever the earlier steps left.
                        if (samePlaylist && keepCached) {
                            // Playing is tested before paused, and while playing, streaming
                            // selects STREAMING over PLAYING.
                            if (this.owner.audioService.isPlaying()) {
                                if (this.owner.audioService.isStreaming()) {
                                    AudioCacheService service2 = this.owner.cacheService;
                                    service2.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    AudioCacheService service3 = this.owner.cacheService;
                                    service3.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.owner.audioService.isPaused()) {
                                AudioCacheService service4 = this.owner.cacheService;
                                service4.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
                result = changed;
            } else {
                // With no audio service there are no status changes and no downloads; only stale
                // cached flags are cleared.
                boolean changed2 = false;
                int itemCount2 = this.owner.playlist.size();
                for (int i2 = 0; i2 < itemCount2 && !isCancelled(); i2++) {
                    AudioItem item2 = this.owner.playlist.getItem(i2);
                    if (item2 != null) {
                        String key2 = item2.getUri();
                        if (this.owner.cacheService.contains(key2)) {
                            if (this.owner.cacheService.getItem(key2).isCached()) {
                                // result serves as a scratch flag for each entry here, and is
                                // overwritten by changed2 after the loop.
                                if (readable && Audio66185.isKeptInPlaylist(this.owner, key2)) {
                                    result = true;
                                } else {
                                    result = false;
                                }
                                if (!result) {
                                    this.owner.cacheService.setCached(key2, false);
                                    changed2 = true;
                                }
                            }
                        }
                    }
                }
                result = changed2;
            }
        } else if (this.owner.playlist != null) {
            AudioCacheService service = this.owner.cacheService;
        }
        // The value is boxed for the untyped AsyncTask. It is false when the playlist or cache
        // service is missing.
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled run, or one that changed nothing, skips the redraw.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
