package fr.lornelio.musicinstrumentalmp3;

/**
 * The state of a playlist manager's last load, expand or save.
 */
enum PlaylistStatus {
	UNKNOWN, NOT_FOUND, LOADING, CANCELLED_LOADING, ERROR_LOADING, FRESH, STALE, EXPANDING, CANCELLED_EXPANDING, ERROR_EXPANDING, EXPANDED, SAVING, ERROR_SAVING, SAVED
}
