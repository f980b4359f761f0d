package app.listener;

import com.google.firebase.encoders.ObjectEncoder;

/**
 * Defines that the class has additional listeners of a certain type.
 */
public interface ListenerRegistry<T extends ListenerRegistry<T>> {
    /**
     * Registers the listener for the specified listener type.
     * @param listenerType listener type
     * @param listener listener object
     * @return the registry
     * @param <U> type of listener
     */
    <U> T registerListener(Class<U> listenerType, ObjectEncoder<? super U> listener);
}
