package fr.lornelio.musicinstrumentalmp3;

import android.view.View;

/**
 * Looks up a view by id inside a view tree.
 */
final class ViewFinder {

    private ViewFinder() {
    }

    /**
     * @return the view with the given id in root's tree (root included), or null when none has it.
     */
    static View findView(View root, int id) {
        return root.findViewById(id);
    }
}
