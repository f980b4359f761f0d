package functions;

/**
 * A function that takes 11 arguments.
 *
 * @param <P1> Parameter 1 value type.
 * @param <P2> Parameter 2 value type.
 * @param <P3> Parameter 3 value type.
 * @param <P4> Parameter 4 value type.
 * @param <P5> Parameter 5 value type.
 * @param <P6> Parameter 6 value type.
 * @param <P7> Parameter 7 value type.
 * @param <P8> Parameter 8 value type.
 * @param <P9> Parameter 9 value type.
 * @param <P10> Parameter 10 value type.
 * @param <P11> Parameter 11 value type.
 * @param <R> Return value type.
 */
public interface Function11<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, P11, R> extends kotlin.Function<R> {
}
