package fr.lornelio.musicinstrumentalmp3;

import android.os.AsyncTask;

/**
 * The common type of the tasks that fetch a track's info, so the screen can hold and cancel the
 * running one.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
