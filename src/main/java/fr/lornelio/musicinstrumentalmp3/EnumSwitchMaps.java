/*
 * Holds four lookup tables that turn an enum constant's ordinal into a small case number for
 * switches on that enum. Each array gets its size from values() at class load, so constants that
 * are not listed map to 0 and can fall through to a default branch.
 */
package fr.lornelio.musicinstrumentalmp3;

// Maps enum ordinals to the case labels of enum switches.
final class EnumSwitchMaps {
	static final int[] playOrderMap = new int[PlaylistMode.values().length];
	static final int[] playlistStatusMap;
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;

	static {
		// Each store is wrapped so that a constant missing at run time (NoSuchFieldError) leaves
		// its slot at 0 instead of failing class initialisation.
		try {
			// If SEQUENTIAL has ordinal 0, playOrderMap[0] becomes 1, and a switch then reaches
			// case 1.
			playOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			playOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// Only the three error statuses get case numbers; every other status stays 0.
		playlistStatusMap = new int[PlaylistStatus.values().length];
		try {
			playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// PlayerState constants other than these four map to 0.
		playbackStateMap = new int[PlayerState.values().length];
		try {
			playbackStateMap[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			playbackStateMap[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			playbackStateMap[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			playbackStateMap[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		// OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3 in that order.
		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
