/*
 * Callback that receives two lists in one call. Both use raw List types, so no element type is
 * enforced.
 */
package fr.lornelio.musicinstrumentalmp3;

import java.util.List;

public interface DualListListener {
    void onListsReady(List list, List list2);
}
