/*
 * Holds four int arrays that map enum ordinals to case numbers: listed PlaylistMode,
 * PlaylistStatus, PlayerState and RepeatMode constants get 1, 2, 3 or 4 in the order written. The
 * arrays are filled once, in the static initializer, when the class is first used. Each array is
 * sized to its enum's values().length, so every ordinal is a valid index.
 */
package fr.lornelio.musicinstrumentalmp3;

/**
 * Ordinal lookup tables used by switch statements over the player enums.
 */
final class SwitchMapHolder2 {
    /**
     * Indexed by PlaylistMode ordinal: SEQUENTIAL maps to 1, SHUFFLE to 2, and any further
     * constant stays 0.
     */
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackOrder = new int[PlaylistMode.values().length];
    /**
     * Declared without an initializer; the static block creates it before writing any entry, so
     * the fill order below matters.
     */
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError;
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackState;
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode;

    static {
        // Each write sits in its own try, so a NoSuchFieldError for one missing constant leaves
        // that slot 0 and the remaining writes still run.
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // PlayerState table: Preparing 1, Stopped 2, Playing 3, Paused 4; an unlisted state reads
        // 0.
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackState = new int[PlayerState.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
