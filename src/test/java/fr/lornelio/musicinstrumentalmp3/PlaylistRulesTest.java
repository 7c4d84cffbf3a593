/*
 * Checks how Playlist moves past either end of the list under each repeat mode, and that shuffling
 * reorders the items without losing any or changing the current track. The playlist helper builds
 * each list from scratch, so no test sees another's index or order.
 */
package fr.lornelio.musicinstrumentalmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class PlaylistRulesTest {
	/**
	 * Builds n bundled items with distinct URIs "t0.mp3" to "t{n-1}.mp3", so the shuffle test can
	 * count them, and sets the repeat mode after construction.
	 */
	private static Playlist playlist(int n, RepeatMode repeat) {
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < n; i++) {
			items.add(new AudioItem("t" + i + ".mp3", "T" + i, "", PlayerType.ASSET));
		}
		Playlist p = new Playlist("Audio66122/playlist", null, PlaylistSource.AUTOMATIC, items);
		p.setRepeatMode(repeat);
		return p;
	}

	@Test
	public void nextAndPreviousAtTheEndsFollowTheRepeatMode() {
		Playlist off = playlist(3, RepeatMode.OFF);
		off.setCurrentIndex(2);
		// With OFF, next from the last index (2 of 3) returns false and leaves no current track
		// (-1), while previous from index 0 stays at 0.
		assertFalse(off.next(AdvanceReason.MANUAL));
		assertEquals(-1, off.getCurrentIndex());
		off.setCurrentIndex(0);
		off.previous();
		assertEquals(0, off.getCurrentIndex());

		Playlist all = playlist(3, RepeatMode.ALL_TRACKS);
		all.setCurrentIndex(2);
		// With ALL_TRACKS the index wraps both ways: next goes from 2 to 0, then previous goes
		// from 0 back to 2.
		all.next(null);
		assertEquals(0, all.getCurrentIndex());
		all.previous();
		assertEquals(2, all.getCurrentIndex());

		Playlist one = playlist(3, RepeatMode.ONE_TRACK);
		one.setCurrentIndex(2);
		// With ONE_TRACK a null reason keeps index 2 and repeats the track, while a MANUAL next
		// still moves on and wraps to 0.
		one.next(null);
		assertEquals(2, one.getCurrentIndex());
		one.next(AdvanceReason.MANUAL);
		assertEquals(0, one.getCurrentIndex());
		one.previous();
		assertEquals(2, one.getCurrentIndex());
	}

	@Test
	public void shuffleKeepsEveryItemOnceAndTheCurrentTrack() {
		Playlist p = playlist(20, RepeatMode.OFF);
		// Built the same way and never shuffled, so it holds the original order to compare
		// against.
		Playlist before = playlist(20, RepeatMode.OFF);
		p.setCurrentIndex(7);
		AudioItem current = p.getCurrentItem();
		p.shuffle();
		HashSet<String> uris = new HashSet<String>();
		for (int i = 0; i < p.size(); i++) {
			uris.add(p.getUri(i));
		}
		// Twenty distinct URIs after shuffling means no item was dropped or duplicated.
		assertEquals(20, uris.size());
		// The same object must stay current, though its index may have moved.
		assertSame(current, p.getCurrentItem());
		assertFalse(p.hasSameOrder(before));
	}
}
