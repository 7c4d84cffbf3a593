/*
 * Answers a load request for the audio cache file named in the intent, on the IntentService worker
 * thread. It reads the whole file from the app's files directory, parses it with
 * AudioCacheMap.fromJson and broadcasts LOADED with the map, or with an empty map when the file
 * does not exist. An IOException or JSONException turns the reply into ERROR.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the named cache file from the app's files directory and broadcasts LOADED with the map
 * (an empty one while the file does not exist yet), or ERROR.
 */
public final class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME");
        Intent result = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCacheLoader.broadcast.LOADED");
        try {
            AudioCacheMap cache = new AudioCacheMap();
            File file = getFileStreamPath(fileName);
            // A missing file is not an error: a first run gets the empty map made above.
            if (file.exists()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                FileInputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0;) {
                        bytes.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // The bytes are decoded only after the whole file is read, so a UTF-8 character
                // split across two 8192-byte reads stays intact.
                cache = AudioCacheMap.fromJson(bytes.toString("UTF-8"));
            }
            // The map extra is added only on success, so an ERROR reply carries just the file
            // name.
            result.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUDIO_CACHE", cache);
        } catch (IOException | JSONException e) {
            result.setAction("fr.lornelio.musicinstrumentalmp3.AudioCacheLoader.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Both outcomes carry the file name, so a receiver can match the reply to its request.
        result.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}
