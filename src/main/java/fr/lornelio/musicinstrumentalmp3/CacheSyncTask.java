/*
 * Background task that checks each Audio66147 playlist track against the cache service and returns
 * whether any record changed. Cached flags are cleared when storage is unreadable or the
 * protection check fails. Queued downloadable tracks start downloading when storage is writable.
 * Play states follow the playback service's current item. onPostExecute uses the returned flag to
 * decide whether the list adapter redraws.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
	/**
	 * Set before execute; both callbacks use it without a null check.
	 */
	Audio66147 activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// A missing playlist or cache service makes the result false without any checks.
		if (this.activity.playlist == null || this.activity.audioCacheService == null) {
			if (this.activity.playlist != null) {
				AudioCacheService service = this.activity.audioCacheService;
			}
			changed = false;
		} else {
			boolean readable = StorageState.isReadable();
			boolean writable = StorageState.isWritable();
			// Play states are synced only with a playback service; otherwise only cached flags are
			// checked.
			if (this.activity.audioService != null) {
				boolean playlistMatches = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
				// When the service holds another playlist, playlistMatches already decides both
				// later tests, so the empty item never makes a track current.
				AudioItem currentItem = playlistMatches ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.activity.playlist.size();
				// Cancelling stops the loop before the next track, and null items are skipped.
				for (int idx = 0; idx < count && !this.isCancelled(); ++idx) {
					AudioItem item = this.activity.playlist.getItem(idx);
					if (item != null) {
						String key = item.getUri();
						boolean sameItem = item.isSameAs(currentItem);
						if (this.activity.audioCacheService.contains(key)) {
							CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
							// The cached flag is cleared when storage is unreadable, or when the
							// track is not protected.
							if (cacheItem.isCached() && (!readable || !Audio66147.isTrackProtected(this.activity, key))) {
								this.activity.audioCacheService.setCached(key, false);
								changed = true;
							}
							CacheState state = cacheItem.getStatus();
							// Downloads start only for QUEUED, downloadable tracks with no file
							// yet, and only when storage is writable; this is not counted as a
							// change.
							if (writable && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !this.activity.audioCacheService.hasFile(item.getUri())) {
									this.activity.audioCacheService.download(item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistMatches || !sameItem)) {
								// Any other track still marked PLAYING or STREAMING is reset to
								// STOPPED.
								this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}
						// For the current track the status is set to STREAMING, PLAYING or PAUSED
						// from the service; if the service is in none of these states, the status
						// is left alone.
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
				// No playback service: only the protection-based cached-flag rule runs.
				int count = this.activity.playlist.size();
				for (int idx = 0; idx < count && !this.isCancelled(); ++idx) {
					AudioItem item = this.activity.playlist.getItem(idx);
					if (item != null) {
						String key = item.getUri();
						if (this.activity.audioCacheService.contains(key) && this.activity.audioCacheService.getItem(key).isCached() && (!readable || !Audio66147.isTrackProtected(this.activity, key))) {
							this.activity.audioCacheService.setCached(key, false);
							changed = true;
						}
					}
				}
			}
		}
		// Boxed to travel through the raw AsyncTask's Object result.
		return new Boolean(changed);
	}

	/**
	 * onPostExecute is not called for a cancelled task, so there is nothing to do here.
	 */
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// No redraw when the task was cancelled or nothing changed; a null adapter is skipped.
		if (!this.isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
