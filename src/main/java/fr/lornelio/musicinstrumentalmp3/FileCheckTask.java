package fr.lornelio.musicinstrumentalmp3;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and tells its callback whether the file is gone.
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {

    private final FileCheckCallback callback;

    FileCheckTask(FileCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        return file.delete() || !file.exists();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onChecked(deleted);
    }
}
