/*
 * Tests the Dashboard list: its ten screen entries and the store link as the eleventh, and how
 * that link opens a market URI, falls back to a browser URL, or shows a toast when nothing can
 * handle either.
 */
package fr.lornelio.musicinstrumentalmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	private static final String STORE_LINK = "details?id=fr.lornelio.musicinstrumentalmp3";

	private Dashboard start() {
		return Robolectric.buildActivity(Dashboard.class).setup().get();
	}

	private static void choose(Dashboard dashboard, String title) {
		ListView list = dashboard.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(list.getAdapter().getItem(i))) {
				// The item is clicked with no view, using the position as both index and id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + title);
	}

	@Test
	public void listsTheTenScreensAndTheStoreLink() {
		ListView list = start().getListView();
		// Eleven entries: the ten screens at indexes 0 to 9 and "More apps" at index 10.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("Instrumental 1", list.getAdapter().getItem(0));
		assertEquals("More apps", list.getAdapter().getItem(10));
	}

	@Test
	public void storeLinkOpensTheStoreApp() {
		Dashboard dashboard = start();
		choose(dashboard, "More apps");
		// By default Robolectric records any started activity, so the market intent goes through
		// as is.
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://" + STORE_LINK), intent.getData());
	}

	@Test
	public void storeLinkFallsBackToTheBrowserThenToAMessage() {
		Dashboard dashboard = start();
		// With activity checks on, an intent that no activity resolves fails to start. The first
		// click therefore starts nothing and ends in the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		choose(dashboard, "More apps");
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		assertEquals("Unable to open the store link.", ShadowToast.getTextOfLatestToast());

		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + STORE_LINK));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "browser";
		info.activityInfo.name = "browser.Main";
		// Once a browser resolves the web store URL, the second click falls back to it.
		shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(browser, info);
		choose(dashboard, "More apps");
		assertEquals(browser.getData(), shadowOf(dashboard).getNextStartedActivity().getData());
	}
}
