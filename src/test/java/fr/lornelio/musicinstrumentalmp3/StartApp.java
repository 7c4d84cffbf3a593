/*
 * Drives the app as a device would and prints what its screens show. start registers both bound
 * services and starts a local HTTP server that answers every path with a one-entry M3U playlist.
 * It then points the JVM's HTTP proxy at that server and calls run. run launches the launcher
 * activity and can open one entry by name. Every action is followed by idle, which hands started
 * intents to their services and drains the main looper. running is shared by bindable and idle, so
 * a service that is both bound and started is the same instance.
 */
package fr.lornelio.musicinstrumentalmp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (not part of the test suite; see README): launches the
 * manifest's MAIN/LAUNCHER activity, prints its entries, and with -Dentry=NAME opens that
 * entry and prints what it shows. As the device would, it runs the services that the screens bind
 * and start; a screen's playlist entry is served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * Keyed by class name; bindable fills it and idle looks started intents up in it.
	 */
	private final Map<String, Service> running = new HashMap<>();

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		bindable(app, AudioService.class, "fr.lornelio.musicinstrumentalmp3.audio.action.START");
		bindable(app, AudioCacheService.class, "fr.lornelio.musicinstrumentalmp3.AudioCache.action.START");
		// Port 0 lets the system choose a free port, which is read back from getAddress for the
		// proxy setting.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of 0 sends a chunked body of any length, and closing the stream in the try
			// block ends the response.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("#EXTM3U\n#EXTINF:-1,Piano radio\nradio\n".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		// HttpURLConnection honours these properties, so a plain-HTTP request to any host reaches
		// the local server and gets the M3U reply.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			run(app);
		} finally {
			// Clearing the host alone turns the proxy off for later connections, because the port
			// setting is not used without a host.
			System.clearProperty("http.proxyHost");
			server.stop(0);
		}
	}

	private void bindable(Context app, Class<? extends Service> type, String action) {
		Service service = Robolectric.buildService(type).create().get();
		running.put(type.getName(), service);
		// A bindService call must match this action, class and component for the shadow to hand
		// back this instance's binder.
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, type),
				new ComponentName(app, type), service.onBind(new Intent()));
	}

	/** Runs the main thread and hands each started intent to its service. */
	private void idle(Context app) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf((android.app.Application) app).getNextStartedService()) != null; ) {
			Class<?> type = Class.forName(i.getComponent().getClassName());
			// Services that bindable registered get onStartCommand on their existing instance.
			// Other IntentService subclasses are built fresh for each intent and run at once. Any
			// other started service is dropped.
			if (running.containsKey(type.getName())) {
				running.get(type.getName()).onStartCommand(i, 0, 1);
			} else if (IntentService.class.isAssignableFrom(type)) {
				Robolectric.buildIntentService(type.asSubclass(IntentService.class), i).create().handleIntent();
			}
			// Idling after each intent runs what that service posted before the next intent is
			// taken.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void run(Context app) throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// Only the first match is used; an empty result throws IndexOutOfBoundsException.
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		idle(app);
		show(activity);
		// Without -Dentry the value is "", and the run ends after printing the launcher.
		String entry = System.getProperty("entry", "");
		if (entry.isEmpty()) {
			return;
		}
		AbsListView list = (AbsListView) activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter item's String.valueOf text must equal NAME exactly, and the first match
			// wins.
			if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(null, i, i);
				idle(app);
				Intent next = shadowOf(activity).getNextStartedActivity();
				// Nothing started prints a note. An explicit intent, one with a component, is
				// built and shown as an activity. An implicit intent is only described by its
				// action and data.
				if (next == null) {
					System.out.println("(nothing opened)");
				} else if (next.getComponent() != null) {
					Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
					idle(app);
					show(screen);
				} else {
					System.out.println("opens " + next.getAction() + " " + next.getData());
				}
				return;
			}
		}
		// Reached only when no adapter item matched.
		System.out.println("no entry '" + entry + "'");
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		// List rows are built from the adapter and printed one indent deeper. This branch comes
		// before ViewGroup because an AbsListView is also a ViewGroup.
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
