package com.Pelnotix.Music.Radio.Online;

/** Why the selection moves on: a user's next button, or the end of the track that played. */
public enum AdvanceReason {
    /**
     * AudioService.skip passes MANUAL, and onCompletion passes COMPLETED.
     */
    MANUAL, COMPLETED
}
