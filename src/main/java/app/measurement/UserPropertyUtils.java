package app.measurement;

import android.os.Bundle;

public abstract class UserPropertyUtils {

    /**
     * Persists the supplied data to the specified bundle under "value".
     *
     * @param destination The destination bundle, must not be null.
     * @param value The value to be persisted, must not be null.
     */
    public static void putBundleValue(Bundle destination, Object value) {
        // Doubles and Longs keep their numeric type; every other value, Integer included, is
        // stored as its toString() text, so 5 becomes "5".
        if (value instanceof Double) {
            destination.putDouble("value", ((Double) value).doubleValue());
        } else if (value instanceof Long) {
            destination.putLong("value", ((Long) value).longValue());
        } else {
            // A null value throws NullPointerException here.
            destination.putString("value", value.toString());
        }
    }

    /**
     * Extract a bundle value as the provided target type.
     *
     * <p>If the bundle does not contain the field, the provided default is returned. If
     * the value is not null and it's not an assignable value the method will throw an {@link
     * IllegalStateException}.
     */
    public static <T> T getBundleValue(
            Bundle applicationParameters,
            String key,
            Class<T> clazz,
            T defaultValue) {
        // A missing key and a key mapped to null both return the default.
        Object possibleValue = applicationParameters.get(key);
        if (possibleValue == null) {
            return defaultValue;
        }
        // Subtypes are accepted: asking for Number returns a stored Long.
        if (clazz.isAssignableFrom(possibleValue.getClass())) {
            return clazz.cast(possibleValue);
        }
        throw new IllegalStateException(
                String.format(
                        "Invalid conditional user property field type. '%s' expected [%s] but was"
                                + " [%s]",
                        key,
                        clazz.getCanonicalName(),
                        possibleValue.getClass().getCanonicalName()));
    }
}
