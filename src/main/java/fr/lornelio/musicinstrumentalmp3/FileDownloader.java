/*
 * Handles each start intent in turn on the IntentService worker thread, while onStartCommand sees
 * every intent on the main thread as soon as it arrives. A CANCEL intent is put in the cancelled
 * set on arrival, is checked by the copy loop of a running download before each read, and is
 * removed when the queue reaches it. Other intents carry the source URI, the target path, an
 * optional Accept header, a list of refused MIME types and an autoplay flag. result() builds every
 * broadcast, each carrying the source URI and target path.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a track into the cache, one at a time, and broadcasts DOWNLOADING when it starts,
 * then DOWNLOADED, CANCELLED or ERROR. The data goes to a ".part" file that is renamed to the
 * target path only when complete, so the target exists only for a whole track.
 */
public final class FileDownloader extends IntentService {

    // URIs whose download was cancelled; the CANCEL intent clears its URI once it is handled
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Noted here, since the queued CANCEL intent only runs after the download it cancels.
        if (intent != null && "fr.lornelio.musicinstrumentalmp3.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // Added before super queues the intent, so a download already inside the copy loop
            // stops at its next buffer.
            cancelled.add(intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fromUri = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI");
        if ("fr.lornelio.musicinstrumentalmp3.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // Reached only after every intent queued before it has run, so the mark is dropped and
            // a later download of the same URI is not stopped by it.
            cancelled.remove(fromUri);
            return;
        }
        String toPath = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.TO_PATH");
        // Sent before connecting, so listeners get DOWNLOADING even when the connection then
        // fails.
        sendBroadcast(result("DOWNLOADING", fromUri, toPath));

        File part = new File(toPath + ".part");
        String error = null;
        boolean stopped = false;
        try {
            URLConnection connection = new URL(fromUri).openConnection();
            String accept = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            ArrayList<String> wrongTypes = intent.getStringArrayListExtra(
                    "fr.lornelio.musicinstrumentalmp3.extra.UNACCEPTABLE_MIME_TYPES");
            String type = connection.getContentType();
            // Only HTTP connections are status-checked; any code but 200, other 2xx codes
            // included, becomes an error such as "404 Not Found".
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                HttpURLConnection http = (HttpURLConnection) connection;
                error = http.getResponseCode() + " " + http.getResponseMessage();
            } else if (type != null && wrongTypes != null && wrongTypes.contains(type.split(";")[0].trim())) {
                error = "Unacceptable content type " + type;
            } else {
                InputStream in = connection.getInputStream();
                FileOutputStream out;
                // If the part file cannot be opened, the input stream is closed first and the
                // exception reaches the outer catch.
                try {
                    out = new FileOutputStream(part);
                } catch (IOException e) {
                    in.close();
                    throw e;
                }
                try {
                    byte[] buffer = new byte[8192];
                    // The cancel mark is checked before each read, and the loop ends when read
                    // returns -1 at end of stream; stopped keeps the result of the last check.
                    for (int n; !(stopped = cancelled.contains(fromUri)) && (n = in.read(buffer)) > 0;) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // A cancelled download is never renamed; a failed rename turns a complete download
                // into an error.
                if (!stopped && !part.renameTo(new File(toPath))) {
                    error = "Cannot save " + toPath;
                }
            }
        } catch (IOException e) {
            // toString gives the exception class with its message, which goes out as the error
            // text.
            error = e.toString();
        }
        Intent result;
        // Cancellation takes precedence over any error raised after the loop stopped, such as one
        // from closing the streams.
        if (stopped) {
            result = result("CANCELLED", fromUri, toPath);
        } else if (error != null) {
            result = result("ERROR", fromUri, toPath);
            result.putExtra("fr.lornelio.musicinstrumentalmp3.extra.ERROR_MESSAGE", error);
        } else {
            result = result("DOWNLOADED", fromUri, toPath);
            // The request's autoplay flag is passed back, false when the request had none.
            result.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY",
                    intent.getBooleanExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", false));
        }
        // Runs on every outcome to drop a partial file; after a successful rename there is no part
        // file left.
        part.delete();
        sendBroadcast(result);
    }

    private static Intent result(String event, String fromUri, String toPath) {
        // The action ends with the event name, for example
        // "...FileDownloader.broadcast.DOWNLOADED".
        Intent result = new Intent("fr.lornelio.musicinstrumentalmp3.FileDownloader.broadcast." + event);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", fromUri);
        result.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TO_PATH", toPath);
        return result;
    }
}
