/*
 * Builds the same four ordinal-to-case tables as SwitchMapHolder2, independently: each maps
 * constants of PlaylistMode, PlaylistStatus, PlayerState or RepeatMode to numbers from 1 upward in
 * the order written, leaving unlisted ordinals 0. The arrays are sized by values().length and
 * filled in the static initializer on first use of the class.
 */
package fr.lornelio.musicinstrumentalmp3;

/**
 * Ordinal lookup tables used by switch statements over the player enums.
 */
final class SwitchMapHolderAlt {
    /**
     * Indexing is by ordinal(), so reordering PlaylistMode's constants moves the entries but keeps
     * SEQUENTIAL at 1 and SHUFFLE at 2.
     */
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError;
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackState;
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode;

    static {
        // A NoSuchFieldError from one constant is swallowed, so only its slot stays 0 and
        // initialization continues with the next write.
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // PlaylistStatus table: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3; any other
        // status reads 0.
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // PlayerState table in the order Preparing, Stopped, Playing, Paused, giving 1 to 4.
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackState = new int[PlayerState.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // RepeatMode table: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
