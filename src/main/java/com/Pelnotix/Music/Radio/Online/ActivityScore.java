package com.Pelnotix.Music.Radio.Online;

import android.content.pm.ResolveInfo;

/**
 * An activity that can take an intent, with the score that {@link ActivityRanker} gives it.
 * Sorts by score, highest first.
 */
final class ActivityScore implements Comparable<ActivityScore> {
    final ResolveInfo resolveInfo;
    float score;

    ActivityScore(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(ActivityScore other) {
        // For non-negative scores the int bits rise with the value, so subtracting this score's
        // bits from the other's puts the higher score first.
        return Float.floatToIntBits(other.score) - Float.floatToIntBits(score);
    }
}
