package bible.reading.util;

// Listener type tracked by WeakListenerHolder.
public interface TrackedListener {
}
