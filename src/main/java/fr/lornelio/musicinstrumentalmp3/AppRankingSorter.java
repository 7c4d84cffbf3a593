/*
 * Scores each ComponentWeight by summing the decayed weights of the usage records for its package,
 * then sorts the list by ComponentWeight's own ordering.
 */
package fr.lornelio.musicinstrumentalmp3;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

 final class AppRankingSorter implements DualListListener {

    final ActivityChooserModel model;
    /**
     * Keyed by package name. With duplicate packages the later entry wins, and the earlier one
     * keeps weight 0.
     */
    private final Map weightsByPackage;

    private AppRankingSorter(ActivityChooserModel activityChooserModel) {
        model = activityChooserModel;
        weightsByPackage = new HashMap();
    }

    AppRankingSorter(ActivityChooserModel activityChooserModel, byte unused) {
        this(activityChooserModel);
    }

    @Override
    public final void onListsReady(List mapData, List order) {
        Map oldMap = weightsByPackage;
        oldMap.clear();
        final int size = mapData.size();
        for(int i = 0; i < size; ++i) {
            ComponentWeight weight = (ComponentWeight)mapData.get(i);
            weight.weight = 0.0F;
            oldMap.put(weight.resolveInfo.activityInfo.packageName, weight);
        }
        // Newer records count more: each older record's weight decays by 0.95
        float newValue = 1.0f;
        // Walks the records newest-first from the end, and the factor shrinks only on a matched
        // record. For example, three matching records of weight 1 add 1 + 0.95 + 0.9025 = 2.8525.
        for (int i = order.size() - 1; i >= 0; i--) {
            UsageRecord record = (UsageRecord)order.get(i);
            ComponentWeight weight = (ComponentWeight)oldMap.get(record.activity.getPackageName());
            if (weight != null) {
                weight.weight += record.weight * newValue;
                newValue *= 0.95f;
            }
        }
        Collections.sort(mapData);
    }
}
