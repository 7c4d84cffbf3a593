/*
 * Holds lookup tables that map enum constants to small case numbers for switch statements. Each
 * array is sized to its enum's values() and indexed by ordinal(). Listed constants get 1, 2, 3 or
 * 4 in the order written, and any constant not listed stays 0. The arrays are filled once in the
 * static initializer, before first use.
 */
package fr.lornelio.musicinstrumentalmp3;

final class SwitchMapHolder {
    /**
     * Sized by PlaylistMode: SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError;
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState;
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode;

    static {
        // Each assignment sits in its own try, so if a constant is missing at run time
        // (NoSuchFieldError), only that slot stays 0 and class loading still succeeds.
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // PlaylistStatus: ERROR_SAVING gives 1, ERROR_LOADING 2, ERROR_EXPANDING 3, and other
        // statuses give 0.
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
        // PlayerState: Preparing 1, Stopped 2, Playing 3, Paused 4.
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // RepeatMode: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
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
