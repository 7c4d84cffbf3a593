package fr.lornelio.musicinstrumentalmp3;

/**
 * Asked by ActivityChooserModel.chooseActivity before a choice is taken and recorded.
 */
interface ChooseActivityListener {

    /**
     * @return true to drop the choice: no intent is returned and no history is recorded
     */
    boolean shouldCancel();
}
