package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;

/**
 * One choice in ActivityChooserModel's history: which activity, when, and how much it counts.
 */
final class UsageRecord {

    final ComponentName activity;
    final long time;
    final float weight;

    UsageRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}
