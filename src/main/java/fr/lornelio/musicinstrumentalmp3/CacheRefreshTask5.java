/*
 * Runs in the background over the owner's playlist and reconciles each cache-service entry with
 * storage availability and with the playback service's state. A cached flag is dropped when its
 * file can no longer be read. Queued entries start downloading when storage is writable, stale
 * playing or streaming marks become stopped, and the current track gets its live status. The
 * returned flag tells onPostExecute whether the list adapter must refresh.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {
    Audio66148 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or a cache service there is nothing to reconcile, and the result is
        // false.
        if (audio.playlist != null && audio.cacheService != null) {
            boolean readable = StorageState.isReadable();
            boolean writable = StorageState.isWritable();
            if (audio.audioService != null) {
                // When the service is playing a different playlist, the empty item stands in for
                // the current track, so no entry matches it.
                boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                changed = false;
                // Cancellation stops the loop early; changes already written to the cache service
                // remain.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String path = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (audio.cacheService.contains(path)) {
                            CacheItem cacheItem = audio.cacheService.getItem(path);
                            // The cached flag is cleared unless storage is readable and the path
                            // passes the owner's check.
                            if (cacheItem.isCached() && !(readable && audio.isCached(path))) {
                                audio.cacheService.setCached(path, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getStatus();
                            // With writable storage, a queued entry downloads only if downloadable and
                            // not yet complete; otherwise a playing or streaming mark on a
                            // non-current entry becomes stopped.
                            if (writable && state == CacheState.QUEUED) {
                                // The hasFile check keeps a complete file from being fetched
                                // again.
                                if (item.isDownloadable() && !audio.cacheService.hasFile(item.getUri()))
                                    audio.cacheService.download(item.getUri(), false, false);
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                audio.cacheService.setStatus(path, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Mirror the playback state of the current track
                        if (samePlaylist && isCurrent) {
                            // Playing maps to STREAMING or PLAYING and paused maps to PAUSED; any
                            // other state leaves the status as set above.
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(path, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.cacheService.setStatus(path, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(path, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only the cached flags are reconciled; statuses are
                // left alone.
                int count = audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String path = item.getUri();
                        if (audio.cacheService.contains(path) && audio.cacheService.getItem(path).isCached() && !(readable && audio.isCached(path))) {
                            audio.cacheService.setCached(path, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService cacheService = audio.cacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // A cancelled run never touches the UI, even if it changed cache entries.
        if (isCancelled())
            return;
        // The adapter is refreshed only when some entry actually changed.
        if (result.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter) audio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
