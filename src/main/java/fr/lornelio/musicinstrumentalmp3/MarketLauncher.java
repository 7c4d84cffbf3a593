package fr.lornelio.musicinstrumentalmp3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Opens store links: the store app when one answers, else the browser link.
 */
final class MarketLauncher {
	private MarketLauncher() {
	}

	static boolean isAmazon() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	static boolean isSamsung() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** The package id of a link such as "details?id=my.app&hl=en", or "" when it names none. */
	static String getIdFromLink(String link) {
		int start = link.indexOf("id=");
		if (start < 0) {
			return "";
		}
		start += 3;
		int end = link.indexOf('&', start);
		return end < 0 ? link.substring(start) : link.substring(start, end);
	}

	/** The Samsung store link of the app that the link names, or null when it names none. */
	static String getSamsungId(Context context, String link) {
		String id = getIdFromLink(link);
		return id.length() > 0 ? "samsungapps://ProductDetail/" + id : null;
	}

	static void openLink(Context context, String url, String browserLink) {
		try {
			context.startActivity(viewIntent(url));
		} catch (ActivityNotFoundException e) {
			try {
				context.startActivity(viewIntent(browserLink));
			} catch (ActivityNotFoundException e2) {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static Intent viewIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
