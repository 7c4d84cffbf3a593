package fr.lornelio.musicinstrumentalmp3;

/**
 * Holder of SingletonToken instance enabling the Initialization on Demand Holder idiom.
 */
final class SingletonTokenHolder {

    /**
     * Created once, when the JVM first initializes this holder class.
     */
    public static final SingletonToken token = new SingletonToken((byte) 0);
}
