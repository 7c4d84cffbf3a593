package fr.lornelio.musicinstrumentalmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenUiTest {
	/** Wired as every screen wires its options menu and dialog 0 (no screen builds yet). */
	public static class Screen extends SherlockListActivity {
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return ThemeUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		@Override
		protected Dialog onCreateDialog(int id) {
			return id == 0 ? AboutDialogHelper.createAboutDialog(this) : null;
		}
	}

	@Test
	public void aboutItemShowsTheAppNameAndVersion() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertTrue(screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.about)));

		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("About Music Instrumental MP3", shadowOf(about).getTitle().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
	}

	@Test
	public void timesShowAsMinutesAndSecondsOrWithHours() {
		assertEquals("0:00", TimeFormatter.format(0));
		assertEquals("0:59", TimeFormatter.format(59999));
		assertEquals("59:59", TimeFormatter.format(3599000));
		assertEquals("1:02:03", TimeFormatter.format(3723000));
	}
}
