package functions;

/**
 * A function that takes 2 arguments.
 *
 * @param <P1> Parameter 1 value type.
 * @param <P2> Parameter 2 value type.
 * @param <R> Return value type.
 */
public interface CoroutineBlock<P1, P2, R> extends kotlin.Function<R> {
    /**
     * Invokes the function.
     *
     * @return The result value.
     */
    R invoke(P1 p1, P2 p2);
}
