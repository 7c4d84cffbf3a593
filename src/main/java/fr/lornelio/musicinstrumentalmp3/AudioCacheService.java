/*
 * Bound and started Android service that fronts a per-URI audio download store and coordinates
 * three helper services: AudioCacheSaver, AudioCacheLoader and FileDownloader. Each is started
 * with startService and answers with broadcasts that the three receiver classes registered in
 * onCreate apply back to this service's shared fields. The loading and saving flags and file names
 * keep a repeat request for the same name from starting twice and let receivers drop stale
 * results. Switching cache files is sequenced through pendingFileName: the current file is saved,
 * then the requested one is loaded. Results reach the app as AudioCache broadcasts.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

    private final Handler handler = new Handler();
    /**
     * Stored by setListener. The cache map itself gets a separate CacheListener in onCreate and in
     * the loader receiver.
     */
    CacheListener listener;
    /**
     * The live store every accessor delegates to. The loader receiver replaces it on LOADED,
     * saveCache casts it to AudioCacheMap, and onDestroy sets it to null. After that, accessors
     * return defaults and setters do nothing.
     */
    AudioCacheStore cache;

    // Name of the cache file currently held in memory
    String loadedFileName = "";

    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Name of the cache file whose load is in flight, or empty when none. The loader receiver
     * matches results against it, and loadCache rejects a second request for the same name. It is
     * null until onCreate sets it to empty.
     */
    String loadingFileName;
    boolean loading;
    // Cache file to load once the current one has been saved
    String pendingFileName = "";

    /**
     * Plays the same role for saves: the saver receiver matches results against it, and saveCache
     * uses it to ignore a repeat request for a file already being saved.
     */
    String savingFileName;
    boolean saving;

    /**
     * Creating the map here lets store calls work before onCreate. onCreate replaces it only when
     * it is null or the EMPTY instance.
     */
    public AudioCacheService() {
        cache = new AudioCacheMap();
    }

    /**
     * Like every store accessor below, forwards to cache and falls back to a neutral value, here
     * an empty item, when cache is null after onDestroy.
     */
    @Override
    public final CacheItem getItem(String fromUri) {
        return cache != null ? cache.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public final String getPath() {
        return cache != null ? cache.getPath() : "";
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * From API 33 (TIRAMISU), a runtime receiver must declare whether it is exported.
     * RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from within the app, and older
     * versions take no flag.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Hands the whole in-memory map to AudioCacheSaver as a parcelable extra, so cache must be an
     * AudioCacheMap. A request for the name already being saved is ignored: two saveCache("a.dat")
     * calls before SAVED arrives start one save. saving and savingFileName are set before
     * startService so the saver receiver can match the result.
     */
    private void saveCache(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFileName)) {
            Intent saverIntent = new Intent(this, AudioCacheSaver.class);
            saverIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            saverIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME", fileName);
            saving = true;
            savingFileName = fileName;
            startService(saverIntent);
        }
    }

    @Override
    public final boolean contains(String fromUri) {
        return cache != null ? cache.contains(fromUri) : false;
    }

    @Override
    public final boolean hasFile(String fromUri) {
        return cache != null ? cache.hasFile(fromUri) : false;
    }

    @Override
    public final CacheState getStatus(String fromUri) {
        return cache != null ? cache.getStatus(fromUri) : CacheState.NONE;
    }

    @Override
    public final String getFilePath(String fromUri) {
        return cache != null ? cache.getFilePath(fromUri) : "";
    }

    @Override
    public final String getUrl(String filePath) {
        return cache != null ? cache.getUrl(filePath) : "";
    }

    @Override
    public final String getTempPath(String fromUri) {
        return cache != null ? cache.getTempPath(fromUri) : "";
    }

    /**
     * Setters forward the same way and are silently dropped once cache is null.
     */
    @Override
    public final void setCached(String fromUri, boolean cached) {
        if (cache != null) {
            cache.setCached(fromUri, cached);
        }
    }

    @Override
    public final void setProgress(String fromUri, int progress) {
        if (cache != null) {
            cache.setProgress(fromUri, progress);
        }
    }

    @Override
    public final void setStatusAndProgress(String fromUri, int progress, CacheState status) {
        if (cache != null) {
            cache.setStatusAndProgress(fromUri, progress, status);
        }
    }

    @Override
    public final void setStatus(String fromUri, CacheState status) {
        if (cache != null) {
            cache.setStatus(fromUri, status);
        }
    }

    @Override
    public final void setFilePath(String fromUri, String filePath) {
        if (cache != null) {
            cache.setFilePath(fromUri, filePath);
        }
    }

    /**
     * Starts AudioCacheLoader for fileName unless that same name is already loading. The in-memory
     * cache stays in use until the LOADED broadcast swaps it. This method does not check whether a
     * save is running. If fileName was the pending request, that request is now being served and
     * is cleared.
     */
    final void loadCache(String fileName) {
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFileName)) {
            Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
            loaderIntent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME", fileName);
            loading = true;
            loadingFileName = fileName;
            startService(loaderIntent);
            if (fileName.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    /**
     * Switches the service to fileName, saving the current cache first. If nothing is loaded yet,
     * requestCache("b.dat") loads b.dat at once. With a.dat loaded, requestCache("b.dat") stores
     * b.dat as pending and saves a.dat, and the saver receiver calls loadCache("b.dat") once the
     * save ends. Requesting a.dat again just drops any pending switch. loadedFileName is set only
     * when a LOADED result arrives.
     */
    public final void requestCache(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (loadedFileName == null || loadedFileName.length() == 0) {
                loadCache(fileName);
            } else if (!fileName.equals(loadedFileName)) {
                // Save the current cache first, the requested one is loaded afterwards
                pendingFileName = fileName;
                saveCache(loadedFileName);
            } else {
                pendingFileName = "";
            }
        }
    }

    /**
     * Returns true when the file was already present or a download was started. Returns false for
     * a null cache, an empty URI or unwritable storage.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            // With overwrite set, this shortcut is skipped and the file is fetched again.
            if (!overwrite && cache.hasFile(fromUri)) {
                // We already have the file in cache
                String toPath = cache.getFilePath(fromUri);
                File file = new File(toPath);
                // If the store lists a file that is no longer on disk, control falls through to a
                // fresh download.
                if (file.exists()) {
                    // Do not need to download, already is in cache.
                    cache.setStatus(fromUri, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("fr.lornelio.musicinstrumentalmp3.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", fromUri);
                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TO_PATH", toPath);
                    intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);

                    return true;
                }
            }
            // Nothing is queued when storage cannot be written, and the method then returns false.
            if (StorageState.isWritable()) {
                // Set status to queued
                cache.setStatus(fromUri, CacheState.QUEUED);

                // Make sure the cache directory exists
                File filesPathDir = new File(cache.getPath());
                if (!filesPathDir.exists()) {
                    filesPathDir.mkdirs();
                }
                // The entry's file path is first pointed at its temporary path, and toPath is read
                // back from the store. The downloader therefore writes wherever getFilePath
                // resolves for that entry.
                String tmpPath = cache.getTempPath(fromUri);
                cache.setFilePath(fromUri, tmpPath);
                String toPath = cache.getFilePath(fromUri);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", fromUri);
                intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TO_PATH", toPath);
                // The downloader is asked for audio and is given text/html as a MIME type to
                // reject.
                intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.ACCEPT_HEADER", "audio/*");
                ArrayList<String> wrongMimeTypes = new ArrayList<>();
                wrongMimeTypes.add("text/html");
                intent.putStringArrayListExtra("fr.lornelio.musicinstrumentalmp3.extra.UNACCEPTABLE_MIME_TYPES",
                        wrongMimeTypes);
                intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", autoplay);
                // The downloader always gets OVERWRITE false. The overwrite argument only decides
                // whether the already-cached shortcut above is tried.
                intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.OVERWRITE", false);
                startService(intent);

                return true;
            }
        }
        return false;
    }

    /**
     * Only a download whose status is DOWNLOADING is sent a CANCEL action; a QUEUED or finished
     * entry is left as is. The CANCELLED broadcast that follows is handled by the downloader
     * receiver.
     */
    public final void cancelDownload(String fromUri) {
        if (cache == null || fromUri == null || fromUri.length() <= 0) {
            return;
        }
        CacheState state = cache.getStatus(fromUri);
        if (state != CacheState.QUEUED && state == CacheState.DOWNLOADING) {
            Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.FileDownloader.action.CANCEL", null,
                    getApplicationContext(), FileDownloader.class);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", fromUri);
            startService(intent);
        }
    }

    /**
     * Returns true when storage is writable and the store has a file for the URI, meaning a
     * deletion was started or recorded. An existing file is handed to a FileCheckTask that runs
     * asynchronously with a FileCheckCallback for this URI and path. A file already gone from disk
     * is just marked uncached and READY. An empty stored path still yields true with no change.
     */
    public final boolean deleteCache(String fromUri) {
        boolean deleting = false;
        if (cache != null && fromUri != null && fromUri.length() > 0 && StorageState.isWritable()
                && cache.hasFile(fromUri)) {
            deleting = true;
            // We have the file in cache
            String filePath = cache.getFilePath(fromUri);
            if (filePath != null && filePath.length() > 0) {
                File file = new File(filePath);
                if (file.exists()) {
                    FileCheckTask checkTask = new FileCheckTask(new FileCheckCallback(this, fromUri, filePath));
                    checkTask.execute(filePath);
                } else {
                    cache.setCached(fromUri, false);
                    cache.setStatus(fromUri, CacheState.READY);
                }
            }
        }
        return deleting;
    }

    /**
     * Replaces a null or EMPTY cache with a new map and attaches a CacheListener, then registers
     * each of the three receivers only if it is not yet registered. Registering the saver or
     * loader receiver also resets its saving or loading flag and name to empty.
     */
    @Override
    public void onCreate() {
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.setListener(new CacheListener(this));
        // FileDownloader Receiver
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.FileDownloader.broadcast.CANCELLED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerLocalReceiver(downloaderReceiver, filter);
            }
        }

        // Saver
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerLocalReceiver(saverReceiver, filter);
                saving = false;
                savingFileName = "";
            }
        }
        // Loader
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerLocalReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    /**
     * Receivers are unregistered before the final save, and savingFileName is reset, so
     * saveCache(loadedFileName) is not rejected as a duplicate. The save's result broadcast is no
     * longer received by this service.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // Must run before cache is nulled, since saveCache does nothing without a cache. An empty
        // loadedFileName skips the save.
        saveCache(loadedFileName);
        if (cache != null) {
            cache.setListener(null);
        }
        cache = null;
    }

    /**
     * Dispatches on the intent action. SAVE_CACHE and LOAD_CACHE fall back to a fixed default file
     * name when no FILENAME extra is given, and START and SET_ITEM do nothing. START_NOT_STICKY
     * tells the system not to restart the service after killing it unless start intents are still
     * pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (action.equals("fr.lornelio.musicinstrumentalmp3.AudioCache.action.START")) {
            /*
             * Do nothing ATM.
             */
        } else if (action.equals("fr.lornelio.musicinstrumentalmp3.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "fr.lornelio.musicinstrumentalmp3_cache.dat";
            }
            saveCache(fileName);
        } else if (action.equals("fr.lornelio.musicinstrumentalmp3.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "fr.lornelio.musicinstrumentalmp3_cache.dat";
            }
            loadCache(fileName);
        } else if (action.equals("fr.lornelio.musicinstrumentalmp3.AudioCache.action.SET_ITEM")) {
            /*
             * Do nothing ATM.
             */
        } else if (action.equals("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("fr.lornelio.musicinstrumentalmp3.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", false);
            download(fromUri, overwrite, autoplay);
        } else if (action.equals("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI");
            deleteCache(fromUri);
        }
        return START_NOT_STICKY;
    }

    /**
     * Returning true makes the system call onRebind when clients bind again after all have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Each bind gets a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * Error broadcasts share one action. This generic form carries an empty FILE extra,
     * broadcastErrorFile puts the error text in FILE, and broadcastErrorMessage sends both FILE
     * and ERROR_MESSAGE.
     */
    final void broadcastGenericError() {
        Intent intent = new Intent();
        intent.setAction("fr.lornelio.musicinstrumentalmp3.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("fr.lornelio.musicinstrumentalmp3.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", fromUri);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("fr.lornelio.musicinstrumentalmp3.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    final void broadcastErrorFile(String error) {
        Intent intent = new Intent();
        intent.setAction("fr.lornelio.musicinstrumentalmp3.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FILE", error);
        sendBroadcast(intent);
    }

    /**
     * The status is sent as its enum name, so receivers get a plain string.
     */
    final void broadcastStatus(String fromUri, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("fr.lornelio.musicinstrumentalmp3.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.STATUS", status.name());
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("fr.lornelio.musicinstrumentalmp3.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", fromUri);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TO_PATH", toPath);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("fr.lornelio.musicinstrumentalmp3.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", fromUri);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("fr.lornelio.musicinstrumentalmp3.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("fr.lornelio.musicinstrumentalmp3.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("fr.lornelio.musicinstrumentalmp3.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

}
