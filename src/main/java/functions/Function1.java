package functions;

/**
 * A function that takes 1 argument.
 *
 * @param <P1> Parameter 1 value type.
 * @param <R> Return value type.
 */
public interface Function1<P1, R> extends kotlin.Function<R> {
    /**
     * Invokes the function.
     *
     * @return The result value.
     */
    R invoke(P1 p1);
}
