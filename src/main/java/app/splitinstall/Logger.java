/*
 * Holds one log tag string, fixed at construction and read through its public final field.
 */
package app.splitinstall;

// Tag holder of the split-install helper's logger.
public class Logger {
    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }
}
