package app.measurement;

import android.os.Bundle;

/** Receives callbacks for logged events. */
public interface EventCallback {
    /**
     * Callback for when an event has been logged.
     *
     * @param origin The origin of the event logged.
     * @param name The name of the event logged.
     * @param params Params passed to log event.
     * @param timestamp The time when the event was logged.
     */
    public abstract void onEventLogged(String origin, String name, Bundle params, long timestamp);
}
