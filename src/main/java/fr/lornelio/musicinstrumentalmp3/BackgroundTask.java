package fr.lornelio.musicinstrumentalmp3;

/**
 * A task running in the background that its owner can cancel.
 */
interface BackgroundTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
