/*
 * Holds the audio cache entries, one CacheItem per track URI, and decides where downloaded files
 * are named on disk. Setters create an entry on first use, while getters asked about an unknown
 * URI get CacheItem.empty() without adding one. setStatus also tells the listener. toJson/fromJson
 * and the parcel pair write and read the same five fields in the same order, so a map survives the
 * trip through AudioCacheSaver and AudioCacheLoader. Methods that touch the entries are
 * synchronized on the map.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries, keyed by track URI. Travels to the saver and back from the loader as a
 * parcel; the saver writes it to the cache file as JSON. The worker passes of the screens read and
 * write it while the service does, hence the locking.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {

    /**
     * Shared by every caller, so anything written to it is seen by all.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Insertion order is kept, so JSON and parcels list entries in the order they were first
     * added, and reading them back rebuilds that order.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<>();
    private CacheListener listener;

    AudioCacheMap() {
    }

    private static File getCacheDir() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/fr.lornelio.musicinstrumentalmp3/cache");
    }

    private static String pathFor(String fromUri) {
        // Everything after the last '/' is kept, and any character other than a letter, digit,
        // dot, underscore or hyphen becomes '_'. A URI ending in "/a b.mp3" gives "a_b.mp3". A URI
        // with no '/' keeps the whole string, since lastIndexOf gives -1 and the cut starts at 0.
        String name = fromUri.substring(fromUri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        // The hex hashCode prefix keeps URIs that end in the same name apart unless their hashes
        // collide.
        return new File(getCacheDir(), Integer.toHexString(fromUri.hashCode()) + "_" + name).getPath();
    }

    /**
     * The file a completed download of fromUri was saved to, or null when there is none, so the
     * player can play the file in place of the URI.
     */
    static String getCachedFile(String fromUri) {
        if (fromUri == null || fromUri.length() == 0) {
            return null;
        }
        String path = pathFor(fromUri);
        // Only the file's presence decides; the entries of any map are not consulted.
        return new File(path).isFile() ? path : null;
    }

    /**
     * Callers either hold the lock or work on a map not yet shared, as fromJson and the parcel
     * creator do.
     */
    private CacheItem entry(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem(fromUri);
            items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public synchronized CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        // An unknown URI gets a fresh empty item, and the map does not grow.
        return item != null ? item : CacheItem.empty();
    }

    /**
     * Reads no entries, so no lock is taken; getTempPath is the same.
     */
    @Override
    public String getPath() {
        return getCacheDir().getPath();
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized boolean contains(String fromUri) {
        return items.containsKey(fromUri);
    }

    @Override
    public synchronized boolean hasFile(String fromUri) {
        // Java monitors are reentrant, so calling the synchronized getItem from here does not
        // block.
        return getItem(fromUri).cached;
    }

    @Override
    public synchronized CacheState getStatus(String fromUri) {
        return getItem(fromUri).status;
    }

    @Override
    public synchronized String getFilePath(String fromUri) {
        return getItem(fromUri).filePath;
    }

    @Override
    public synchronized String getUrl(String filePath) {
        for (CacheItem item : items.values()) {
            // The first entry in insertion order with that path wins.
            if (item.filePath.equals(filePath)) {
                return item.url;
            }
        }
        return "";
    }

    @Override
    public String getTempPath(String fromUri) {
        return pathFor(fromUri);
    }

    @Override
    public synchronized void setCached(String fromUri, boolean cached) {
        entry(fromUri).cached = cached;
    }

    @Override
    public synchronized void setProgress(String fromUri, int progress) {
        entry(fromUri).progress = progress;
    }

    @Override
    public synchronized void setStatusAndProgress(String fromUri, int progress, CacheState status) {
        // Progress is stored before setStatus calls the listener, so a listener that reads the
        // entry back sees both new values.
        entry(fromUri).progress = progress;
        setStatus(fromUri, status);
    }

    @Override
    public synchronized void setStatus(String fromUri, CacheState status) {
        entry(fromUri).status = status;
        if (listener != null) {
            // The listener runs on the caller's thread while the map is still locked.
            listener.onStatusChanged(fromUri, status);
        }
    }

    @Override
    public synchronized void setFilePath(String fromUri, String filePath) {
        entry(fromUri).filePath = filePath;
    }

    private void put(String url, String filePath, boolean cached, String status, int progress) {
        CacheItem item = entry(url);
        item.filePath = filePath;
        item.cached = cached;
        // valueOf throws IllegalArgumentException for a name that is not a CacheState.
        item.status = CacheState.valueOf(status);
        item.progress = progress;
    }

    synchronized String toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (CacheItem item : items.values()) {
            // Status is written as its enum name, the form put reads back.
            array.put(new JSONObject().put("url", item.url).put("filePath", item.filePath).put("cached", item.cached)
                    .put("status", item.status.name()).put("progress", item.progress));
        }
        return array.toString();
    }

    static AudioCacheMap fromJson(String json) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // A missing key or a value of the wrong type makes the getter throw JSONException,
            // which fails the whole read.
            map.put(item.getString("url"), item.getString("filePath"), item.getBoolean("cached"),
                    item.getString("status"), item.getInt("progress"));
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(items.size());
        for (CacheItem item : items.values()) {
            dest.writeString(item.url);
            dest.writeString(item.filePath);
            // The boolean is written as 1 or 0.
            dest.writeInt(item.cached ? 1 : 0);
            dest.writeString(item.status.name());
            dest.writeInt(item.progress);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            AudioCacheMap map = new AudioCacheMap();
            // The entry count written first bounds the loop; a count of zero or less reads
            // nothing.
            for (int n = source.readInt(); n > 0; n--) {
                // Java evaluates arguments left to right, so these reads run in the order
                // writeToParcel wrote them: url, file path, cached flag, status name, progress.
                map.put(source.readString(), source.readString(), source.readInt() != 0, source.readString(),
                        source.readInt());
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
