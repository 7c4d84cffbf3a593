package fr.lornelio.musicinstrumentalmp3;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of a screen, in play order, with the current index (-1 for none), the shuffle and
 * repeat modes and the player state. The name, e.g. "Audio66122/playlist_481261_511117_66122",
 * identifies the playlist; its part before '/' is the assets folder of the bundled tracks.
 */
final class Playlist {
	private static final Random random = new Random();

	private final String name;
	private final String owner;
	private final PlaylistSource source;
	private final List<AudioItem> items;
	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String name, String owner, PlaylistSource source, List<AudioItem> items) {
		this.name = name != null ? name : "";
		this.owner = owner;
		this.source = source;
		this.items = new ArrayList<AudioItem>(items);
	}

	/**
	 * True when the arrays hold an entry of an expandable kind with an address, so the playlist
	 * comes from the playlist manager rather than straight from the arrays.
	 */
	static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources r = context.getResources();
		String[] types = r.getStringArray(typesResId);
		String[] files = r.getStringArray(filesResId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (PlayerType.parse(types[i]).isExpandable() && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called as a screen starts handing a playlist to the audio service.
	 */
	static void beginMerge() {
		Log.d("Playlist", "merging a playlist into the audio service");
	}

	String getName() {
		return name;
	}

	String getFolder() {
		int slash = name.indexOf('/');
		return slash >= 0 ? name.substring(0, slash) : "";
	}

	String getOwner() {
		return owner;
	}

	PlaylistSource getSource() {
		return source;
	}

	List<AudioItem> getTracks() {
		return Collections.unmodifiableList(items);
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getUri(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	boolean isCurrentIndex(int index) {
		return index >= 0 && index == currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * A manual move always leaves the track; any other reason, or null for a track that ended,
	 * keeps it under ONE_TRACK. Past the last track the playlist wraps under ALL_TRACKS and
	 * ONE_TRACK and ends (index -1) under OFF. Returns whether a track is current afterwards.
	 */
	boolean next(AdvanceReason reason) {
		if (items.isEmpty()) {
			currentIndex = -1;
		} else if (repeatMode == RepeatMode.ONE_TRACK && reason != AdvanceReason.MANUAL && currentIndex >= 0) {
			return true;
		} else if (currentIndex + 1 < items.size()) {
			currentIndex++;
		} else {
			currentIndex = repeatMode == RepeatMode.OFF ? -1 : 0;
		}
		return currentIndex >= 0;
	}

	/**
	 * Before the first track the playlist wraps to the last under ALL_TRACKS and ONE_TRACK and
	 * stays on the first under OFF. With no current track it goes to the last.
	 */
	void previous() {
		if (items.isEmpty()) {
			currentIndex = -1;
		} else if (currentIndex > 0) {
			currentIndex--;
		} else if (currentIndex < 0 || repeatMode != RepeatMode.OFF) {
			currentIndex = items.size() - 1;
		}
	}

	/**
	 * Puts the tracks in a new random order; the current track stays current.
	 */
	void shuffle() {
		AudioItem current = getCurrentItem();
		Collections.shuffle(items, random);
		currentIndex = current != null ? items.indexOf(current) : -1;
	}

	PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	void setPlaylistMode(PlaylistMode mode) {
		playlistMode = mode;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	PlayerState getPlayerState() {
		return playerState;
	}

	void setPlayerState(PlayerState state) {
		playerState = state;
	}

	boolean isSamePlaylist(Playlist other) {
		return other != null && name.equals(other.name);
	}

	/**
	 * The same playlist with the same tracks in the same order.
	 */
	boolean hasSameOrder(Playlist other) {
		if (!isSamePlaylist(other) || other.items.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameAs(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}
}
