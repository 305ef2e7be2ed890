package de.mirorix.api;

/**
 * Creates an object of type T.
 */
public interface Transformer<T>
{
    /**
     * return the Object created by this transformer.
     * 
     * @return Object of generic type T
     */
    T transform();
}
