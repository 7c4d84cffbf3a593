package fr.lornelio.musicinstrumentalmp3;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback on the main thread now and then every half second, from start until stop. The
 * screens blink the current time with it while playback is paused.
 */
final class Ticker {
	private static final long INTERVAL_MILLIS = 500L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable callback;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			callback.run();
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	Ticker(Runnable callback) {
		this.callback = callback;
	}

	/**
	 * Starting again restarts the ticks; it never runs two of them.
	 */
	void start() {
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	void stop() {
		handler.removeCallbacks(tick);
	}
}
