/*
 * Four static tables, indexed by enum ordinal, are filled once when the class initializes, and
 * switch statements read them to get a fixed case number for each constant.
 */
package fr.lornelio.musicinstrumentalmp3;

/**
 * Lookup tables that turn an enum constant's ordinal into a case number for switches over
 * PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. Numbers follow listing order, so SHUFFLE
 * maps to 2 and Paused to 4.
 */
final class EnumSwitchMap {
    /**
     * Each array is sized by values().length, so every ordinal of its enum is a valid index; slots
     * not assigned below keep 0, which differs from every assigned number.
     */
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistStatus;
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState;
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode;
    static {
        // Each assignment has its own try, so a NoSuchFieldError for one absent constant leaves
        // only that slot at 0 while the rest are still filled.
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        // A final array must be allocated before entries can be written into it, so each of the
        // other three tables is created just ahead of its entries.
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e5) {
        }
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e7) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e9) {
        }
        // OFF, ONE_TRACK and ALL_TRACKS get 1, 2 and 3; any further RepeatMode constant would keep
        // 0.
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e10) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e11) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e12) {
        }
    }
}
