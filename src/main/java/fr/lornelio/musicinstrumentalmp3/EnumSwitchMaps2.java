/*
 * Holds lookup tables that turn four enums' constants into small dense case numbers for int
 * switches. Each table is built once in the class initializer, sized to its enum's constant count
 * so every ordinal fits, and indexed by a constant's ordinal.
 */
package fr.lornelio.musicinstrumentalmp3;

// Maps enum ordinals to switch case indices.
final class EnumSwitchMaps2 {
    /**
     * Sized and filled from PlaylistMode despite its name; its declaration initializer runs before
     * the static block in textual order, so the array exists when the block fills it.
     */
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistStatus;
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaybackState;
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode;

    static {
        // Each slot is set in its own try, so a constant missing at run time throws
        // NoSuchFieldError for that slot alone, which keeps Java's default 0, a value none of the
        // entries here use.
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Filled from PlayerState although named for PlaybackState. Example: Paused maps to 4 at
        // index PlayerState.Paused.ordinal(), whatever that ordinal is.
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
