package fr.lornelio.musicinstrumentalmp3;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a screen's track arrays (files, titles, descriptions, types). With the
 * source AUTOMATIC, build() expands every entry of an expandable kind: it fetches that playlist
 * and puts its tracks in the entry's place, so it must run off the main thread when the arrays
 * hold such an entry.
 */
final class PlaylistExpander {
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private String name;
	private String owner;
	private PlaylistSource source;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private volatile TaskState state = TaskState.PENDING;

	PlaylistExpander(Context context) {
	}

	PlaylistExpander setName(String name) {
		this.name = name;
		return this;
	}

	PlaylistExpander setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	PlaylistExpander setSource(PlaylistSource source) {
		this.source = source;
		return this;
	}

	PlaylistExpander setPlaylistMode(PlaylistMode mode) {
		this.playlistMode = mode;
		return this;
	}

	PlaylistExpander setRepeatMode(RepeatMode mode) {
		this.repeatMode = mode;
		return this;
	}

	PlaylistExpander setTracks(List<AudioItem> items) {
		tracks.clear();
		tracks.addAll(items);
		return this;
	}

	PlaylistExpander addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources r = context.getResources();
		return addTracks(r.getStringArray(filesResId), r.getStringArray(titlesResId),
				r.getStringArray(descriptionsResId), r.getStringArray(typesResId));
	}

	PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; i < files.length; i++) {
			tracks.add(new AudioItem(files[i], titles[i], descriptions[i], PlayerType.parse(types[i])));
		}
		return this;
	}

	/**
	 * Returns null when cancelled or when an entry could not be expanded.
	 */
	Playlist build() {
		state = TaskState.RUNNING;
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (AudioItem track : tracks) {
			if (isCancelled()) {
				return null;
			}
			if (source == PlaylistSource.AUTOMATIC && track.getTrackType().isExpandable()) {
				try {
					items.addAll(new PlaylistParser(track.getUri()).parse(track.getDescription()).tracks);
				} catch (IOException e) {
					e.printStackTrace();
					state = TaskState.FAILED;
					return null;
				}
			} else {
				items.add(track);
			}
		}
		if (isCancelled()) {
			return null;
		}
		state = TaskState.FINISHED;
		Playlist playlist = new Playlist(name, owner, source, items);
		playlist.setPlaylistMode(playlistMode);
		playlist.setRepeatMode(repeatMode);
		return playlist;
	}

	void cancel() {
		state = TaskState.CANCELLED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
