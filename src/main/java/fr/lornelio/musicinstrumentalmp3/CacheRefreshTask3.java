/*
 * Reconciles the activity's playlist with the cache service on a background thread. Cached flags
 * are cleared for tracks whose files no longer check out, and queued entries are sent to download
 * again when storage is writable. PLAYING, STREAMING and PAUSED states are moved onto the
 * service's current track. doInBackground returns whether any entry was updated, and
 * onPostExecute, on the UI thread, refreshes the list adapter only in that case.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
	/**
	 * Supplies the playlist, audioService and cacheService; it must be set before the task runs,
	 * since doInBackground reads it without a null check.
	 */
	Audio66143 activity;
	
	// Drops cache entries whose files are gone and syncs the cache state of the current track
	@Override
	protected final Object doInBackground(Object params[]) {
		// Becomes the task result; it is set true after each setCached or setStatus call and stays
		// false otherwise.
		boolean changed;
		if (activity.playlist != null && activity.cacheService != null) {
			// Storage state is read once before the loop, so a change during the scan is only seen
			// on the next run.
			boolean readable = StorageState.isReadable();
			boolean writable = StorageState.isWritable();
			if (activity.audioService != null) {
				// When the service holds another playlist, no track here counts as current:
				// currentItem becomes AudioItem.empty() and the stop branch also tests
				// !samePlaylist directly.
				boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem currentItem;
				if (samePlaylist) {
					currentItem = activity.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				int count = activity.playlist.size();
				changed = false;
				// isCancelled is checked on every step, so a cancel ends the scan early with
				// changed keeping whatever was found so far.
				for (int index = 0; index < count && !isCancelled(); index++) {
					AudioItem audioItem = activity.playlist.getItem(index);
					if (audioItem != null) {
						String url = audioItem.getUri();
						boolean isCurrent = audioItem.isSameAs(currentItem);
						if (activity.cacheService.contains(url)) {
							CacheItem cacheItem = activity.cacheService.getItem(url);
							// A cached flag is cleared when storage is not ready or isTrackCached
							// fails for the url.
							if (cacheItem.isCached() && !(readable && Audio66143.isTrackCached(activity, url))) {
								activity.cacheService.setCached(url, false);
								changed = true;
							}
							CacheState state = cacheItem.getStatus();
							// download does not set changed, so restarting a queued item alone
							// does not refresh the list.
							if (writable && state == CacheState.QUEUED) {
								if (audioItem.isDownloadable() && !activity.cacheService.hasFile(audioItem.getUri())) {
									activity.cacheService.download(audioItem.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
								// Only the service's current track may show PLAYING or STREAMING,
								// so any other entry still in one of those states is reset to
								// STOPPED.
								activity.cacheService.setStatus(url, CacheState.STOPPED);
								changed = true;
							}
						}
						// This runs even when the url is not in the cache; a current track that is
						// neither playing nor paused keeps its status.
						if (samePlaylist && isCurrent) {
							if (activity.audioService.isPlaying()) {
								// The service's isStreaming flag picks STREAMING over PLAYING.
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(url, CacheState.STREAMING);
									changed = true;
								} else {
									activity.cacheService.setStatus(url, CacheState.PLAYING);
									changed = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(url, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without a bound audio service only stale cached flags are cleared, and statuses
				// are left alone.
				int count = activity.playlist.size();
				changed = false;
				for (int index = 0; index < count && !isCancelled(); index++) {
					AudioItem audioItem = activity.playlist.getItem(index);
					if (audioItem != null) {
						String url = audioItem.getUri();
						if (activity.cacheService.contains(url) && activity.cacheService.getItem(url).isCached() && !(readable && Audio66143.isTrackCached(activity, url))) {
							activity.cacheService.setCached(url, false);
							changed = true;
						}
					}
				}
			}
		} else {
			if (activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}
			// Without both a playlist and a cache service nothing can be checked, so the list is
			// reported unchanged.
			changed = false;
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object value) {
		BaseAdapter adapter;
		Boolean result = (Boolean)value;
		// A cancelled run, or a scan that updated nothing, leaves the list as it is.
		if (isCancelled() || !result.booleanValue()) {
			return;
		}
		// getListAdapter can return null before an adapter is set, hence the check.
		adapter = (BaseAdapter)activity.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
