/*
 * Pairs a resolved component with a float weight, and orders, compares and hashes such pairs by
 * that weight alone.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ComponentWeight implements Comparable {

    final ActivityChooserModel ranker;
    public final ResolveInfo resolveInfo;
    /**
     * Mutable and read by compareTo, equals and hashCode, so changing it while the object sits in
     * a sorted or hashed collection misplaces it.
     */
    public float weight;

    public ComponentWeight(ActivityChooserModel chooserModel,
                           ResolveInfo resolveInfo) {
        super();
        this.ranker = chooserModel;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object obj) {
        // Subtracts raw float bits, other minus this; for non-negative weights the bits grow with
        // the value, so heavier sorts first, e.g. this 1.0f (0x3F800000) against 2.0f (0x40000000)
        // gives a positive result.
        return Float.floatToIntBits(((ComponentWeight) obj).weight)
                - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this != obj) {
            if (obj == null) {
                return false;
            }
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            // resolveInfo is ignored, so two entries with equal weights are equal.
            if (Float.floatToIntBits(this.weight) != Float
                    .floatToIntBits(((ComponentWeight) obj).weight)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(this.weight) + 31;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(this.resolveInfo.toString());
        // new BigDecimal(float) prints the exact binary value, so 0.1f appears as
        // 0.100000001490116119384765625.
        builder.append("; weight:")
                .append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }
}
