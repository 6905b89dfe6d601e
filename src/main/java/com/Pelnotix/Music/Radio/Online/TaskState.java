package com.Pelnotix.Music.Radio.Online;

/** The state of a playlist file or expansion task; CANCELLED is set from outside to stop it. */
public enum TaskState {
    /**
     * Only CANCELLED comes from outside the task; the other states are the task's own progress.
     */
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
