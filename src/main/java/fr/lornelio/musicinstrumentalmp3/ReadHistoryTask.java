/*
 * Runs twice. The first run parses the model's XML history file, prepends the records under the
 * model's lock and trims the history. It then posts this same object to the model's handler, and
 * that second run, seeing read set, only calls notifyHistoryChanged. A missing file ends the task
 * quietly, and any other error is logged; neither case notifies.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file into its records, ahead of any added meanwhile, then notifies the
 * model's observers on the model's handler thread.
 */
final class ReadHistoryTask implements Runnable {

    private final ActivityChooserModel model;
    private boolean read;

    ReadHistoryTask(ActivityChooserModel model, byte unused) {
        this.model = model;
    }

    @Override
    public final void run() {
        if (read) {
            model.notifyHistoryChanged();
            return;
        }
        List records = new ArrayList();
        try {
            FileInputStream in = model.appContext.openFileInput(model.historyFile);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    // Only historical-record start tags count. A missing or malformed time or
                    // weight throws, which ends the whole read and keeps no record.
                    if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                        records.add(new UsageRecord(
                                ComponentName.unflattenFromString(parser.getAttributeValue(null, "activity")),
                                Long.parseLong(parser.getAttributeValue(null, "time")),
                                Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                    }
                }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            return;
        } catch (Exception e) {
            Log.e(ActivityChooserModel.TAG, "Error reading history file " + model.historyFile, e);
            return;
        }
        synchronized (model.lock) {
            // Inserting at 0 places the file's records ahead of those already in the list, and
            // trimHistory then applies the model's limit to the combined list.
            model.historicalRecords.addAll(0, records);
            model.trimHistory();
        }
        read = true;
        model.handler.post(this);
    }
}
