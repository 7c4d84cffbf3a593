/*
 * Runs SetRingtoneService on one request against a fake media store and takes the action of the
 * last broadcast as the outcome. handle is static so the screen tests can run a request their
 * screen started. The provider records the values of its latest insert in a static field, which
 * the tests read after the service returns.
 */
package fr.lornelio.musicinstrumentalmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private static final String P = "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.";

	/** The device's media store: registers audio files under increasing ids. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider instance; it keeps only the latest
		 * insert and is not cleared between tests.
		 */
		static ContentValues inserted;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted = values;
			// Every insert gets id 7 whatever the URI, so the default sound URI set from it is
			// expected to end in "7".
			return ContentUris.withAppendedId(uri, 7);
		}

		@Override
		public String getType(Uri uri) {
			return "audio/mpeg";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Sets the item as that type's sound; returns the broadcast a screen receives. */
	private String set(AudioItem item, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetRingtoneService.class);
		intent.putExtra(P + "AUDIO_ITEM", item);
		intent.putExtra(P + "AUDIO_FOLDER", "Audio66122");
		intent.putExtra(P + "RINGTONE_TYPE", type);
		return handle(intent);
	}

	/** Runs the service on a request over the device's media store, as the system would; returns the broadcast a screen receives. */
	static String handle(Intent intent) {
		// Registering the provider under MediaStore.AUTHORITY before the service runs makes the
		// service's media store calls reach MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast counts, so broadcasts from earlier requests in the same test are
		// ignored.
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void aTrackBecomesTheNotificationSound() {
		String result = set(new AudioItem("track1.mp3", "Track one", "", PlayerType.ASSET), RingtoneManager.TYPE_NOTIFICATION);
		assertEquals(P + "RINGTONE_SET", result);
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "track1.mp3");
		// The copy must be in the public notifications directory under the item's file name and
		// must not be empty.
		assertTrue(copy.length() > 0);
		assertEquals(copy.getAbsolutePath(), MediaStoreProvider.inserted.getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(MediaStoreProvider.inserted.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
		Uri sound = RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_NOTIFICATION);
		assertEquals("7", sound.getLastPathSegment());
	}

	@Test
	public void aTrackThatCannotBeCopiedIsReported() {
		String result = set(new AudioItem("missing.mp3", "Lost", "", PlayerType.ASSET), RingtoneManager.TYPE_RINGTONE);
		// The test relies on there being no asset named "missing.mp3", so the copy fails and the
		// last broadcast must be the ERROR action.
		assertEquals(P + "ERROR", result);
	}
}
