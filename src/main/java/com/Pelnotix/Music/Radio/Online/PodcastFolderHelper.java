package com.Pelnotix.Music.Radio.Online;

/**
 * Helper for the podcast download folder. Radio168892 declares a field of this type and never
 * uses it, so the class has no members.
 */
final class PodcastFolderHelper {
}
