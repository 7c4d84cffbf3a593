package fr.lornelio.musicinstrumentalmp3;

/**
 * The state a running playlist task is set to from outside.
 */
enum TaskState {
	CANCELLED
}
