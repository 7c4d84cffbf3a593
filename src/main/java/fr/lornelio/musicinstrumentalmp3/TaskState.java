package fr.lornelio.musicinstrumentalmp3;

/**
 * The state of a playlist task (load, save or expansion); CANCELLED is also set from outside.
 */
enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
