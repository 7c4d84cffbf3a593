package fr.lornelio.musicinstrumentalmp3;

/**
 * Holder of SingletonToken2 instance enabling the Initialization on Demand Holder idiom.
 */
final class SingletonToken2Holder {

    /**
     * Created once, when the JVM first initializes this holder class.
     */
    public static final SingletonToken2 token = new SingletonToken2((byte) 0);
}
