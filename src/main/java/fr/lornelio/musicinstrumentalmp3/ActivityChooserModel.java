/*
 * Keeps one shared model per history file name. It lists the activities that resolve a given
 * intent and records each launch or default choice as a weighted usage record. The history is
 * trimmed to a fixed limit and persisted on a single background thread, and observers are notified
 * after the activities and history are handed to a sorter. getInstance must run before any record
 * is added, because it sets historyLoaded; addHistoricalRecord throws without it. All shared state
 * is guarded by the per-instance lock.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {
    static final String TAG = ActivityChooserModel.class.getSimpleName();
    private static final Object LOCK = new Object();
    /**
     * Keyed by the file name exactly as passed to getInstance, not by the ".xml"-suffixed name the
     * constructor derives.
     */
    private static final Map sDataModelRegistry = new HashMap();
    /**
     * One thread runs every read and persist task for all models, so they execute one at a time in
     * the order submitted.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    final Object lock = new Object();
    final List historicalRecords = new ArrayList();
    final Handler handler = new Handler();
    final Context appContext;
    private final List activities = new ArrayList();
    private Intent intent;
    private ChooseActivityListener chooseListener;
    /**
     * Maximum number of usage records kept; trimHistory drops the oldest beyond this.
     */
    private int historyLimit = 50;
    /**
     * Both flags start true so the first getInstance schedules a history read; a later persist
     * sets historyReadNeeded again.
     */
    private boolean historyReadNeeded = true;
    private boolean historyLoaded = false;
    boolean historyChanged = true;
    private DualListListener persistence = new AppRankingSorter(this, (byte) 0);
    final String historyFile;

    private ActivityChooserModel(Context context, String historyFileName) {
        appContext = context.getApplicationContext();
        // An empty name or one already ending in ".xml" is kept as is; otherwise the suffix is
        // added, so "share" becomes "share.xml".
        if (TextUtils.isEmpty(historyFileName) || historyFileName.endsWith(".xml")) {
            historyFile = historyFileName;
            return;
        }
        historyFile = (new StringBuilder()).append(historyFileName).append(".xml").toString();
    }

    public static ActivityChooserModel getInstance(Context context, String historyFileName) {
        ActivityChooserModel result;
        synchronized (LOCK) {
            result = (ActivityChooserModel) sDataModelRegistry.get(historyFileName);
            if (result == null) {
                result = new ActivityChooserModel(context, historyFileName);
                sDataModelRegistry.put(historyFileName, result);
            }
            synchronized (result.lock) {
                // A read is scheduled only when both flags are set; clearing historyReadNeeded
                // stops later calls from rereading until a persist re-arms it.
                if (result.historyReadNeeded && result.historyChanged) {
                    result.historyReadNeeded = false;
                    // Set even when there is no file, which is what lets addHistoricalRecord
                    // proceed for file-less models.
                    result.historyLoaded = true;
                    if (!TextUtils.isEmpty(result.historyFile)) {
                        EXECUTOR.execute(new ReadHistoryTask(result, (byte) 0));
                    }
                }
            }
        }
        return result;
    }

    private boolean addHistoricalRecord(UsageRecord usageRecord) {
        boolean result;
        synchronized (lock) {
            // ArrayList.add returns true, so the persist and notify steps below run for every
            // record.
            result = historicalRecords.add(usageRecord);
            if (result) {
                historyChanged = true;
                trimHistory();
                synchronized (lock) {
                    if (historyLoaded) {
                        if (historyChanged) {
                            // Clearing historyChanged and re-arming historyReadNeeded means the
                            // next getInstance rereads only after another change.
                            historyChanged = false;
                            historyReadNeeded = true;
                            if (!TextUtils.isEmpty(historyFile)) {
                                EXECUTOR.execute(new PersistHistoryTask(this, (byte) 0));
                            }
                        }
                    } else {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                }
                notifyHistoryChanged();
            }
        }
        return result;
    }

    final void notifyHistoryChanged() {
        synchronized (lock) {
            // With no resolved activities there is nothing to rank, so neither the sorter nor
            // observers are called; the sorter gets a read-only view of the history.
            if (persistence != null && !activities.isEmpty()) {
                persistence.onListsReady(activities, Collections.unmodifiableList(historicalRecords));
                notifyChanged();
            }
        }
    }

    final void trimHistory() {
        // Example: with limit 50 and 53 records, 3 are removed from the front, so the oldest
        // records go first; callers already hold the lock.
        int i = historicalRecords.size() - historyLimit;
        if (i <= 0) {
            return;
        }
        historyChanged = true;
        for (int j = 0; j < i; j++) {
            historicalRecords.remove(0);
        }

    }

    public final int getActivityCount() {
        synchronized (lock) {
            return activities.size();
        }
    }

    public final int getActivityIndex(ResolveInfo resolveinfo) {
        List list;
        int i;
        int j;
        list = activities;
        i = 0;
        for (j = list.size(); i < j; i++) {
            // Matches by reference identity, so only a ResolveInfo taken from this list is found;
            // otherwise the result is -1.
            if (((ComponentWeight) list.get(i)).resolveInfo == resolveinfo) {
                break;
            }

        }

        if (i >= j) {
            i = -1;
        }
        return i;
    }

    public final ResolveInfo getActivity(int i) {
        synchronized (lock) {
            return ((ComponentWeight) activities.get(i)).resolveInfo;
        }
    }

    public final void setIntent(Intent intent1) {
        synchronized (lock) {
            // Passing the same Intent reference does nothing. A new one clears the list and
            // queries the package manager; null only clears and notifies observers directly.
            if (intent != intent1) {
                intent = intent1;
                activities.clear();
                if (intent != null) {
                    List list = appContext.getPackageManager().queryIntentActivities(intent, 0);
                    int i = 0;
                    for (int j = list.size(); i < j; i++) {
                        android.content.pm.ResolveInfo resolveinfo = (android.content.pm.ResolveInfo) list.get(i);
                        activities.add(new ComponentWeight(this, resolveinfo));
                    }

                    notifyHistoryChanged();
                } else {
                    notifyChanged();
                }
            }
        }
    }

    public final void setChooseActivityListener(ChooseActivityListener overviewactivity) {
        chooseListener = overviewactivity;
    }

    public final Intent chooseActivity(int i) {
        ComponentWeight componentweight;
        ComponentName componentname;
        Intent intent1;
        componentweight = (ComponentWeight) activities.get(i);
        // Builds an explicit intent that copies the current base intent and targets the chosen
        // activity's package and class.
        componentname = new ComponentName(componentweight.resolveInfo.activityInfo.packageName, componentweight.resolveInfo.activityInfo.name);
        intent1 = new Intent(intent);
        intent1.setComponent(componentname);
        if (chooseListener != null) {
            new Intent(intent1);
            // The listener can veto the launch; then null is returned and no usage record is
            // added.
            if (chooseListener.shouldCancel()) {
                return null;
            }
        }

        // A plain launch counts with weight 1.
        addHistoricalRecord(new UsageRecord(componentname, System.currentTimeMillis(), 1F));
        return intent1;
    }

    public final ResolveInfo getDefaultActivity() {
        ResolveInfo resolveinfo;
        synchronized (lock) {
            // The first entry is whatever the sorter placed first; an empty list yields null.
            if (!activities.isEmpty()) {
                resolveinfo = ((ComponentWeight) activities.get(0)).resolveInfo;
                return resolveinfo;
            }
        }
        resolveinfo = null;
        return resolveinfo;
    }

    public final void setDefaultActivity(int i) {
        ComponentWeight componentweight = (ComponentWeight) activities.get(i);
        ComponentWeight componentweight1 = (ComponentWeight) activities.get(0);
        // Weight the chosen activity so that it ranks above the current first one
        float f = componentweight1 != null ? componentweight1.weight - componentweight.weight + 5F : 1F;
        ComponentName componentname = new ComponentName(componentweight.resolveInfo.activityInfo.packageName, componentweight.resolveInfo.activityInfo.name);
        // Worked example: if the first activity weighs 10 and the chosen one 4, the record gets 10
        // - 4 + 5 = 11; choosing index 0 itself gives 5.
        addHistoricalRecord(new UsageRecord(componentname, System.currentTimeMillis(), f));
    }

}
