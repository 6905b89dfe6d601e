package com.Pelnotix.Music.Radio.Online;

/** The owner that MediaMetadata records; nothing reads it. */
final class MetadataOwner {
}
