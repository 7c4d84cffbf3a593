package fr.lornelio.musicinstrumentalmp3;

/**
 * Where an ad goes inside the group handed to AdNetworkBase.showAdInGroup.
 */
final class AdPlacement {
}
