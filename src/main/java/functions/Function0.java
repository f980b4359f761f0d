package functions;

/**
 * A function that takes no arguments.
 *
 * @param <R> Return value type.
 */
public interface Function0<R> extends kotlin.Function<R> {
    /**
     * Invokes the function.
     *
     * @return The result value.
     */
    R invoke();
}
