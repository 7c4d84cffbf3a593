/*
 * Background task that checks each track of the Audio66146 activity's playlist against the cache
 * service's records and reports whether any record changed. Cached flags are cleared when storage
 * is unreadable or the track check fails. Queued downloadable tracks start downloading when
 * storage is writable. Play states are moved to match the playback service's current item. The
 * boolean result decides in onPostExecute whether the list adapter is told to redraw.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {
	/**
	 * Must be set before execute; doInBackground and onPostExecute dereference it without a null
	 * check.
	 */
	Audio66146 activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// With no playlist or no cache service there is nothing to check, and the result is false.
		if (this.activity.playlist == null || this.activity.audioCacheService == null) {
			if (this.activity.playlist != null) {
				AudioCacheService service = this.activity.audioCacheService;
			}
			changed = false;
		} else {
			boolean readable = StorageState.isReadable();
			boolean writable = StorageState.isWritable();
			// With a playback service, play states are synced as well; without one, only cached
			// flags are checked.
			if (this.activity.audioService != null) {
				boolean playlistMatches = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
				// For another playlist, every use of sameItem below is also guarded by
				// playlistMatches, so the empty item never marks a track as current.
				AudioItem currentItem = playlistMatches ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.activity.playlist.size();
				// The loop also stops as soon as the task is cancelled; null items are skipped.
				for (int idx = 0; idx < count && !this.isCancelled(); ++idx) {
					AudioItem item = this.activity.playlist.getItem(idx);
					if (item != null) {
						String key = item.getUri();
						boolean sameItem = item.isSameAs(currentItem);
						if (this.activity.audioCacheService.contains(key)) {
							CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
							// A cached entry is unmarked when storage is unreadable, or when the track is
							// not protected.
							if (cacheItem.isCached() && (!readable || !Audio66146.isTrackCached(this.activity, key))) {
								this.activity.audioCacheService.setCached(key, false);
								changed = true;
							}
							CacheState state = cacheItem.getStatus();
							// A QUEUED track is downloaded only when storage is writable, the item
							// is downloadable and no file exists yet; starting a download does not
							// count as a change.
							if (writable && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !this.activity.audioCacheService.hasFile(item.getUri())) {
									this.activity.audioCacheService.download(item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistMatches || !sameItem)) {
								// PLAYING or STREAMING on a track that is not the service's
								// current item is reset to STOPPED.
								this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}
						// Each write for the current track sets changed, even when the status
						// already had that value, so the adapter is redrawn on every run while the
						// track plays or is paused.
						if (playlistMatches && sameItem) {
							if (this.activity.audioService.isPlaying()) {
								if (this.activity.audioService.isStreaming()) {
									this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
									changed = true;
								} else {
									this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (this.activity.audioService.isPaused()) {
								this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// No playback service: the same cached-flag rule is applied, and nothing else.
				int count = this.activity.playlist.size();
				for (int idx = 0; idx < count && !this.isCancelled(); ++idx) {
					AudioItem item = this.activity.playlist.getItem(idx);
					if (item != null) {
						String key = item.getUri();
						if (this.activity.audioCacheService.contains(key) && this.activity.audioCacheService.getItem(key).isCached() && (!readable || !Audio66146.isTrackCached(this.activity, key))) {
							this.activity.audioCacheService.setCached(key, false);
							changed = true;
						}
					}
				}
			}
		}
		// Boxed because the raw AsyncTask passes its result as an Object.
		return new Boolean(changed);
	}

	/**
	 * Nothing to undo; AsyncTask skips onPostExecute for a cancelled task.
	 */
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A cancel that arrives after doInBackground also skips the redraw, and a missing adapter
		// is ignored.
		if (!this.isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
