/*
 * A single-method interface that returns an untyped Object; callers must cast the result
 * themselves.
 */
package app.splitinstall;

// A provider of one object.
public interface Provider {
    Object get();
}
