/*
 * Holds four int tables indexed by enum ordinal, each giving a 1-based case number per constant so
 * a switch can branch on PlaylistMode, PlaylistStatus, PlayerState or RepeatMode values. All of
 * them are filled once, in the static initializer, when the class first loads.
 */
package fr.lornelio.musicinstrumentalmp3;

 final class EnumSwitchMaps3 {

    /**
     * Each table is sized by values().length, so every ordinal has a slot. Constants not listed
     * here read 0.
     */
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError;
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState;
    static final int[] $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode;

    static {
        // A NoSuchFieldError on a constant is swallowed. That slot stays 0 and the rest of the
        // table still fills, instead of class loading failing.
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            // Example: the slot at PlayerState.Paused.ordinal() holds 4, so a lookup for Paused
            // yields case 4.
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        // RepeatMode cases run OFF 1, ONE_TRACK 2, ALL_TRACKS 3. A constant added to the enum
        // keeps slot 0 until a line is added here.
        $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$fr$lornelio$musicinstrumentalmp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
