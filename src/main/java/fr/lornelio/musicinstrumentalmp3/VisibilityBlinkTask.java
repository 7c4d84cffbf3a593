package fr.lornelio.musicinstrumentalmp3;

final class VisibilityBlinkTask implements Runnable {
	final Audio66143 activity;
	
	VisibilityBlinkTask(Audio66143 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		if (activity.timeCurrentView == null) {
			return;
		}
		if (activity.timeShownNext) {
			// 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps layout space; the flag is
			// then inverted so repeated runs alternate.
			activity.timeCurrentView.setVisibility(0);
		} else {
			activity.timeCurrentView.setVisibility(4);
		}
		Audio66143 owner = activity;
		boolean toggled;
		if (!activity.timeShownNext) {
			toggled = true;
		} else {
			toggled = false;
		}
		owner.timeShownNext = toggled;
		return;
	}
}
