package fr.lornelio.musicinstrumentalmp3;

final class VisibilityBlinkTaskAlt implements Runnable {
	final Audio66145 activity;
	
	VisibilityBlinkTaskAlt(Audio66145 audio) {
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
		Audio66145 owner = activity;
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
