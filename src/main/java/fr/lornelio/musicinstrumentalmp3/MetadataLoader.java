package fr.lornelio.musicinstrumentalmp3;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import java.io.IOException;

/**
 * An AsyncTask that loads metadata from an audio file off the main thread.
 */
public final class MetadataLoader extends TrackInfoTask<AssetFileDescriptor, MetadataResult> implements BackgroundTask {

    /** The callback to be called after the loadMetadata method has run or null if not needed. */
    private MetadataCallback listener;

    /**
     * Creates a new MetadataLoader.
     * @param callback
     *            The method to be called after the async call.
     */
    public MetadataLoader(MetadataCallback callback) {
        listener = callback;
    }

    /**
     * Loads the metadata from the given file descriptor.
     *
     * @param audioFile
     *            The file to load the metadata from.
     * @return a MetadataResult containing the metadata, or an empty instance in case of failure.
     */
    private static MetadataResult extractMetadata(AssetFileDescriptor... audioFile) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        // Only the first descriptor is read. A null one yields MetadataResult.empty().
        if (audioFile[0] != null) {
            try {
                AssetFileDescriptor fileDescriptor = audioFile[0];
                // Offset and length limit reading to the descriptor's own slice, so an asset
                // stored inside a larger file is read correctly.
                mediaMetadataRetriever.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                                                     fileDescriptor.getLength());

                String trackTitle = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String artistName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

                // Falls back to the album artist when there is no artist tag. Either value may
                // still be null.
                if (artistName == null) {
                    artistName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }

                String albumName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String albumYear = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                // The duration is passed on as the retriever's string, in milliseconds, without
                // parsing.
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String genreName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

                return new MetadataBuilder().setTitle(trackTitle).setArtist(artistName).setAlbum(albumName)
                        .setYear(albumYear).setDuration(duration).setGenre(genreName).build();
            } catch (IllegalArgumentException e) {
                // Both catch blocks fall through to MetadataResult.empty() below. The finally
                // block releases the retriever first.
                e.printStackTrace();
            } catch (RuntimeException e) {
                // Invalid or unsupported file so we can't extract the metadata.
                e.printStackTrace();
            } finally {
                // This also runs on success, after the result has been built.
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return MetadataResult.empty();
    }

    /**
     * Performs the run method on a background thread.
     */
    @Override
    protected final MetadataResult doInBackground(AssetFileDescriptor... audioFile) {
        return extractMetadata(audioFile);
    }

    @Override
    protected final void onCancelled() {
        // With the listener cleared, a cancelled task cannot report a result.
        listener = null;
    }

    /**
     * Invoked on the UI thread when the background task has been completed.
     */
    @Override
    protected final void onPostExecute(MetadataResult result) {
        // Both checks must pass, so a cancelled task or a null callback gets no result.
        if (!isCancelled()) {
            if (listener != null) {
                listener.onMetadataLoaded(result);
            }
        }
    }
}
