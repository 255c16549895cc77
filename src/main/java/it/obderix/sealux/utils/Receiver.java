/*
 * Single-method callback that hands one value of type T to its implementer.
 */
package it.obderix.sealux.utils;

public interface Receiver<T> {
    void receive(T t);
}
