/*
 * Stand-in for the app's wrapper of the seventh ad network (slot 7 of AdManager), whose ad SDK is not part of this
 * build. It never shows an ad (see NoAdNetwork).
 */
package fr.lornelio.musicinstrumentalmp3;

final class SeventhAdNetwork extends NoAdNetwork {
}
