/*
 * Stand-in for the app's wrapper of the fifth ad network (slot 5 of AdManager), whose ad SDK is not part of this
 * build. It never shows an ad (see NoAdNetwork).
 */
package fr.lornelio.musicinstrumentalmp3;

final class FifthAdNetwork extends NoAdNetwork {
}
