package fr.lornelio.musicinstrumentalmp3;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example with the back key or a touch
 * outside it.
 */
final class DialogCancelListenerAlt implements DialogInterface.OnCancelListener {
    final PlayerActivityAlt activity;

    DialogCancelListenerAlt(PlayerActivityAlt activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
