package fr.lornelio.musicinstrumentalmp3;

/**
 * Token class for enabling the Singleton pattern.
 */
public final class SingletonToken2 {

    /**
     * This is needed to enable the "Singleton" design pattern.
     */
    private SingletonToken2() {
        /* do nothing */
    }

    /**
     * Package-private way in to the private constructor. The byte argument only gives it a
     * distinct signature.
     */
    SingletonToken2(byte unused) {
        this();
    }
}
