/*
 * Writes the cache map sent in the intent as JSON to the named file, on the IntentService worker
 * thread. The file sits in the app's files directory, the same one AudioCacheLoader reads through
 * getFileStreamPath. MODE_PRIVATE replaces the file's contents rather than appending to them.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache map it is handed to the named file in the app's files directory, and
 * broadcasts SAVED or ERROR with that name.
 */
public final class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("fr.lornelio.musicinstrumentalmp3.extra.AUDIO_CACHE");
        // SAVED is assumed, and it is switched to ERROR only on an IOException or JSONException.
        String action = "fr.lornelio.musicinstrumentalmp3.AudioCacheSaver.broadcast.SAVED";
        try {
            FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
            try {
                out.write(cache.toJson().getBytes("UTF-8"));
            } finally {
                // The stream is closed even when the write fails.
                out.close();
            }
        } catch (IOException | JSONException e) {
            action = "fr.lornelio.musicinstrumentalmp3.AudioCacheSaver.broadcast.ERROR";
        }
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name comes back in both outcomes, so the receiver can match the reply.
        result.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}
