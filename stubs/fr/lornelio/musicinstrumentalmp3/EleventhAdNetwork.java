/*
 * Stand-in for the app's wrapper of the eleventh ad network (slot 11 of AdManager), whose ad SDK is not part of this
 * build. It never shows an ad (see NoAdNetwork).
 */
package fr.lornelio.musicinstrumentalmp3;

final class EleventhAdNetwork extends NoAdNetwork {
}
