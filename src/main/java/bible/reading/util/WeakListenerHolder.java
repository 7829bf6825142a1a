/*
 * A single-instance enum whose track method creates a WeakReference to the listener passed in.
 */
package bible.reading.util;

import java.lang.ref.WeakReference;

public enum WeakListenerHolder {

    INSTANCE();
    public void track(TrackedListener listener) {
        new WeakReference<>(listener);
    }

}
