package fr.lornelio.musicinstrumentalmp3;

/**
 * Declares an empty final class with no members or behaviour.
 */
final class SwitchMaps {
}
