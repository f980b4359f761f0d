package functions;

/**
 * A function that takes 4 arguments.
 *
 * @param <P1> Parameter 1 value type.
 * @param <P2> Parameter 2 value type.
 * @param <P3> Parameter 3 value type.
 * @param <P4> Parameter 4 value type.
 * @param <R> Return value type.
 */
public interface Function4<P1, P2, P3, P4, R> extends kotlin.Function<R> {
}
