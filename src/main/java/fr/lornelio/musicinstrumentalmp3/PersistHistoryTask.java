/*
 * Writes an ActivityChooserModel's shared history records to its private history file as XML: a
 * historical-records root holding one historical-record element per record, with activity, time
 * and weight attributes. The records are copied under the model's lock and written after it is
 * released. Any exception during the write is logged and not rethrown.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's history records to its history file, replacing what the file held.
 */
final class PersistHistoryTask implements Runnable {

    private final ActivityChooserModel model;

    PersistHistoryTask(ActivityChooserModel model, byte unused) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records;
        // Copying under the lock lets other threads keep changing the model's list during the slow
        // file write, and the loop never reads the live list.
        synchronized (model.lock) {
            records = new ArrayList(model.historicalRecords);
        }
        try {
            // MODE_PRIVATE truncates an existing file, so the new XML replaces the old history
            // rather than being appended to it.
            FileOutputStream out = model.appContext.openFileOutput(model.historyFile, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "historical-records");
                for (int i = 0; i < records.size(); i++) {
                    UsageRecord record = (UsageRecord) records.get(i);
                    serializer.startTag(null, "historical-record");
                    serializer.attribute(null, "activity", record.activity.flattenToString());
                    serializer.attribute(null, "time", String.valueOf(record.time));
                    serializer.attribute(null, "weight", String.valueOf(record.weight));
                    serializer.endTag(null, "historical-record");
                }
                serializer.endTag(null, "historical-records");
                serializer.endDocument();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(ActivityChooserModel.TAG, "Error writing history file " + model.historyFile, e);
        }
    }
}
