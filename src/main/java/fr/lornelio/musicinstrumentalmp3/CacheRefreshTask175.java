/*
 * Runs in the background to reconcile each playlist track's cache entry with storage and with what
 * the player service is doing, then redraws the list on the UI thread when any entry changed. The
 * activity's playlist, cacheService and audioService fields are read directly, entries are keyed
 * by item URI, and the Boolean result carries the dirty flag to onPostExecute. The activity field
 * has to be set before execute, as it is used without a null check.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask175 extends AsyncTask {
    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true on any setCached or setStatus call; a download started for a queued entry
        // leaves it unchanged.
        boolean cacheDirty = false;
        // A missing playlist or cache service skips all checks and yields false, so the list is
        // not redrawn.
        if (this.activity.playlist != null && this.activity.cacheService != null) {
            boolean readable = StorageState.isReadable();
            boolean writable = StorageState.isWritable();
            if (this.activity.audioService != null) {
                boolean servicePlaylistIsCurrent = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // If the service is on a different playlist, the empty item is used for
                // comparison, and isServiceItem only counts together with
                // servicePlaylistIsCurrent.
                AudioItem serviceItem = servicePlaylistIsCurrent ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = this.activity.playlist.size();

                // The loop checks for cancellation before every item and, once cancelled, returns
                // whatever dirty state it already has.
                for (int index = 0; index < itemCount && !this.isCancelled(); index++) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isServiceItem = item.isSameAs(serviceItem);
                        CacheItem cacheEntry;
                        if (this.activity.cacheService.contains(key)) {
                            cacheEntry = this.activity.cacheService.getItem(key);
                            if (cacheEntry.isCached()) {
                                // With unreadable storage, every cached flag is cleared. Otherwise
                                // only keys isCached rejects are cleared.
                                boolean keep = readable && Audio66175.isTrackCached(this.activity, key);
                                if (!keep) {
                                    this.activity.cacheService.setCached(key, false);
                                    cacheDirty = true;
                                }
                            }

                            CacheState newState = cacheEntry.getStatus();
                            // With writable storage, a QUEUED entry is downloaded instead of checked,
                            // and only if it is downloadable and not yet saved.
                            if (!writable || newState != CacheState.QUEUED) {
                                // Example: an entry left PLAYING after the service moved to
                                // another item, or to another playlist, is reset to STOPPED and
                                // not touched again below.
                                if ((newState == CacheState.PLAYING || newState == CacheState.STREAMING) && (!servicePlaylistIsCurrent || !isServiceItem)) {
                                    this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                                    cacheDirty = true;
                                }
                            } else if (item.isDownloadable() && !this.activity.cacheService.hasFile(item.getUri())) {
                                this.activity.cacheService.download(item.getUri(), false, false);
                            }
                        }

                        // Applied even to keys the cache lacks, and dirty is set even if the
                        // status was already equal, so each uncancelled run while the current item
                        // plays or is paused triggers a redraw. For a QUEUED current item on
                        // writable storage, a download may start above before this overwrites the
                        // status.
                        if (servicePlaylistIsCurrent && isServiceItem) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    cacheDirty = true;
                                } else {
                                    this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    cacheDirty = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                                cacheDirty = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service, only cached flags are rechecked and statuses are left
                // alone.
                int count = this.activity.playlist.size();

                for (int index = 0; index < count && !this.isCancelled(); index++) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.activity.cacheService.contains(key)) {
                            CacheItem cacheEntry = this.activity.cacheService.getItem(key);
                            if (cacheEntry.isCached()) {
                                boolean keep = readable && Audio66175.isTrackCached(this.activity, key);
                                if (!keep) {
                                    this.activity.cacheService.setCached(key, false);
                                    cacheDirty = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (this.activity.playlist != null) {
            AudioCacheService cacheService = this.activity.cacheService;
        }

        return new Boolean(cacheDirty);
    }
    @Override
    protected final void onCancelled() {
    }
    @Override
    protected final void onPostExecute(Object object) {
        Boolean dirty = (Boolean) object;
        // A cancelled task never redraws, even if it already changed entries.
        if (!this.isCancelled() && dirty.booleanValue()) {
            // BaseAdapter is needed for notifyDataSetChanged; without an adapter no redraw
            // happens.
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    Audio66175 activity;
}
