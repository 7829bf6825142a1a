/*
 * Callback type that takes one value and returns a result.
 */
package functions;

// A function of one argument.
public interface Function1<P1, R> {
    R invoke(P1 p1);
}
